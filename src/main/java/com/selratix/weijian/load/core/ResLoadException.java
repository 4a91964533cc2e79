/*
 * Checked exception thrown by SynResLoadInterface.loadRes. LoadResManger treats any such throw as
 * a cache miss and queues a download.
 */
package com.selratix.weijian.load.core;

public class ResLoadException extends Exception{

	private static final long serialVersionUID = -3120158881025336050L;

	public ResLoadException() {
		super();
	}

	public ResLoadException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ResLoadException(String detailMessage) {
		super(detailMessage);
	}

	public ResLoadException(Throwable throwable) {
		super(throwable);
	}
	
	

}
