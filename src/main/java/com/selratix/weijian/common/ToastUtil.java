/*
 * Shows a short-duration Toast from either a literal string or a string resource id, using the
 * given context.
 */
package com.selratix.weijian.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

@SuppressLint("ShowToast")
public class ToastUtil {

	public static void showToast(Context mContext, String str){
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context mContext, int id){
		Toast.makeText(mContext, id, Toast.LENGTH_SHORT).show();
	}
}
