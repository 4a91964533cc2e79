/*
 * Shows the safe regions (fences) bound to one person, identified by fid, as a list whose first
 * two rows are kept as the home (type "1") and school (type "2") slots, followed by any other
 * regions. onCreate resolves fid from saved state or the intent, loads cached bindings from the
 * fence controller, pins the two slots with initDate, and asks the server for bindings when
 * ckGetBind returns false. A FenceDataObserver, registered in onCreate and removed in onDestroy,
 * applies adds, deletes, edits and full reloads to fenceLists on the UI thread and then refreshes
 * MAdapter. Tapping a row opens the selector for an empty slot or the region screen for a bound
 * one, and long-pressing a bound row asks to delete it on the server.
 */
package com.selratix.weijian.ui.me.fence;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.fence.FenceController;
import com.selratix.weijian.controller.fence.FenceDataObserver;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.dbmodel.Fence;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.network.core.callback.LooperWebArrCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.ui.widget.BlueChoiceDialog;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 关于安全区域事例
 */
public class ActivitySafeRegionDetial extends BaseMeActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

    private MAdapter mAdapter;
    /**
     * Id of the person whose regions are listed; it is compared with the logged-in user's id to
     * pick the title and with incoming fence data to filter observer events.
     */
    private String fid;
    /**
     * After initDate, index 0 is the home row and index 1 the school row (a real fence or a
     * placeholder with no bind id), and later indices hold other regions; the adapter and both
     * click handlers index it by list position.
     */
    private List<Fence> fenceLists = new ArrayList<Fence>();
    /**
     * Progress dialog for the initial bind fetch; loaddialog2 below covers a delete request, and
     * onDestroy closes whichever is still showing.
     */
    private Dialog loaddialog;
    private Dialog loaddialog2;
    private Button btnAddRegion;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(
                R.layout.activity_safe_region_detail,
                rlBody, true);
        // A fid restored from saved state takes precedence over the intent extra.
        if (savedInstanceState != null) {
            fid =
                    savedInstanceState.getString("ActivitySafeRegionDetial:fid");
        }
        if (fid == null) {
            fid = getIntent().getStringExtra("fid");
        }
        // The title uses the user's own name when fid is the current user, otherwise the friend's
        // remark; if no friend is found the name stays empty.
        String name = "";
        if(mUserPreference.getId().equals(fid)){
            name = mUserPreference.getName();
        }else{
            Friend f = mFriendController.getByFriendId(fid);
            if(f != null){
                name = FriendController.getFriendRemark(f);
            }
        }
        // initDate has to run on the loaded list before the adapter is attached, so positions 0
        // and 1 already hold the home and school rows when the first getView runs.
        fenceLists = mFenceController.getFriendBindLists(fid);
        initDate();
        // Observer callbacks post their list changes with runOnUiThread, so fenceLists is only
        // changed on the main thread.
        mFenceController.registerObserver(mFenceDataObserver);

        tvTitle.setText(getString(R.string.safe_region_user,name));
        btnAddRegion = (Button) findViewById(R.id.btn_add_region);
        btnAddRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加集合
                ActivitySafeRegionSelector.startActivity(ActivitySafeRegionDetial.this, fid, "3", null);
            }
        });
        mListView = (ListView) findViewById(R.id.lv_safe_region_detial);
        mAdapter = new MAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // The request runs only when ckGetBind returns false; its callback only closes the dialog
        // and shows a toast, and does not touch fenceLists.
        if(!mFenceController.ckGetBind(fid)){
            loaddialog = createInitDialog();
            loaddialog.show();
            mFenceController.reqGetBind(fid, new LooperWebArrCallback<List<Map<String, String>>>() {

                @Override
                public void onMainCompleted(Exception e, AsyncHttpResponse source, int count,
                                            List<Map<String, String>> object) {
                    if(loaddialog.isShowing()){
                        loaddialog.dismiss();
                    }
                    // A count of 0 reports completion and -1 reports a data error; any other count
                    // shows the network message only when an exception came back.
                    if (count == 0) {
                        ToastUtil.showToast(ActivitySafeRegionDetial.this, "获取数据完成");
                    } else if (count == -1) {
                        ToastUtil.showToast(ActivitySafeRegionDetial.this, "获取数据异常");
                    } else {
                        if (e != null) {
                            ToastUtil.showToast(ActivitySafeRegionDetial.this, "网络异常");
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still showing are closed so they are not left attached to a finished activity.
        if (loaddialog != null && loaddialog.isShowing()) {
            loaddialog.dismiss();
        }
        if (loaddialog2!= null && loaddialog2.isShowing()) {
            loaddialog2.dismiss();
        }
        mFenceController.unRegisterObserver(mFenceDataObserver);
    }

    /**
     * Each type "1" or type "2" entry overwrites the previous pick until both are set, then the
     * scan stops; the picks are moved to indices 0 and 1, and a missing one is replaced by a new
     * placeholder named 家 or 学校 with no bind id. Example: [A, S, H] becomes [H, A, S] after the
     * home step, then [H, S, A]; an empty list becomes [家, 学校].
     */
    private void initDate() {
        Fence home = null;
        Fence school = null;
        for (int i = 0; i < fenceLists.size(); i++) {
            Fence f = fenceLists.get(i);
            if ("1".equals(f.getType())) {
                home = f;
                if(home != null && school != null){
                    break;
                }
            } else if ("2".equals(f.getType())) {
                school = f;
                if(home != null && school != null){
                    break;
                }
            }
        }
        if (home == null) {
            home = new Fence();
            home.setType("1");
            home.setName("家");
        }else{
            // Removing the real fence before reinserting it keeps it from appearing twice.
            fenceLists.remove(home);
        }
        fenceLists.add(0, home);
        if (school == null) {
            school = new Fence();
            school.setType("2");
            school.setName("学校");
        }else{
            fenceLists.remove(school);
        }
        fenceLists.add(1, school) ;
    }

    @Override
    protected void onPreview() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handlers that rebuild or search the list rely on slots 0 and 1 being the home and school
     * rows.
     */
    private FenceDataObserver mFenceDataObserver = new FenceDataObserver(){

        public void notifyAddFence(final Fence fence) {
            // Fences for other people are ignored.
            if(!fid.equals(fence.getFriendId())){
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A home or school fence replaces whatever occupies its fixed slot,
                    // placeholder or earlier fence; any other type is appended. Example: adding a
                    // school fence to [家, 学校, A] gives [家, S, A].
                    if(fence.getType().equals("1")){
                        fenceLists.remove(0);
                        fenceLists.add(0, fence);
                    }else if(fence.getType().equals("2")){
                        fenceLists.remove(1);
                        fenceLists.add(1, fence);
                    }else{
                        fenceLists.add(fence);
                    }

                    if(mAdapter != null){
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        
        public void notifyDeleteFence(String friendId, final String bindId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //删除
                    int deleteIndex = -1;
                    // Placeholders have no bind id, so only bound rows can match; the first match
                    // wins.
                    for(int i=0;i< fenceLists.size();i++){
                        if(bindId.equals(fenceLists.get(i).getBindId())){
                            deleteIndex = i;
                            break;
                        }
                    }
                    if(deleteIndex != -1){
                        fenceLists.remove(deleteIndex);
                        // Deleting a home or school row puts a placeholder back at the same index,
                        // so the fixed slots stay at positions 0 and 1 and later rows keep their
                        // indices.
                        if(deleteIndex ==0){
                            Fence f = new Fence();
                            f.setType("1");
                            f.setName("家");
                            fenceLists.add(0, f);
                        }else if(deleteIndex == 1){
                            Fence f = new Fence();
                            f.setType("2");
                            f.setName("学校");
                            fenceLists.add(1,f);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        public void notifyModifyTime(String bindId, String day,
                                     String startMinute, String duration) {
        }

        @Override
        public void notifyModBindFence(final Fence fence) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The edited fence replaces the first row with the same bind id in place,
                    // keeping its position.
                    for(int i=0;i< fenceLists.size();i++){
                        if(fence.getBindId().equals(fenceLists.get(i).getBindId())){
                            fenceLists.set(i,fence);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            });
        }

        public void notifyModBindName(String friendId, final String bindId, final String bindName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the name of the matching row changes; its other fields stay as they
                    // were.
                    for(int i=0;i< fenceLists.size();i++){
                        if(bindId.equals(fenceLists.get(i).getBindId())){
                            fenceLists.get(i).setName(bindName);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            });
        }
        
        @Override
        public void notifyLoadAllFence(String friendId,
        		final List<Fence> list) {
            // A reload for this person swaps in the new list and re-pins the home and school
            // slots; reloads for other people are ignored.
            if(!fid.equals(friendId)){
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fenceLists = list ;
                    initDate();
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    };
    /**
     * 列表
     */
    private class MAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fenceLists.size();
        }

        @Override
        public Object getItem(int position) {
            return fenceLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows without a bind id are empty slots (type 0, short layout); bound rows are type 1.
         * getViewTypeCount must return 2 to match, so the ListView recycles each layout
         * separately.
         */
        @Override
        public int getItemViewType(int position) {
            if(TextUtils.isEmpty(fenceLists.get(position).getBindId())){
                return 0;
            }else{
                return 1;
            }
        }


        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(getItemViewType(position) == 0){
                MNotHolder holder = null;
                // The tag check inflates a fresh row whenever the recycled view carries no holder
                // or a holder of the other layout.
                if(convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof MNotHolder)){
                    convertView = getLayoutInflater().inflate(R.layout.item_safe_region_detail_not, parent, false);
                    holder = new MNotHolder(convertView);
                    convertView.setTag(holder);
                } else{
                    holder = (MNotHolder) convertView.getTag();
                }
                final Fence fence = fenceLists.get(position);
                holder.tvTitle.setText(fence.getName());
                // An empty slot shows the home icon for type "1" and the school icon for anything
                // else, which fits because only slots 0 and 1 can be placeholders.
                int imgId = "1".equals(fence.getType()) ? R.drawable.icon_home : R.drawable.icon_school;
                holder.ivAvatar.setImageResource(imgId);
                holder.position = position; //记录位置
            }else{
                MHolder holder = null;
                if (convertView == null || convertView.getTag() == null
                        || !(convertView.getTag() instanceof MHolder)) {
                    convertView = getLayoutInflater().inflate(R.layout.item_safe_region_detail,
                            parent, false);
                    holder = new MHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (MHolder) convertView.getTag();
                }

                final Fence fence = fenceLists.get(position);
                // Bound rows show the address text, the radius in the safe_region_con string, and
                // an icon chosen by type, with the place icon for types other than "1" and "2".
                String addr = FenceController.fromAddr(fence);
                holder.tvMsg.setText(addr);
                // intValue keeps only the whole-number part of the radius.
                holder.tvCon.setText(getString(R.string.safe_region_con, fence.getRadius().intValue()));
                holder.tvTitle.setText(fence.getName());
                int imgId = R.drawable.icon_place;
                if (fence.getType().equals("1")) {
                    imgId = R.drawable.icon_home;
                } else if (fence.getType().equals("2")) {
                    imgId = R.drawable.icon_school;
                }
                holder.ivAvatar.setImageResource(imgId);
                holder.position = position; //记录位置
            }
            return convertView;
        }

    }

    /**
     * Caches the four views of a bound-region row so recycled rows skip findViewById.
     */
    private static class MHolder {

        ImageView ivAvatar;
        TextView tvTitle;
        TextView tvMsg;
        TextView tvCon;

        int position;

        public MHolder(View view) {
            ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            tvTitle = (TextView) view.findViewById(R.id.tv_item_safe_title);
            tvMsg = (TextView) view.findViewById(R.id.tv_item_safe_msg);
            tvCon = (TextView) view.findViewById(R.id.tv_item_safe_con);
        }

    }

    /**
     * Caches the icon and title of an empty home or school slot.
     */
    private static class MNotHolder {

        ImageView ivAvatar;
        TextView tvTitle;

        int position;

        public MNotHolder(View view) {
            ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            tvTitle = (TextView) view.findViewById(R.id.tv_item_safe_title);
        }

    }

    //启动活动
    public static void startActivity(Context context, String fId) {
    	// onCreate reads this value back from the "fid" extra.
    	Intent intent = new Intent(context, ActivitySafeRegionDetial.class);
    	intent.putExtra("fid", fId);
		context.startActivity(intent);
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // An empty slot at position 0 or 1 opens the selector with type "1" or "2" for that slot;
        // every other row, including a bound home or school row, opens ActivityFence with its bind
        // id.
        if(position < 2){
            Fence fence = fenceLists.get(position);
            if(TextUtils.isEmpty(fenceLists.get(position).getBindId())){
                ActivitySafeRegionSelector.startActivity(this, fid, position == 0 ? "1" : "2", null);
                return ;
            }
        }
        Fence f = fenceLists.get(position);
        ActivityFence.startActivity(this, f.getBindId());

    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
    		int position, long id) {
        // Returning false for an empty slot leaves the long press unconsumed and shows no dialog,
        // because there is nothing to delete.
        final Fence fence = fenceLists.get(position);
        if(position < 2){
            if(TextUtils.isEmpty(fenceLists.get(position).getBindId())){
                return false ;
            }
        }
        new BlueChoiceDialog(this).setMsg("确认删除该安全区域？")
                .setOnItemClickLister(new BlueChoiceDialog.OnItemClickLister() {
                    @Override
                    public void onOkClick(BlueChoiceDialog dialog) {
                        dialog.dismiss();
                        loaddialog2 = createInitDialog();
                        loaddialog2.show();
                        // The delete uses the fence's own friend id and bind id; this callback
                        // only closes the dialog and shows a toast, and the row leaves fenceLists
                        // only through the observer's notifyDeleteFence.
                        mFenceController.reqDeleteFence(fence.getFriendId(), fence.getBindId(), new LooperWebArrCallback<JSONObject>() {

                            @Override
                            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
                                loaddialog2.dismiss();
                                // ret 0 means success and -1 failure; any other value is reported
                                // as a network error.
                                if (ret == 0) {
                                    ToastUtil.showToast(ActivitySafeRegionDetial.this, "删除成功");
                                } else if (ret == -1) {
                                    ToastUtil.showToast(ActivitySafeRegionDetial.this, "删除失败");
                                } else {
                                    ToastUtil.showToast(ActivitySafeRegionDetial.this, "网络异常");
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancelClick(BlueChoiceDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
        return true;
    }

    private Dialog createInitDialog() {
        // The dialog cannot be dismissed with Back, so it stays up until the request callback or
        // onDestroy closes it.
        ProgressingDialog tmp = new ProgressingDialog(R.style.DimProgressingDialog, this);
        tmp.setCancelable(false);
        return tmp;
    }
    

}
