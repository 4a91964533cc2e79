package com.selratix.weijian.ui.relation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selratix.weijian.R;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.common.BaseFragment;
import com.selratix.weijian.ui.me.menu.FriendsActivity;
import com.selratix.weijian.ui.relation.device.DevicesManagementActivity;

/**
 * 关系页：进入好友列表和设备管理。
 */
public class MainRelationFragment extends BaseFragment<MainActivity> implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_relation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both rows share one listener; onClick tells them apart by view id.
        view.findViewById(R.id.rl_relation_friends).setOnClickListener(this);
        view.findViewById(R.id.rl_relation_devices).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_relation_friends: //好友
                startActivity(new Intent(mActivity, FriendsActivity.class));
                break;
            case R.id.rl_relation_devices: //设备管理
                // The device page builds its own intent; the friends list is started directly
                // above.
                DevicesManagementActivity.startActivity(mActivity);
                break;
        }
    }
}
