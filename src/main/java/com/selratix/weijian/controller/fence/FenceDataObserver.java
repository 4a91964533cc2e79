package com.selratix.weijian.controller.fence;

import com.selratix.weijian.dbmodel.Fence;

import java.util.List;

/**
 * 围栏数据观察者
 *
 */
public interface FenceDataObserver {
	/**
	 * 获取所有围栏
	 *
	 * @param friendId
	 * @param fences
	 */
	public abstract void notifyLoadAllFence(String friendId, List<Fence> fences);

	/**
	 * 添加围栏
	 *
	 * @param fence
	 */
	public abstract void notifyAddFence(Fence fence);

	/**
	 * 修改围栏，作废
	 *
	 * @param friendId
	 * @param bindId
	 * @param bindName
	 */
	public abstract void notifyModBindName(String friendId, String bindId, String bindName);

	/**
	 * 修改围栏信息
	 *
	 * @param fence
	 */
	public abstract void notifyModBindFence(Fence fence);

	/**
	 * 删除围栏
	 *
	 * @param friendId
	 * @param bindId
	 */
	public abstract void notifyDeleteFence(String friendId, String bindId);

}
