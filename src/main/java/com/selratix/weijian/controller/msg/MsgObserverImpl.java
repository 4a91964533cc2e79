/*
 * No-op implementation of every callback, so a subclass overrides only the notifications it needs.
 */
package com.selratix.weijian.controller.msg;

import java.util.List;

public class MsgObserverImpl<T> implements MsgObserver<T> {

    @Override
    public void notifyLoopMsg(List<T> list) {

    }

    @Override
    public void notifyLoadMsg() {

    }

    @Override
    public void notifyDeleteMsg() {

    }

}
