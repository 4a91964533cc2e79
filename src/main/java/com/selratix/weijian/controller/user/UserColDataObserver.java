/*
 * Callback contract for collected positions: a fetched list, a single set position, and bare edit
 * and remove notices.
 */
package com.selratix.weijian.controller.user;

import com.selratix.weijian.model.CollectPosition;

import java.util.List;

public interface UserColDataObserver {
	public void notifyGetColPos(List<CollectPosition> colPosArray);
	public void notifySetColPos(CollectPosition colPos);
	public void notifyEditColPos();
	public void notifyRemoveColPos();
}
