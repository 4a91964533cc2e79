// Stand-in for the Easemob IM SDK's EMGroupManager: no groups.
package com.easemob.chat;

public class EMGroupManager {

    private static final EMGroupManager INSTANCE = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing in this stub, unlike the SDK, which loads the stored groups.
     */
    public void loadAllGroups() {
    }
}
