package com.selratix.weijian.controller.msg;

import java.util.List;

/**
 * Receives message change events from MsgNewController.
 */
public interface MsgObserver {

    public void notifyLoopMsg(List list);

    public void notifyLoadMsg();

    public void notifyDeleteMsg();

}
