/*
 * Decodes the given resource id into a Bitmap once, at construction, and keeps it in a private
 * field.
 */
package com.prolificinteractive.materialcalendarview.spans;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class FootSpan{
    private Bitmap bitmap;


    public FootSpan(Context context, int bitmapResource) {
        bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapResource);
    }

}
