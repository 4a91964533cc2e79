/*
 * Shows location messages in a RecyclerView, giving each row one of three layouts based on its
 * message id and empty flag. getItemViewType picks the layout, onCreateViewHolder inflates it, and
 * onBindViewHolder fills only full message rows; the two placeholder layouts are shown as
 * inflated. The message's oper and action codes decide the title, icon, position badge and which
 * action button appears. Avatars come from the image cache when present; otherwise a default head
 * is shown and a fetch is attached through the supplied ImageHelp. A filter button on oper 3 rows
 * rebuilds the shared FDialog through initDialog before showing it.
 */
package com.selratix.weijian.ui.msg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.image.ImageHelp;
import com.selratix.weijian.controller.msg.MsgNewController;
import com.selratix.weijian.controller.riskarea.RiskAreaController;
import com.selratix.weijian.dbmodel.LocationMsg;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.widget.BlueAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class MsgPostionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @SuppressWarnings("unused")
    private static final String TAG = "MsgPostionAdapter";
    /**
     * Backing list shared with the caller; getItemCount treats null as empty, but the binding
     * methods index into it directly.
     */
    private List<LocationMsg> msgList = new ArrayList<>();
    private Context mContext;
    private ImageHelp<ImageView> mImageHelp;
    ImageController mImageController;
    UserPreference mUserPreference;
    FriendController mFriendController;
    RiskAreaController mRiskAreaController;
    /**
     * The four controllers and preferences are fetched with the application context, and the given
     * context is kept for resources, system services and starting activities.
     */
    public MsgPostionAdapter(Context context, List<LocationMsg> srcList, ImageHelp<ImageView> imageHelp) {
        mContext = context;
        msgList = srcList;
        mImageHelp = imageHelp;
        mImageController = ImageController.getInstance(context.getApplicationContext());
        mUserPreference = UserPreference.getInstance(context.getApplicationContext());
        mFriendController = FriendController.getInstance(context.getApplicationContext());
        mRiskAreaController = RiskAreaController.getmInstance(context.getApplicationContext());
    }

    /**
     * Swaps the list without notifying the RecyclerView, so the caller must trigger a notify call
     * for the rows to refresh.
     */
    public void setList(List<LocationMsg> srcList) {
        msgList = srcList;
    }

    /**
     * A message with no id is a placeholder row: 100 when its empty flag is set, 99 otherwise. A
     * message with an id falls back to the default type 0 and gets the full message layout.
     */
    @Override
    public int getItemViewType(int position) {
        LocationMsg msg = msgList.get(position);
        return msg.getMsgid()==null?(msg.getIsEmpty()?100:99):super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        // Type 99 inflates the herder layout into an EmptyHolder, and type 100 inflates the empty
        // layout into a HeaderHolder; neither holder binds any data.
        if (viewType == 99) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_herder, parent, false);
            holder = new EmptyHolder(v);
        }else if(viewType == 100){
            View empty_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_empty, parent, false);
            // A freshly inflated view has not been laid out yet, so its height is 0 here. The top
            // padding therefore comes out as a quarter of the screen height, for example 1920 px
            // gives 480 px.
            int height = empty_view.getHeight();
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            int Wheight = dm.heightPixels;
            empty_view.setPadding(0,(Wheight-height)/4,0,0);
            holder = new HeaderHolder(empty_view);
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_container, parent, false);
            holder = new ViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {

        // The bean is final so the click listeners created below can capture it.
        final LocationMsg bean = msgList.get(position);

        // Placeholder holders fall through and are left exactly as inflated.
        if(baseHolder instanceof ViewHolder){
            ViewHolder holder = (ViewHolder)baseHolder;
            // Holders are recycled, so both buttons are hidden and the text colours reset first;
            // each branch then re-shows only the button it needs.
            holder.btnSend.setVisibility(View.GONE);
            holder.btnFilter.setVisibility(View.GONE);

            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.black));

            // oper 1 is shown as an SOS row with an empty, footer-styled badge and a call button.
            if (bean.getOper() == 1) {
                holder.tvTitle.setText(R.string.msg_main_sos_info);
                holder.ivIcon.setImageResource(R.drawable.icon_msg_sos);
                holder.tvWhat.setText(R.string.msg_sos_whathappen2);
                holder.tvPos.setText("");
                holder.tvPos.setBackgroundResource(R.drawable.shape_dialog_foot);
                holder.btnSend.setVisibility(View.VISIBLE);

                holder.btnSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL dials at once rather than opening the dialer, which needs
                        // the CALL_PHONE permission. FLAG_ACTIVITY_NEW_TASK lets the call start
                        // from a context that may not be an Activity.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:110"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);

                    }
                });

            } else if (bean.getOper() == 2) {
                if (bean.getAction() == 6) {
                    holder.tvTitle.setText(R.string.msg_main_in_info);
                    holder.ivIcon.setImageResource(R.drawable.icon_msg_fi);
                    holder.tvWhat.setText(R.string.msg_in_info);
                    holder.tvPos.setText(bean.getBname());
                    holder.tvPos.setBackgroundResource(R.drawable.shape_bule_bg);
                } else if (bean.getAction() == 4) {
                    holder.tvTitle.setText(R.string.msg_main_stay_info);
                    holder.ivIcon.setImageResource(R.drawable.icon_msg_si);
                    holder.tvWhat.setText(R.string.msg_stay_info);
                    holder.tvPos.setText(bean.getBname());
                    holder.tvPos.setBackgroundResource(R.drawable.shape_head_white);
                } else if (bean.getAction() == 5) {
                    holder.tvTitle.setText(R.string.msg_main_out_info);
                    holder.ivIcon.setImageResource(R.drawable.icon_msg_ei);
                    holder.tvWhat.setText(R.string.msg_out_info);
                    holder.tvPos.setText(bean.getBname());
                    holder.tvPos.setBackgroundResource(R.drawable.shape_head);
                }
            } else if (bean.getOper() == 3) {
                holder.tvTitle.setText(R.string.msg_main_sensitive_info);
                holder.ivIcon.setImageResource(R.drawable.icon_msg_mi);
                holder.tvWhat.setText(R.string.msg_stay_info);
                holder.tvPos.setText(bean.getAreaName());
                holder.tvPos.setBackgroundResource(R.drawable.shape_head_risk);

                holder.btnFilter.setVisibility(View.VISIBLE);
                holder.btnFilter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is rebuilt on every click so its OK handler captures this
                        // row's message.
                        initDialog(bean);
                        FDialog.show();
                    }
                });
            }else {
                holder.tvTitle.setText(R.string.msg_main_ontime_info);
                holder.ivIcon.setImageResource(R.drawable.icon_msg_ci);
                holder.tvWhat.setText(R.string.msg_main_ontime_info);
                holder.tvPos.setText("");
                holder.tvPos.setBackgroundResource(R.drawable.shape_dialog_foot);
            }
            // The image id doubles as the cache key and as the view's tag, and the tag is set
            // before any fetch is attached.
            byte[] mapBytes = mImageController.getImage(bean.getImgId());
            holder.ivHead.setTag(bean.getImgId());
            // On a cache miss the default head is shown immediately. The fetch is keyed by the
            // image id and the view's string form, and is handed the view itself to update.
            if(mapBytes == null){
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_default_head);
                holder.ivHead.setImageBitmap(bitmap);
                // 请求数据
                mImageHelp.attach(bean.getImgId(),holder.ivHead.toString(),holder.ivHead);

            }else{
                Bitmap bitmap = BitmapFactory.decodeByteArray(mapBytes, 0, mapBytes.length);
                holder.ivHead.setImageBitmap(bitmap);
            }
            holder.tvPosition.setText(String.format("位置:%1$s", MsgNewController.fromAddress(bean)));
            holder.tvRelative.setText(bean.getFname());
            holder.tvTime.setText(TimeUtil.simple1TimeToString(bean.getTime()));
            // The unread marker is visible only while the message is unread.
            holder.rl_noRead.setVisibility(bean.getRead()?View.GONE:View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return (msgList == null) ? 0 : msgList.size();
    }

    /**
     * A single dialog field shared by all rows; it holds whichever dialog initDialog built last
     * and is null until the first filter click.
     */
    Dialog FDialog;

    /**
     * Builds, but does not show, the filter confirmation for one message. OK passes the message to
     * the risk-area controller with a null second argument, shows a toast and dismisses; Cancel
     * only dismisses.
     */
    private void initDialog(final LocationMsg msg) {
        FDialog = new BlueAlertDialogBuilder(mContext).setTitle(mContext.getString(R.string.warm_tip)).setContent(mContext.getString(R.string.urgent_hele_filter2)).setOnItemClickListener(new BlueAlertDialogBuilder.OnItemClickerListener() {
            @Override
            public void onOkClick(BlueAlertDialogBuilder dialogBuilder) {
                mRiskAreaController.setFilter(msg,null);
                ToastUtil.showToast(mContext, mContext.getString(R.string.urgent_hele_filter3));
                dialogBuilder.dismiss();
            }

            @Override
            public void onCancelClick(BlueAlertDialogBuilder dialogBuilder) {
                dialogBuilder.dismiss();
            }
        }).create();

    }


    /**
     * Holds the full message row's views. Every field is looked up once here, and onBindViewHolder
     * overwrites them on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivIcon;
        TextView tvTitle;
        TextView tvPosition;
        TextView tvRelative;
        TextView tvWhat;
        ImageView ivHead;
        TextView tvTime;
        RelativeLayout rl_noRead;
        TextView tvPos;

        private Button btnSend;
        private Button btnFilter;
        public ViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tv_Title_Msg);
            tvPosition = (TextView) v.findViewById(R.id.tv_Position_Msg);
            tvRelative = (TextView) v.findViewById(R.id.tv_relative);
            tvWhat = (TextView) v.findViewById(R.id.tv_what);
            tvPos = (TextView) v.findViewById(R.id.tv_msg_pos);
            tvTime = (TextView) v.findViewById(R.id.tv_time);
            ivIcon = (ImageView) v.findViewById(R.id.iv_Icon_Msg);
            ivHead = (ImageView) v.findViewById(R.id.iv_head);
            rl_noRead = (RelativeLayout) v.findViewById(R.id.rl_msg_NoRead);
            btnSend  = (Button) v.findViewById(R.id.bt_call);
            btnFilter  = (Button) v.findViewById(R.id.bt_filter);
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    public class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }
}
