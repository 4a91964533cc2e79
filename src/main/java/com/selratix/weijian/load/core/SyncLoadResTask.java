/*
 * Declares an empty class with no fields or methods.
 */
package com.selratix.weijian.load.core;

public class SyncLoadResTask {
	
}
