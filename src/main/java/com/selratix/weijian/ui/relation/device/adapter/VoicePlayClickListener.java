/*
 * Plays a row's voice clip when it is tapped, first downloading a received clip that has no local
 * file, and keeps a single clip playing across all rows through the static isPlaying and
 * currentPlayListener. onClick stops whatever is playing, then plays the local file or calls
 * downloadAmr, whose callback writes the bytes to a timestamped .amr file on the UI thread and
 * plays it. playVoice sets the activity's playMsgId, starts MediaPlayer and the row animation, and
 * marks an unread received clip as read in the database. stopPlayVoice stops the animation, clears
 * those flags and redraws the adapter so the rows rebind their icons.
 */
package com.selratix.weijian.ui.relation.device.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.easemob.util.PathUtil;
import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.dbmodel.Device;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.relation.device.IMDeviceVoiceActivity;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class VoicePlayClickListener implements View.OnClickListener {

    private static final String LTAG = VoicePlayClickListener.class.getName();

    /**
     * Static, so it is shared by the listeners of every row; the adapter reads it to decide which
     * row animates.
     */
    public static boolean isPlaying = false;
    public static VoicePlayClickListener currentPlayListener = null;
    MediaPlayer mediaPlayer = null;

    ImageView voiceIconView;
    ImageView ivReadStatus;

    private Device device;
    private Activity activity;
    private String toChatUserId;
    private String userId;
    /**
     * The row position at bind time, which the adapter compares with holder.position to find the
     * playing row.
     */
    public int position = -1;
    private AnimationDrawable voiceAnimation = null;
    private BaseAdapter baseAdapter;

    public VoicePlayClickListener(
    		Device device,
    		int position,
    		ImageView ivVoice,
    		ImageView iv_read_status,
    		BaseAdapter baseAdapter,
            Activity activity,
            String userId,
            String toChatUserId
    ) {
        this.device = device;
        this.activity = activity;
        this.baseAdapter = baseAdapter;
        this.toChatUserId = toChatUserId;
        this.userId = userId;
        this.voiceIconView = ivVoice;
        this.position = position;
        this.ivReadStatus = iv_read_status;
    }


    @Override
    public void onClick(View v) {
    	String st = activity.getResources().getString(R.string.is_download_voice_click_later);

        // While a clip of this chat is playing, a tap on any row only stops it and returns without
        // starting the tapped clip.
        if (isPlaying) {
            if (((IMDeviceVoiceActivity) activity).playMsgId != null
                    && ((IMDeviceVoiceActivity) activity).playMsgId.equals(this.toChatUserId)) {
                currentPlayListener.stopPlayVoice(); // 停止这条语音
                return;
            }
            // 同时只能播一条
            currentPlayListener.stopPlayVoice();
        }

        // isSend 1 plays the stored path at once; 0 plays a local file that exists and otherwise
        // downloads it; other values do nothing.
        if (device.getIsSend() == 1) {
            playVoice(device.getFilePath());
        } else {
            // 接收的语音消息
            if (device.getIsSend() == 0) {
                // 播放本地语音文件
                String file = device.getFilePath();
                if (TextUtils.isEmpty(file)) {
                	downloadAmr();
                } else {
                	File audioFile = new File(file);
        			if (audioFile.exists()
        					&& audioFile.isFile()) {
                		playVoice(file);
        			} else {
        				// 从服务器下载语音
                		downloadAmr();
        			}       
                }
            }

        }
    }

    /**
     * Fetches the clip by its file id; progress and connect events are ignored and only the
     * completion is handled.
     */
    private void downloadAmr() {
    	DeviceController
			.getInstance(this.activity.getApplicationContext())
    		.fileAmr(this.device.getFileId(), new WebCallback<ByteBufferList> () {
                
                @Override
                public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {}
                
                @Override
                public void onConnect(AsyncHttpResponse resp) {}
                
                @Override
                public void onCompleted(final Exception e, final AsyncHttpResponse resp, final int ret, final ByteBufferList data) {
                    // The result is posted to the UI thread because handling it touches views,
                    // shows toasts and starts playback.
                    VoicePlayClickListener.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            
                            // Success needs no exception, a return code of 0 and a non-empty body;
                            // anything else shows the network error toast.
                            if(e == null && ret == 0 && !data.isEmpty()) {
                                VoicePlayClickListener.this.amrFileWrapper(VoicePlayClickListener.this.device.getFileId(), data);
                            } else {
                            	ToastUtil.showToast(
                            			VoicePlayClickListener.this.activity, 
                            			VoicePlayClickListener.this.activity.getString(R.string.connection_network_error)
                        			);
                            }
                        }
                    });
                }
        });
    }
    
    /**
     * Builds the voice directory plus "/", the given id, the first 15 characters of the current
     * Time string and ".amr", so each download of the same id gets a new name.
     */
    public String getVoiceFilePath(String remoteUrl) {
        String localPath = PathUtil.getInstance().getVoicePath().toString();
        Time time = new Time();
        time.setToNow();
        localPath += "/" + remoteUrl + time.toString().substring(0, 15) + ".amr";
        return localPath;
    }
    
    private void amrFileWrapper(String remoteUrl, 
            ByteBufferList data) {
        // Nothing is written for null data.
        if (data == null) {
            return;
        }
        String localPath = this.getVoiceFilePath(remoteUrl);

        File file = new File(localPath);
        OutputStream os = null;
        try {
            // The whole body goes out through an 8 KB buffered stream; errors are printed and the
            // stream is closed in finally.
            os = new BufferedOutputStream(new FileOutputStream(file), 8 * 1024);
            
            os.write(data.getAllByteArray());
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // Playback starts only when the file exists; the device then keeps the local path, so a
        // later tap plays it without downloading.
        if(file.exists()) {
            this.device.setFilePath(file.getAbsolutePath());
            this.device.setIsMarkReceive(1);
            this.playVoice(file.getAbsolutePath());;
        } else {
            LogUtil.e(LTAG, "voice amr file isn't exists");
        }
        
        return;
    }

    private void playVoice(String filePath) {
        // A missing file returns before any shared state or the activity is changed.
        if (!(new File(filePath).exists())) {
            return;
        }
        ((IMDeviceVoiceActivity) activity).playMsgId = this.toChatUserId;
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        // Routes the clip to the loudspeaker on the music stream.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released and nulled first, so the stopPlayVoice call after it
                    // skips the player calls and only resets the icon, flags and list.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopPlayVoice(); // stop animation
                }

            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer call the completion listener next, which
                    // releases the player and stops the animation.
                    mediaPlayer.reset();
                    return false;
                }
            });
            // Static state is set before start so any rebind during playback already sees this
            // listener as the one playing.
            isPlaying = true;
            currentPlayListener = this;
            mediaPlayer.start();
            showAnimation();
            // 读状态改为已读，红灯消失
            if (device.getIsSend() == 0
                    && device.getIsReadStatus() == 0) {
                if (ivReadStatus != null && ivReadStatus.getVisibility() == View.VISIBLE) {
                    ivReadStatus.setVisibility(View.INVISIBLE);
                    device.setIsReadStatus(1);
                    DeviceController
                    	.getInstance(this.activity.getApplicationContext())
                    	.updateDeviceEntity(this.device);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Stops the animation and the player, clears the shared flags and the activity's playMsgId,
     * then redraws the list so every row shows the still icon.
     */
    public void stopPlayVoice() {
        stopAnimation();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // stop play voice
        isPlaying = false;
        ((IMDeviceVoiceActivity) activity).playMsgId = null;
        baseAdapter.notifyDataSetChanged();
    }

    // show the voice playing animation
    public void showAnimation() {
        // Swaps the icon for the animation list that matches the clip's direction and starts it.
        if(this.device != null) {
            this.voiceIconView.setImageResource(device.getIsSend() == 1 
                    ? R.anim.anim_voice_send_ware
                    : R.anim.anim_voice_receive_ware);
            voiceAnimation = (AnimationDrawable) this.voiceIconView.getDrawable();
            voiceAnimation.start();
        }
    }

    // stop the voice playing animation
    public void stopAnimation() {
        // Stops the animation if one was started, then restores the still icon for the clip's
        // direction.
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        this.voiceIconView.setImageResource(device.getIsSend() == 1 
                                                    ? R.drawable.ic_chat_send_voice_ware3
                                                    : R.drawable.ic_chat_receive_voice_ware3);
    }

}
