package com.selratix.weijian.global;

import android.app.Activity;

/**
 * The older generation's name for the fragment base; ui.common.BaseFragment holds it all.
 */
public class BaseFragment<T extends Activity> extends com.selratix.weijian.ui.common.BaseFragment<T> {
}
