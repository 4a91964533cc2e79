// Stand-in for Baidu's com.baidu.mapapi.map.BitmapDescriptorFactory: marker pictures from a bitmap, a resource, a file or a view.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, 0);
    }

    /**
     * The resource is not decoded here; the SDK loads its image.
     */
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(null, resId);
    }

    /** Null when the file can't be decoded, as in the SDK. */
    public static BitmapDescriptor fromPath(String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        return b == null ? null : new BitmapDescriptor(b, 0);
    }

    /** Draws the view, measured at its own size, into a bitmap. */
    public static BitmapDescriptor fromView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return new BitmapDescriptor(b, 0);
    }
}
