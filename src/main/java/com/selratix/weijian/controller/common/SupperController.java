/*
 * Base for controllers: keeps the application context rather than the caller's, plus the
 * DaoManager from getInstance and its DaoSession for subclasses to use.
 */
package com.selratix.weijian.controller.common;

import android.content.Context;

import com.selratix.weijian.dao.DaoSession;
import com.selratix.weijian.manager.DaoManager;

public class SupperController {
	protected Context mContext;
	protected DaoManager mDaoManager;
	protected DaoSession mDaoSession;
	public SupperController(Context mContext) {
		this.mContext = mContext.getApplicationContext();
		this.mDaoManager = DaoManager.getInstance(mContext);
		this.mDaoSession = mDaoManager.getDaoSession();
	}
}
