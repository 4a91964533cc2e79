/*
 * Base listener for position changes; both callbacks are no-ops, so subclasses override only what
 * they need.
 */
package com.selratix.weijian.controller.pos;

public abstract class PosDataObserver {
    public void notifyPosAllChanged() {
        // empty implement
    }

    public void notifyPosChanged(String friendId) {
        // empty implement
    }
}
