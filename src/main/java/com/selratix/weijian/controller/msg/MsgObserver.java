/*
 * Callbacks for newly arrived messages, a needed reload, and deletions.
 */
package com.selratix.weijian.controller.msg;

import java.util.List;

public interface MsgObserver<T> {

    public void notifyLoopMsg(List<T> list);

    public void notifyLoadMsg();

    public void notifyDeleteMsg();

}
