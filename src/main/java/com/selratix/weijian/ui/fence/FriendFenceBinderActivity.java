/*
 * Shows the fence bindings of one friend, found by a friend id from saved state or the launching
 * intent, and lets the user add a fence, set a binding's active time or remove a binding. The list
 * adapter keeps no copy of the data: each row is read by friend id and position from the binder
 * manager, with its fence and first time record looked up as the row is drawn. A DataSetObserver
 * registered on the binder manager in onCreate and removed in onDestroy redraws the list. Adding a
 * fence and setting a time go through other screens, and their results come back to
 * onActivityResult, told apart by two request codes.
 */
package com.selratix.weijian.ui.fence;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.bean.FriendBean;
import com.selratix.weijian.global.BaseActivity;
import com.selratix.weijian.manager.FenceManager;
import com.selratix.weijian.manager.FriendFenceBinderManager;
import com.selratix.weijian.manager.FriendFenceTimeManager;
import com.selratix.weijian.manager.FriendManager;
import com.selratix.weijian.manager.FriendNewPositionManager;
import com.selratix.weijian.manager.Manager2Listener;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.sqlite.table.Fence;
import com.selratix.weijian.sqlite.table.FriendFenceBinder;
import com.selratix.weijian.sqlite.table.FriendFenceTime;
import com.selratix.weijian.common.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.screen_friend_fence_binder)
public class FriendFenceBinderActivity extends BaseActivity {
    /**
     * Also serves as the prefix of the saved-state key, so the key reads
     * "FriendFenceActivity:friendId" even though the class name differs.
     */
    private static final String LTAG = "FriendFenceActivity";
    /**
     * Request codes that onActivityResult compares to decide whether a fence or a time record came
     * back.
     */
    public static final int REQ_ADD_BIND_FENCE = 1;
    public static final int REQ_BIND_TIME = 2;
    @ViewInject(R.id.rlTitlePre)
    RelativeLayout rlTitlePre;
    @ViewInject(R.id.tvTitlePre)
    TextView tvTitlePre;
    @ViewInject(R.id.tvTitleCenter)
    TextView tvTitleCenter;
    @ViewInject(R.id.tvTitleNext)
    TextView tvTitleNext;
    @ViewInject(R.id.ivNotData)
    ImageView ivNotData;
    @ViewInject(R.id.tvNotDataMsg)
    TextView tvNotDataMsg;
    @ViewInject(R.id.rlNotData)
    RelativeLayout rlNotData;
    @ViewInject(R.id.lvBinds)
    ListView lvBinds;

    /**
     * Key for every binder-manager query in this screen; it stays null only when onCreate finished
     * the activity early.
     */
    String friendId;
    FriendFenceBinderManager mBinderManager;
    FriendFenceTimeManager mTimeManager;
    FenceManager mFenceManager;

    /**
     * Created with the activity, before onCreate runs; its methods touch the managers only when
     * the list asks for rows, which happens after the managers are assigned.
     */
    MAdapter adapter = new MAdapter();
    MObserver mObserver = new MObserver();
    private FriendNewPositionManager mFriendNewPositionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinderManager = FriendFenceBinderManager.getInstance(this);
        mFenceManager = FenceManager.getInstance(this);

        // Saved state wins over the intent, so a recreated activity keeps the id it had even if
        // the intent extra were absent.
        if (savedInstanceState != null)
            friendId = savedInstanceState.getString(LTAG + ":friendId", null);
        if (friendId == null)
            friendId = getIntent().getStringExtra("friendId");
        // Returning before injection leaves the views unbound and the observer unregistered;
        // onDestroy depends on friendId still being null in that case.
        if (friendId == null) {
            finish();
            return;
        }

        ViewUtils.inject(this);

        tvTitlePre.setText("返回");
        // Title fallbacks, in order: a known friend with a non-empty name gives "好友围栏[name]"; an
        // id equal to the signed-in user's phone gives the user's own name; otherwise the raw id
        // is shown.
        FriendBean friendBean = FriendManager.getInstance(this).findById(friendId);
        if (friendBean != null && !TextUtils.isEmpty(friendBean.getName())) {
            tvTitleCenter.setText("好友围栏[" + friendBean.getName() + "]");
        } else if (friendId.equals(UserPreferences.getInstance().getUserPhone())) {
            tvTitleCenter.setText("好友围栏[" + UserPreferences.getInstance().getUserName() + "]");
        } else {
            tvTitleCenter.setText("好友围栏[" + friendId + "]");
        }
        tvTitleNext.setText("添加");

        // Starts hidden; once it is the list's empty view, ListView shows it only while the
        // adapter count is 0.
        rlNotData.setVisibility(View.INVISIBLE);
        lvBinds.setEmptyView(rlNotData);
        lvBinds.setAdapter(adapter);
        lvBinds.setOnItemClickListener(listener);

        mTimeManager = FriendFenceTimeManager.getInstance(this);
        // Registered before the bind check starts, so any change the manager reports during that
        // check already redraws the list.
        mBinderManager.registerDataSetObserver(mObserver);

        // Only the finish and failure callbacks act here: the first hides any waiting dialog, the
        // second shows a network-error toast; success relies on the observer to refresh rows.
        mBinderManager.checkAllBind(friendId, new Manager2Listener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int byteSent, int byteTotal) {
            }

            @Override
            public void onFinish() {
                hideWaitingDialog();
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(Throwable error) {
                ToastUtil.showToast(getBaseContext(), "网络连接错误");
            }
        });
    }

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The binder is read at click time and captured for the dialog, so item 0 ("设置时间") and
            // item 1 ("取消绑定") both act on the row that was tapped.
            final FriendFenceBinder binder = mBinderManager.getItem(friendId, position);
            new AlertDialog.Builder(FriendFenceBinderActivity.this,
                    R.style.Translucent_NoTitle).setItems(new String[]{"设置时间", "取消绑定"},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            switch (which) {
                                case 0:
                                    FriendFenceBinderActivity.this.gotoTimeManager(binder.getBinderId());
                                    break;
                                case 1:
                                    FriendFenceBinderActivity.this.cancelBind(binder.getBinderId());
                                    break;
                            }
                        }
                    }).show();
        }
    };

    /**
     * Edits the binding's first time record if one exists; otherwise it builds a new record
     * holding only the bind id, whose null time id later makes onActivityResult add rather than
     * update it.
     */
    private void gotoTimeManager(String binderId) {
        FriendFenceTime fenceTime;
        if (mTimeManager.getCount(binderId) == 0) {
            fenceTime = new FriendFenceTime();
            fenceTime.setBindId(binderId);
        } else {
            fenceTime = mTimeManager.getItem(binderId, 0);
        }
        FriendFenceBinderDateTimePicker.startActivityForResult(this, REQ_BIND_TIME, fenceTime);
    }

    /**
     * Nothing is sent until the user confirms; the unbind request starts only from the positive
     * button.
     */
    private void cancelBind(final String binderId) {
        new AlertDialog.Builder(this).setTitle("警告").setMessage("确认解除该围栏？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The waiting dialog opens on start and closes on finish, whichever of the
                        // success or timeout toasts follows.
                        mBinderManager.unBind(friendId, binderId, new Manager2Listener() {
                            @Override
                            public void onStart() {
                                showWaitingDialog(false, 0, "处理中");
                            }

                            @Override
                            public void onProgress(int byteSent, int byteTotal) {
                            }

                            @Override
                            public void onFinish() {
                                hideWaitingDialog();
                            }

                            @Override
                            public void onSuccess() {
                                ToastUtil.showToast(getBaseContext(), "已解除");
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                ToastUtil.showToast(getBaseContext(), "处理超时");
                            }
                        });

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // Cancelling only closes the confirmation and leaves the binding untouched.
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key onCreate reads, so a recreated activity shows the same friend
        // instead of finishing.
        outState.putString(LTAG + ":friendId", friendId);
    }

    @Override
    protected void onDestroy() {
        // The observer is registered only when onCreate got past the friend id check.
        if (friendId != null)
            mBinderManager.unregisterDataSetObserver(mObserver);
        super.onDestroy();
    }

    /**
     * The title's add button and the empty-state image both start the same add flow; the back area
     * just closes the screen.
     */
    @OnClick({R.id.rlTitlePre, R.id.tvTitleNext, R.id.ivNotData})
    public void click(View v) {
        if (v.getId() == R.id.rlTitlePre) {
            finish();
        } else if (v.getId() == R.id.tvTitleNext) {
            addBinder();
        } else if (v.getId() == R.id.ivNotData) {
            addBinder();
        }
    }

    /**
     * Passes a blank Fence; when the selector returns it without a fence id, onActivityResult
     * treats it as a new fence to create and bind.
     */
    private void addBinder() {
        Fence fence = new Fence();
        FenceSelectActivity.startActivity(this,
                REQ_ADD_BIND_FENCE, fence);
    }

    private void updateBind(String fenceId) {
        Fence fence = mFenceManager.findByFenceId(fenceId);
        FenceSelectActivity.startActivity(this,
                REQ_ADD_BIND_FENCE, fence);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is ignored for both request codes, but the superclass still
        // receives it at the end.
        if (data != null) {
            if (requestCode == REQ_ADD_BIND_FENCE) {
                if (resultCode == RESULT_OK) {
                    Fence fence = data.getParcelableExtra("fence");
                    if (fence != null) {
                        // A missing fence id means the fence does not exist yet, so it is created
                        // and bound to this friend in one call; a fence with an id is only
                        // modified, and no new binding is made.
                        if (fence.getFenceId() == null) {
                            mBinderManager.addFenceAndBind(friendId, fence, new Manager2Listener() {
                                @Override
                                public void onSuccess() {
                                    ToastUtil.showToast(FriendFenceBinderActivity.this, "添加成功");
                                    // Offers to set the active time right away for the binder the
                                    // manager reports as just added; helpBinderTime shows nothing
                                    // when that binder is null.
                                    helpBinderTime(mBinderManager.getOldAddBinder());
                                }

                                @Override
                                public void onStart() {
                                    showWaitingDialog(false, 0, "处理中");
                                }

                                @Override
                                public void onProgress(int byteSent, int byteTotal) {

                                }

                                @Override
                                public void onFinish() {
                                    hideWaitingDialog();
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    ToastUtil.showToast(FriendFenceBinderActivity.this, "网络异常");
                                }
                            });
                        } else {
                            mFenceManager.modifyFence(fence, new Manager2Listener() {
                                @Override
                                public void onSuccess() {
                                    ToastUtil.showToast(FriendFenceBinderActivity.this, "修改成功");
                                }

                                @Override
                                public void onStart() {
                                    showWaitingDialog(false, 0, "处理中");
                                }

                                @Override
                                public void onProgress(int byteSent, int byteTotal) {

                                }

                                @Override
                                public void onFinish() {
                                    hideWaitingDialog();
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    ToastUtil.showToast(FriendFenceBinderActivity.this, "网络异常");
                                }
                            });
                        }
                    }
                }
            } else if (requestCode == REQ_BIND_TIME) {
                if (resultCode == RESULT_OK) {
                    FriendFenceTime fenceTime = data.getParcelableExtra("fenceTime");
                    // Same rule as gotoTimeManager: a record without a time id is new and is
                    // added, one with an id replaces the stored one.
                    if (fenceTime.getTimeId() == null) {
                        mTimeManager.addTime(fenceTime, new Manager2Listener() {
                            @Override
                            public void onSuccess() {
                                ToastUtil.showToast(FriendFenceBinderActivity.this, "设置时间成功");
                            }

                            @Override
                            public void onStart() {
                                showWaitingDialog(false, 0, "处理中");
                            }

                            @Override
                            public void onProgress(int byteSent, int byteTotal) {

                            }

                            @Override
                            public void onFinish() {
                                hideWaitingDialog();
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                ToastUtil.showToast(FriendFenceBinderActivity.this, "网络异常");
                            }
                        });
                    } else {
                        mTimeManager.updateTime(fenceTime, new Manager2Listener() {
                            @Override
                            public void onSuccess() {
                                ToastUtil.showToast(FriendFenceBinderActivity.this, "修改时间成功");
                            }

                            @Override
                            public void onStart() {
                                showWaitingDialog(false, 0, "处理中");
                            }

                            @Override
                            public void onProgress(int byteSent, int byteTotal) {

                            }

                            @Override
                            public void onFinish() {
                                hideWaitingDialog();
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                ToastUtil.showToast(FriendFenceBinderActivity.this, "网络异常");
                            }
                        });
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Follow-up prompt after a successful add; choosing the button labelled with the system OK
     * text opens the time picker for the given binder, and the other button just closes the
     * prompt.
     */
    private void helpBinderTime(final FriendFenceBinder binder) {
        if (binder != null) {
            new AlertDialog.Builder(this, R.style.Translucent_NoTitle)
                    .setMessage("围栏绑定成功，立刻去调整围栏开启时间吧。")
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            gotoTimeManager(binder.getBinderId());
                        }
                    }).setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Every method asks the managers again by friend id and position, so counts and rows always
     * match the manager's current state rather than a snapshot.
     */
    private class MAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mBinderManager.getCount(friendId);
        }

        @Override
        public Object getItem(int position) {
            return mBinderManager.getItem(friendId, position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the binding row's _id value as the list item id.
            return mBinderManager.getItem(friendId, position).get_id();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MHolder holder = null;
            // A recycled row is reused only if its tag is a holder; otherwise a new row is
            // inflated, tagged and injected.
            if (convertView != null && convertView.getTag() instanceof MHolder) {
                holder = (MHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.screen_friend_fence_binder_item,
                        parent, false);
                holder = new MHolder();
                convertView.setTag(holder);
                // Fills the holder's three text views from the freshly inflated row, which is what
                // later setText calls rely on.
                ViewUtils.inject(holder, convertView);
            }

            FriendFenceBinder binder = mBinderManager.getItem(friendId, position);
            Fence fence = mFenceManager.findByFenceId(binder.getFenceId());
            FriendFenceTime fenceTime;
            // Only the first time record of a binding is shown, matching the record
            // gotoTimeManager edits.
            if (mTimeManager.getCount(binder.getBinderId()) == 0) {
                fenceTime = null;
            } else {
                fenceTime = mTimeManager.getItem(binder.getBinderId(), 0);
            }
            if (fence != null) {
                holder.txtFenceAddress.setText(fence.getAddress());
                holder.txtFenceRadius.setText(fence.getRadius());
                if (fenceTime == null) {
                    // With no time record the row shows every day and the whole day as the active
                    // window.
                    holder.txtFenceDate.setText("周一二三四五六日 00:00-23:59");
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append("周");
                    // Each character picks a weekday, '1' to '6' for Monday to Saturday and '0'
                    // for Sunday; for example "016" gives "周一六日", and any other character is
                    // skipped.
                    if (!TextUtils.isEmpty(fenceTime.getDay())) {
                        boolean sun = false;
                        for (char c : fenceTime.getDay().toCharArray()) {
                            switch (c) {
                                case '0':
                                    sun = true;
                                    break;
                                case '1':
                                    builder.append("一");
                                    break;
                                case '2':
                                    builder.append("二");
                                    break;
                                case '3':
                                    builder.append("三");
                                    break;
                                case '4':
                                    builder.append("四");
                                    break;
                                case '5':
                                    builder.append("五");
                                    break;
                                case '6':
                                    builder.append("六");
                                    break;
                            }
                        }
                        // Sunday is added after the loop so it always comes last, and only once
                        // even if '0' repeats.
                        if (sun)
                            builder.append("日");
                    } else {
                        // An empty or null day string is shown as every day of the week.
                        builder.append("一二三四五六日");
                    }
                    builder.append(" ");
                    // If either time is missing the row shows the full day instead of parsing.
                    if (fenceTime.getStartTime() != null && fenceTime.getEndTime() != null) {
                        // times are in minutes; the end value is an offset from the start
                        int start = Integer.parseInt(fenceTime.getStartTime());
                        // Example: start "480" and offset "570" give start 480 and end 1050, shown
                        // as "08:00-17:30"; the sum is not wrapped, so 1380 plus 120 prints
                        // "25:00".
                        int end = start + Integer.parseInt(fenceTime.getEndTime());
                        int hh, mm;
                        hh = start / 60;
                        mm = start % 60;
                        String hhStr, mmStr;
                        // Pads single-digit hours and minutes to two digits, so 8 hours 5 minutes
                        // becomes "08:05".
                        hhStr = hh < 10 ? "0" + hh : String.valueOf(hh);
                        mmStr = mm < 10 ? "0" + mm : String.valueOf(mm);
                        builder.append(hhStr).append(':').append(mmStr).append('-');
                        hh = end / 60;
                        mm = end % 60;
                        hhStr = hh < 10 ? "0" + hh : String.valueOf(hh);
                        mmStr = mm < 10 ? "0" + mm : String.valueOf(mm);
                        builder.append(hhStr).append(':').append(mmStr);
                    } else {
                        builder.append("00:00-23:59");
                    }
                    holder.txtFenceDate.setText(builder.toString());
                }
            } else {
                // Blanks the row so a recycled view never shows a previous row's fence while this
                // one is missing.
                holder.txtFenceAddress.setText("");
                holder.txtFenceRadius.setText("");
                holder.txtFenceDate.setText("");

                // This runs inside getView, so every row whose fence is missing starts its own
                // refresh each time it is drawn. The adapter redraws when the binder manager
                // notifies mObserver, which the fence manager's refresh does on success.
                mFenceManager.checkAllFence(new Manager2Listener() {
                    // Each such refresh opens and closes the waiting dialog, so rows drawn in
                    // quick succession open it again and again.
                    @Override
                    public void onStart() {
                        showWaitingDialog(false, 0, "处理中");
                    }

                    @Override
                    public void onProgress(int byteSent, int byteTotal) {

                    }

                    @Override
                    public void onFinish() {
                        hideWaitingDialog();
                    }

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }
                });
            }
            return convertView;
        }

    }

    /**
     * Holds the three text views of one row so a recycled row needs no new lookup; xUtils fills
     * them from the annotations.
     */
    private class MHolder {
        @ViewInject(R.id.txtFenceAddress)
        TextView txtFenceAddress;

        @ViewInject(R.id.txtFenceRadius)
        TextView txtFenceRadius;
        @ViewInject(R.id.txtFenceDate)
        TextView txtFenceDate;
    }

    /**
     * Turns any change reported by the binder manager into a list redraw; it is registered and
     * unregistered by the activity's create and destroy steps.
     */
    private class MObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            adapter.notifyDataSetChanged();
        }
    }

}
