/*
 * Like the map-form handler, but each item arrives as a string array.
 */
package com.selratix.weijian.controller.msg;

import java.util.List;

public interface LoopSysInterface {
	boolean ckLoopSys(String oper, List<String[]> datas);
}
