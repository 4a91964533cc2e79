/*
 * Handler offered a batch of map-form messages sharing one operation key.
 */
package com.selratix.weijian.controller.msg;

import java.util.List;
import java.util.Map;

public interface LoopMsgInterface {
	boolean ckLoopMsg(String oper, List<Map<String, String>> datas);
}
