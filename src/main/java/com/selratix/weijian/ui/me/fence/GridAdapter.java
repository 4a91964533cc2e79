/*
 * Feeds a grid of Fence entries, showing each one's name with an icon chosen by position, and lets
 * the user delete a fence from its close button. Tapping a close button opens a BlueChoiceDialog.
 * Confirming shows a non-cancelable progress dialog, sends reqDeleteFence through the shared
 * FenceController, and reports the result code in a toast. The four icons are loaded once in the
 * constructor and picked by index in getView. getView reads the fence list on every call, so a
 * list passed to setList shows up on the next redraw.
 */
package com.selratix.weijian.ui.me.fence;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.fence.FenceController;
import com.selratix.weijian.dbmodel.Fence;
import com.selratix.weijian.network.core.callback.LooperWebArrCallback;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.ui.widget.BlueChoiceDialog;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GridAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference, because both the constructor and setList store it
     * without copying. Changes the caller makes to that list are therefore seen by getCount and
     * getView.
     */
    private List<Fence> fenceLists = new ArrayList<Fence>();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The order is fixed by the constructor and getView depends on it: index 0 is icon_f_home, 1
     * is icon_f_sch, 2 is icon_f_add and 3 is icon_f_other.
     */
    private ArrayList<Drawable> mDrawableList = new ArrayList<Drawable>();
    private FenceController mFenceController;
    /**
     * A single wrap-content, centered params object is built once and applied to every icon view.
     */
    LinearLayout.LayoutParams params;

    public GridAdapter(Context context, List<Fence> mfenceLists) {
        this.fenceLists = mfenceLists;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The controller is taken with the application context, so the singleton does not keep
        // this adapter's context alive.
        mFenceController = FenceController.getInstance(context.getApplicationContext());
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mDrawableList.add(context.getResources().getDrawable(R.drawable.icon_f_home));
        mDrawableList.add(context.getResources().getDrawable(R.drawable.icon_f_sch));
        mDrawableList.add(context.getResources().getDrawable(R.drawable.icon_f_add));
        mDrawableList.add(context.getResources().getDrawable(R.drawable.icon_f_other));
    }

    /**
     * This only swaps the reference; nothing here triggers a redraw of the grid.
     */
    public void setList(List<Fence> fenceLists) {
        this.fenceLists = fenceLists;
    }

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
        // The item id is just the position, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewTag;
        // Reuses a recycled cell and its ViewHolder from the tag, and inflates a new cell only
        // when none is offered.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.acticity_gridview_item, null);
            viewTag = new ViewHolder(convertView);
            convertView.setTag(viewTag);
        } else {
            viewTag = (ViewHolder) convertView.getTag();
        }
        Fence fence = fenceLists.get(position);
        viewTag.mName.setText(fence.getName());

        // Positions 0 and 1 are tested first, then the last position, then the rest. With five
        // fences the icons are 0 home, 1 sch, 2 and 3 other, and 4 add. With only two fences the
        // last one is position 1, so it gets the sch icon rather than add.
        if (position < 2) {
            viewTag.mIcon.setBackgroundDrawable(mDrawableList.get(position));
        } else if (position == (fenceLists.size() - 1)) {
            viewTag.mIcon.setBackgroundDrawable(mDrawableList.get(2));
        } else {
            viewTag.mIcon.setBackgroundDrawable(mDrawableList.get(3));
        }
        viewTag.mIcon.setLayoutParams(params);
        // Names are compared by exact string equality, and only "添加", "家" and "学校" hide the close
        // button.
        if (fenceLists.get(position).getName().equals("添加") || fenceLists.get(position).getName().equals("家") ||
                fenceLists.get(position).getName().equals("学校")) {
            viewTag.mClose.setVisibility(View.GONE);
        } else {
            viewTag.mClose.setVisibility(View.VISIBLE);
        }
        // A new listener is set on every bind and captures this bind's position. That position is
        // read again when the user confirms the delete.
        viewTag.mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BlueChoiceDialog(mContext)
                        .setMsg("确认删除该安全区域？")
                        .setOnItemClickLister(new BlueChoiceDialog.OnItemClickLister() {
                            @Override
                            public void onOkClick(final BlueChoiceDialog dialog) {
                                dialog.dismiss();
                                // Shown before the request starts and dismissed in
                                // onMainCompleted, so it covers the whole network round trip.
                                final Dialog loaddialog = createInitDialog();
                                loaddialog.show();
                                // Sends the friend id and bind id of the fence at the captured
                                // position. Here the grid is left unchanged and the outcome is
                                // only reported.
                                mFenceController.reqDeleteFence(fenceLists.get(position).getFriendId(), fenceLists.get(position).getBindId(),
                                        new LooperWebArrCallback<JSONObject>() {
                                            @Override
                                            public void onMainCompleted(Exception e, AsyncHttpResponse response, int code, JSONObject data) {
                                                loaddialog.dismiss();
                                                // Result codes map as follows: 0 is a successful
                                                // delete, -1 is a failed delete, and any other value
                                                // is treated as a network error.
                                                if (code == 0) {
                                                    ToastUtil.showToast(mContext, "删除成功");
                                                } else if (code == -1) {
                                                    ToastUtil.showToast(mContext, "删除失败");
                                                } else {
                                                    ToastUtil.showToast(mContext, "网络异常");
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void onCancelClick(BlueChoiceDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        return convertView;
    }

    /**
     * Caches the three child views of a cell so that rebinding skips findViewById.
     */
    class ViewHolder {
        protected TextView mName;
        protected ImageView mIcon, mClose;

        public ViewHolder(View view) {
            mName = (TextView) view.findViewById(R.id.grid_name);
            mIcon = (ImageView) view.findViewById(R.id.grid_icon);
            mClose = (ImageView) view.findViewById(R.id.iv_close);
        }
    }

    /**
     * Makes the dialog non-cancelable so the user cannot dismiss it with back while the delete
     * request is still pending.
     */
    private Dialog createInitDialog() {
        ProgressingDialog loadDialog = new ProgressingDialog(R.style.DimProgressingDialog, mContext);
        loadDialog.setCancelable(false);
        return loadDialog;
    }
}
