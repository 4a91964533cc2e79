/*
 * Fragment attached to AOfflineMapManagerActivity, whose data-change, download-progress and status
 * hooks have empty bodies and do nothing when called.
 */
package com.selratix.weijian.ui.me.setting;

import com.selratix.weijian.ui.common.BaseFragment;

public class AOfflineMapMainFragment extends BaseFragment<AOfflineMapManagerActivity> {

	public void onDataChanged() {
	}

	public void notifyDataSetChanged() {
	}

	public void onDownload(int status, int completeCode, String name) {
	}

	public void updateCurrentStatus() {
	}
}
