package com.selratix.weijian.ui.dialog;

import android.content.Context;

/**
 * First-visit guide over the "me" screen.
 */
public class MeHelpDialog extends MainHelpDialog {

	/**
	 * Only the hint differs; the layer and tap-to-close come from MainHelpDialog.
	 */
	public MeHelpDialog(Context context) {
		super(context, "我的：个人资料与账号设置");
	}
}
