/*
 * Base class for the trace screen's fragments, bound to TraceActivity through BaseFragment; every
 * hook here is empty, so a subclass reacts only to the events it overrides.
 */
package com.selratix.weijian.ui.map.trace;

import com.selratix.weijian.ui.common.BaseFragment;

public class TraceFragment extends BaseFragment<TraceActivity> {

    public void onModelChanged() {

    }

    public void onDayChanged() {

    }

    public void onMonthChanged() {

    }

    public void onDatasChanged() {

    }

    public void onSelectChanged(boolean isScroll, int oldSelect) {

    }

    public void onDateFragmentChanged(boolean isAnim) {

    }

    public void onDayBack() {

    }
}
