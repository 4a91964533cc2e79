/*
 * Backs a list of voice clips exchanged with one chat partner, loading the rows from
 * DeviceController by the user id pair and drawing sent clips with the right-hand layout and
 * received clips with the left-hand one. getView reuses or builds a ViewHolder, then fills the
 * avatar, the unread, sending and error states, the bubble width, the timestamp and the click
 * handlers in a fixed order. Taps go to a VoicePlayClickListener made for each row, whose static
 * playing state decides which row shows the running animation on the next rebind. A Handler runs
 * list reloads and scroll requests in queue order, so refreshSeekTo reloads before it seeks and
 * refresh skips queuing while a reload is still pending. The context passed in is cast to Activity
 * and later to IMDeviceVoiceActivity, so it must be that activity.
 */
package com.selratix.weijian.ui.relation.device.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.selratix.weijian.R;
import com.selratix.weijian.cache.BitmapCache;
import com.selratix.weijian.common.DeviceUtil;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.dbmodel.Device;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.im.imutils.ContextMenu;
import com.selratix.weijian.ui.relation.device.IMDeviceVoiceActivity;
import com.selratix.weijian.ui.view.CircularImage;

import java.util.HashMap;
import java.util.List;

public class IMDeviceVoiceAdapter extends BaseAdapter {
	
	private static final String LTAG = IMDeviceVoiceAdapter.class.getName();
	// 0、刷新列表 1、滚动到最后 2、滚动到指定位置
	private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
	/**
	 * Codes dispatched by the handler below; refresh() looks for a pending reload by the
	 * REFRESH_LIST code.
	 */
	private static final int HANDLER_MESSAGE_SELECT_LAST = 1;
	private static final int HANDLER_MESSAGE_SEEK_TO = 2;
	
	/**
	 * Row view types returned by getItemViewType; the values 1 and 2 are why getViewTypeCount
	 * reports 3.
	 */
	private static final int LEFT_RECEIVE_VOICE_TYPE = 1;
	private static final int RIGHT_SEND_VOICE_TYPE = 2;
	
    /**
     * Replaced as a whole on each reload rather than changed in place; getCount and getItem treat
     * null as an empty list.
     */
    private List<Device> voiceList = null;
    private LayoutInflater inflater;
    private Activity activity;
	private Context mContext;
    private String mUserId;
	private String mToChatUserId;
    private DeviceController mDeviceController;
    private final ImageController mImageController;
    /**
     * Decoded avatars keyed by image id, held by this adapter instance only.
     */
    private final BitmapCache<String> mBitmapCache;
    
	/**
	 * Loads the rows at once, so the list is ready before the first getView; the Activity cast
	 * throws ClassCastException for any other kind of context.
	 */
	public IMDeviceVoiceAdapter (
    		Context mContext, 
    		DeviceController mDeviceController, 
    		String mUserId, 
    		String mToChatUserId
    ) {
		this.mContext = mContext;
		this.mUserId = mUserId;
		this.mToChatUserId = mToChatUserId;
        this.inflater = LayoutInflater.from(mContext);
        this.activity = (Activity) mContext;
        this.mDeviceController = mDeviceController;
        this.voiceList = mDeviceController.getAllDeviceEntityListsByUserId(mUserId, mToChatUserId);
        mImageController = ImageController.getInstance(mContext.getApplicationContext());
        mBitmapCache = new BitmapCache<String>();
    }
	
	@SuppressWarnings("unused")
    public void setAmrinfosList(List<Device> voiceList) {
    }
	
	@SuppressWarnings("unused")
    private void getVoiceFileLists() {
        this.voiceList = mDeviceController.getAllDeviceEntityListsByUserId(this.mUserId, this.mToChatUserId);
    }
    
    public void getAmrFileByConnected() {
    }
    
    @Override
    public int getCount() {
        return this.voiceList == null ? 0 : this.voiceList.size();
    }
    
    @Override
    public Device getItem(int position) {
        // A null list or a position at or past the size yields null; setUserTimeStamp relies on
        // this when it looks up position - 1.
        if(this.voiceList != null && position < this.voiceList.size()){
            return this.voiceList.get(position);
        }
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Only isSend == 1 counts as sent; 0 or any other value is drawn as a received row.
        Device device = this.getItem(position);
        // 右侧发送
        if(device.getIsSend() == 1) {
            return RIGHT_SEND_VOICE_TYPE;
        }
        // 左侧接收
        return LEFT_RECEIVE_VOICE_TYPE;
    }
    
    @Override
    public int getViewTypeCount() {
        // ListView needs every type to be below this count, and the largest type used is 2.
        return 3;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Device device = this.getItem(position);

        final int type = this.getItemViewType(position);
        ViewHolder holder;
        // A recycled view is reused only when its tag is a ViewHolder; ListView recycles views by
        // type, so a reused holder belongs to the layout that matches type.
        if(convertView == null
        		|| (convertView != null && (convertView.getTag() == null 
        		|| !(convertView.getTag() instanceof ViewHolder)))
        ) {
            holder = new ViewHolder();
            // The receive layout has no progress bar or error icon, so pbSending and ivSendError
            // stay null on left rows; setUserText reads them only for the send type.
            switch (type) {
            case LEFT_RECEIVE_VOICE_TYPE:
                convertView = this.inflater.inflate(R.layout.row_receive_device_voice, parent, false);
                // 发送者显示头像
                holder.avatar = (CircularImage) convertView.findViewById(R.id.iv_avatar);
                holder.ivIsReadTag = (ImageView) convertView.findViewById(R.id.iv_readed_red_tag);
                holder.ivVoice = (ImageView) convertView.findViewById(R.id.iv_voice);
                holder.voiceRowWidth = (View) convertView.findViewById(R.id.fl_voice_row);
                holder.voiceLength = (TextView) convertView.findViewById(R.id.tv_voice_time);
                holder.tvTimeStamp = (TextView) convertView.findViewById(R.id.tv_time_stamp);
                break;
            case RIGHT_SEND_VOICE_TYPE:
                convertView = this.inflater.inflate(R.layout.row_send_device_voice, parent, false);
                holder.avatar = (CircularImage) convertView.findViewById(R.id.iv_avatar);
                holder.ivIsReadTag = (ImageView) convertView.findViewById(R.id.iv_readed_red_tag);
                holder.ivVoice = (ImageView) convertView.findViewById(R.id.iv_voice);
                holder.voiceRowWidth = (View) convertView.findViewById(R.id.fl_voice_row);
                holder.voiceLength = (TextView) convertView.findViewById(R.id.tv_voice_time);
                holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                holder.tvTimeStamp = (TextView) convertView.findViewById(R.id.tv_time_stamp);
                holder.ivSendError = (ImageView) convertView.findViewById(R.id.iv_send_error);
                break;
            }
            // The tag lets later binds of this view take the reuse branch below.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Stored so setVoiceClick can match this row against the position held by the listener
        // that is playing.
        holder.position = position;
        // 用户头像
        this.setUserAvatar(device, holder.avatar);

        this.setUserText(device, type, position, holder);
        
        this.setUserTimeStamp(device, position, holder.tvTimeStamp);
        
        // Runs after setUserText, so the length label text and visibility set here win over the
        // text set there.
        this.setVoiceClick(device, holder, position);
        return convertView;
    }
    
    private void setVoiceClick(
    		final Device device, 
    		final ViewHolder holder, 
    		final int position){
		// For example, a length of 7 shows 7" and a length of 0 hides the label while keeping its
		// space, since INVISIBLE is used and not GONE.
		int len = device.getLength();
		if (len > 0) {
		    holder.voiceLength.setText(len + "\"");
		    holder.voiceLength.setVisibility(View.VISIBLE);
		} else {
		    holder.voiceLength.setVisibility(View.INVISIBLE);
		}
		// A fresh listener is made on each bind and carries this row's device and views; the one
		// that starts playing becomes VoicePlayClickListener.currentPlayListener.
		holder.voiceRowWidth.setOnClickListener(new VoicePlayClickListener(device, position, 
		        holder.ivVoice, holder.ivIsReadTag, IMDeviceVoiceAdapter.this, activity, mUserId, mToChatUserId));
		holder.voiceRowWidth.setOnLongClickListener(new View.OnLongClickListener() {
		    @Override
		    public boolean onLongClick(View v) {
		        // A long press opens ContextMenu for a result with request code 3, passing the row
		        // position and the voice message type ordinal.
		        activity.startActivityForResult(
		                (new Intent(activity, ContextMenu.class)).putExtra("position", position)
		                        .putExtra("type", EMMessage.Type.VOICE.ordinal()), 3);
		        return true;
		    }
		});
		// playMsgId is set to the partner id by playVoice, so it matches every row of this chat;
		// the position test picks the one row that is playing, and every other row, recycled ones
		// included, is reset to the still icon.
		if (((IMDeviceVoiceActivity)activity).playMsgId != null && 
		        ((IMDeviceVoiceActivity)activity).playMsgId.equals(mToChatUserId) && VoicePlayClickListener.isPlaying) {
		    if (VoicePlayClickListener.currentPlayListener.position != -1
		            && VoicePlayClickListener.currentPlayListener.position == holder.position) {
		        // 正在播放的语音对应这一行
		        holder.ivVoice.setImageResource(device.getIsSend()== 1 ? R.anim.anim_voice_send_ware
		                : R.anim.anim_voice_receive_ware);
		        // The cast holds because the anim resources set just above are animation lists.
		        AnimationDrawable voiceAnimation = (AnimationDrawable) holder.ivVoice.getDrawable();
		        voiceAnimation.start();
		    } else {
		        holder.ivVoice.setImageResource(device.getIsSend() == 1 ? R.drawable.ic_chat_send_voice_ware3
		                : R.drawable.ic_chat_receive_voice_ware3);
		    }
		} else {
		    holder.ivVoice.setImageResource(device.getIsSend() == 1 ? R.drawable.ic_chat_send_voice_ware3
		            : R.drawable.ic_chat_receive_voice_ware3);
		}
    }
    
    private void setUserAvatar(final Device device, final ImageView avatar) {
    	// Sent rows use the device's user id and received rows use its sender id; the current
    	// user's own image comes from UserPreference, and anyone else's from the friend record.
    	String userId = device.getIsSend() == 1 ? device.getUserId() : device.getSendId();
    	String imgUrl = "";
    	if (userId.equals(UserPreference.getInstance(this.activity.getApplicationContext()).getId())
    			) {
    		imgUrl = UserPreference.getInstance(this.activity.getApplicationContext()).getImgId();
    	} else {
    		imgUrl = FriendController.getInstance(this.activity.getApplicationContext()).getByFriendId(userId)
    				.getImgId();
    	}
    	// A cache miss fetches the bytes from ImageController, decodes them and caches them; with
    	// no bytes the default head is shown and nothing is cached, so a later bind asks
    	// ImageController again.
    	Bitmap bitmap = mBitmapCache.get(imgUrl);
		if (bitmap == null) {
		    byte[] bitbyte = this.mImageController.getImage(imgUrl);
		    if(bitbyte != null) {
		        Bitmap bm = BitmapFactory.decodeByteArray(bitbyte, 0, bitbyte.length);
		        mBitmapCache.addBitmapToMemoryCache(imgUrl, bm);
		        avatar.setImageBitmap(bm);
		    } else {
		        avatar.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_default_head));
		    }
		}
		else {
		    avatar.setImageBitmap(bitmap);
		}
    }
    
    private void setUserTimeStamp(final Device device, final int position, TextView tvTimeStamp) {
        
        // 判断当前消息与上条消息的时间，如果相隔小于某个值就隐藏掉
        if(position == 0) {
            tvTimeStamp.setText(DateUtils.getTimestampString(TimeUtil.formatTimeToDate(device.getTime())));
            tvTimeStamp.setVisibility(View.VISIBLE);
        } else {
            Device preDevice = this.getItem(position - 1);
            if (preDevice != null && DateUtils.isCloseEnough(
            		TimeUtil.formatTimeToLong(device.getTime()), 
            		TimeUtil.formatTimeToLong(preDevice.getTime())
            ) ) {
                tvTimeStamp.setVisibility(View.GONE);
            } else {
                tvTimeStamp.setText(
                		DateUtils.getTimestampString(
                				TimeUtil.formatTimeToDate(device.getTime())
            			)
    			);
                tvTimeStamp.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private void setUserText(
    		final Device device, 
    		int type, 
    		final int position, 
    		final ViewHolder holder){
    	
        // Always set, including for lengths of 0; setVoiceClick later rewrites the label and its
        // visibility.
        holder.voiceLength.setText(device.getLength() + "\"");
        switch (type) {
            case LEFT_RECEIVE_VOICE_TYPE:
                // isReadStatus 0 shows the red unread dot on received rows.
                holder.ivIsReadTag.setVisibility(
                		device.getIsReadStatus() == 0 ? View.VISIBLE : View.GONE
            		);
                break;
            case RIGHT_SEND_VOICE_TYPE:
                // isSendSuccess 0 shows the progress bar and -1 shows the error icon; any other
                // value hides both.
                holder.pbSending.setVisibility(
                		device.getIsSendSuccess() == 0 ? View.VISIBLE : View.GONE
            		);
                holder.ivSendError.setVisibility(
                		device.getIsSendSuccess() == -1 ? View.VISIBLE : View.GONE
                    );
                
                // A listener is set only while the error icon shows, and null clears one left by a
                // recycled row; a tap marks the clip as sending, lets the activity redraw, then
                // uploads the file again with the sender id as Obj and the length as Len.
                holder.ivSendError.setOnClickListener(
                	holder.ivSendError.getVisibility() == View.VISIBLE 
                	? new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							device.setIsSendSuccess(0);
						    ((IMDeviceVoiceActivity) activity).notifyDevice();
						    
						    // Double-brace initialisation, which builds an anonymous HashMap
						    // subclass filled when it is created.
						    HashMap<String, String> params = new HashMap<String, String>(){{
						    	put("Obj", device.getSendId());
						    	put("Len", String.valueOf(device.getLength()));
						    }};
						    ((IMDeviceVoiceActivity) activity).uploadAppAmr(device.getFilePath(), device, params);
						}
                	} : null
            	);
                
                holder.ivIsReadTag.setVisibility(View.GONE);
                
                break;
            default:
                
                break;
        } // end switch
        
        // 根据时间改变语音框的宽度
		ViewGroup.LayoutParams lp = holder.voiceRowWidth.getLayoutParams();
		int len = device.getLength();
		float width = len > 1 ? 45 + len * 8 : 45;
		width = width >= 165 ? 165 : (width <= 45 ? 45 : width);
		lp.width = DeviceUtil.dip2px(this.mContext, width);
        holder.voiceRowWidth.setLayoutParams(lp);
    	
    }

    /**
     * Holds the views of one row so rebinding skips findViewById; pbSending and ivSendError are
     * null on received rows.
     */
    static class ViewHolder {
        boolean isPlaying = false;
        Device device;
        int position;
        CircularImage avatar;
        ProgressBar pbSending;
        ImageView ivVoice;
        View voiceRowWidth;
        TextView voiceLength;
        ImageView ivSendError;
        ImageView ivIsReadTag;
        TextView tvTimeStamp;
    }
    
    
    // 刷新列表及滚动位置
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_REFRESH_LIST:
                    // The list is reloaded before notifyDataSetChanged so the redraw reads the new
                    // rows.
                    voiceList = mDeviceController.getAllDeviceEntityListsByUserId(mUserId, mToChatUserId);
                    IMDeviceVoiceAdapter.this.notifyDataSetChanged();
                    LogUtil.d(LTAG, "invoke handle message refresh list:" + voiceList.size());
                    break;
                case HANDLER_MESSAGE_SELECT_LAST:
                    if (activity instanceof IMDeviceVoiceActivity) {
                        ListView lv = ((IMDeviceVoiceActivity) activity).getListView();
                        if(voiceList.size() > 0) {
                            // Selects the last row only when there is one, since setSelection(-1)
                            // would point at no row.
                            lv.setSelection(voiceList.size() - 1);
                        }
                    }
                    break;
                case HANDLER_MESSAGE_SEEK_TO:
                    int position = msg.arg1;
                    if (activity instanceof IMDeviceVoiceActivity) {
                        ListView lv = ((IMDeviceVoiceActivity) activity).getListView();
                        lv.setSelection(position);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
   
    /**
     * Replaces the list without notifying the view; the caller has to trigger notifyDataSetChanged
     * itself.
     */
    public void reloadMessageList() {
        voiceList = mDeviceController.getAllDeviceEntityListsByUserId(mUserId, mToChatUserId);
        LogUtil.d(LTAG, "invoke reload voice message list:" + voiceList.size());
    }
    

    public void refreshSelectLast() {
        handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_SELECT_LAST));
    }

    // 列表滚动到某项
    public void refreshSeekTo(int position) {
        // Both messages go to the same queue, so the reload runs before the seek and the position
        // is applied to the new list.
        handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

    public void refresh() {
        // Extra calls made while a reload is still queued are dropped, so a burst of calls causes
        // one reload.
        if (handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
            return;
        }
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
        handler.sendMessage(msg);
    }
}
