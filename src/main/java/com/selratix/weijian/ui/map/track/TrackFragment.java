/*
 * Base for the track screen's fragments, typed to TrackActivity, with empty hooks that subclasses
 * override to react to screen changes.
 */
package com.selratix.weijian.ui.map.track;

import com.selratix.weijian.ui.common.BaseFragment;

public class TrackFragment extends BaseFragment<TrackActivity> {

    public void onDatasChanged() {

    }

    public void onSelectChanged(boolean isReqData, int oldSelectedIndex) {

    }

    public void onDateFragmentChanged(boolean isAnim) {

    }

    public void onDayChanged() {}
}
