/*
 * Base for the main tab fragments: MainActivity calls the notify methods, and each forwards to an
 * empty on* hook only while mActivity is non-null, so subclasses override the hooks and receive
 * nothing while detached.
 */
package com.selratix.weijian.ui;

import com.selratix.weijian.ui.common.BaseFragment;

public class MainFragment extends BaseFragment<MainActivity> {

    public void notifyModelChanged(){
        if(mActivity != null)
            onModelChanged();
    }

    public void onModelChanged(){

    }

    public void notifyModelChanged(String oldSelectId){
        if(mActivity != null)
            onModelChanged(oldSelectId);
    }

    public void onModelChanged(String oldSelectId){

    }

    public void notifySelectIdChanged(String oldSelectId){
        if(mActivity != null)
            onSelectIdChanged(oldSelectId);
    }

    public void onSelectIdChanged(String oldSelectId){

    }

    public void notifyFragmentChanged(String fag){
        if(mActivity != null)
            onFragmentChanged(fag);
    }

    public void onFragmentChanged(String fag){

    }

    public void notifyFriendsRefresh(boolean isRefresh){
        if(mActivity != null)
            onFriendsRefresh(isRefresh);
    }

    public void onFriendsRefresh(boolean isRefresh){

    }

}
