package com.selratix.weijian.ui.dialog;

import android.content.Context;

/**
 * First-visit guide over the side menu.
 */
public class MenuHelpDialog extends MainHelpDialog {

	/**
	 * Only the hint differs; the layer and tap-to-close come from MainHelpDialog.
	 */
	public MenuHelpDialog(Context context) {
		super(context, "菜单：好友、围栏与设置");
	}
}
