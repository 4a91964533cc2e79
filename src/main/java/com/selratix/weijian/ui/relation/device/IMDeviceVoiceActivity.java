package com.selratix.weijian.ui.relation.device;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.easemob.util.PathUtil;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.controller.device.DeviceObservable;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.dbmodel.Device;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.im.imutils.ContextMenu;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.relation.device.adapter.IMDeviceVoiceAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 与一台设备的语音消息：列出本地保存的收发语音（收到的由 device/amrInfo 取回），点击播放，
 * 按住按钮录音，松开后保存并以 device/uploadAppAmr 发给设备。
 */
public class IMDeviceVoiceActivity extends BaseMeActivity implements DeviceObservable.DeviceDataObserver {

    private static final String LTAG = IMDeviceVoiceActivity.class.getName();
    /**
     * Matched in onActivityResult to pick up the result of the long-press menu.
     */
    private static final int REQUEST_CODE_CONTEXT_MENU = 3;

    /** 正在播放语音的会话（设备 id），没有播放时为 null；由 VoicePlayClickListener 维护 */
    public String playMsgId;

    private String toChatUserId;
    private DeviceController mDeviceController;
    private IMDeviceVoiceAdapter adapter;
    private ListView listView;

    private MediaRecorder recorder;
    private File recordFile;
    private long recordStart;

    public static void startActivity(Context context, String toChatUserId) {
        context.startActivity(new Intent(context, IMDeviceVoiceActivity.class).putExtra("toChatUserId", toChatUserId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one used in startActivity.
        toChatUserId = getIntent().getStringExtra("toChatUserId");
        // 推送点开时不带设备，没有可显示的会话
        if (toChatUserId == null) {
            LogUtil.e(LTAG, "to chat user id is null");
            finish();
            return;
        }
        getLayoutInflater().inflate(R.layout.activity_device_voice, rlBody, true);
        Friend friend = mFriendController.getByFriendId(toChatUserId);
        // The title is the friend's remark. When the device is not in the local friend list, a
        // generic title is shown instead.
        tvTitle.setText(friend == null ? getString(R.string.device_voice_title) : FriendController.getFriendRemark(friend));

        mDeviceController = DeviceController.getInstance(getApplicationContext());
        listView = (ListView) findViewById(R.id.lv_voice);
        // The adapter lists the locally stored voice rows between this user and this device.
        adapter = new IMDeviceVoiceAdapter(this, mDeviceController, mUserPreference.getId(), toChatUserId);
        listView.setAdapter(adapter);
        adapter.refreshSelectLast();
        // Registered before amrInfo is called so the refresh after saving is not missed;
        // unregistered in onDestroy.
        mDeviceController.registerObserver(this);
        // 取回新的语音，保存后经 notifyAmrInfos 刷新列表
        mDeviceController.amrInfo(new WebCallback<List<Map<String, String>>>() {
            @Override
            public void onConnect(AsyncHttpResponse resp) {
            }

            @Override
            public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
            }

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, List<Map<String, String>> data) {
            }
        });

        findViewById(R.id.btn_record).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning true on down keeps the up and cancel events coming to this button.
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        ((Button) v).setText(R.string.device_voice_release);
                        return true;
                    case MotionEvent.ACTION_UP:
                    // A cancelled touch ends the recording like a release, so it is still measured
                    // and sent.
                    case MotionEvent.ACTION_CANCEL:
                        ((Button) v).setText(R.string.device_voice_hold);
                        stopRecord();
                        return true;
                }
                return false;
            }
        });
    }

    public ListView getListView() {
        return listView;
    }

    private void startRecord() {
        // The device id plus the current millis gives each recording its own file.
        recordFile = new File(PathUtil.getInstance().getVoicePath(), toChatUserId + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            // MediaRecorder requires this order: source, format, encoder, output file, prepare,
            // start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // Set only after start succeeds; the length is measured from here.
            recordStart = System.currentTimeMillis();
        } catch (Exception e) {
            LogUtil.e(LTAG, "start record error " + e);
            // On failure the recorder is released and nulled, so the matching stopRecord does
            // nothing.
            recorder.release();
            recorder = null;
            ToastUtil.showToast(this, getString(R.string.device_voice_record_fail));
        }
    }

    private void stopRecord() {
        // Null when starting failed.
        if (recorder == null) {
            return;
        }
        try {
            // stop() can throw when almost nothing was captured. The recorder is still released
            // below and the length check still runs.
            recorder.stop();
        } catch (Exception e) {
            LogUtil.e(LTAG, "stop record error " + e);
        }
        recorder.release();
        recorder = null;
        // Whole seconds, truncated: 1.9 s gives 1 and 0.8 s gives 0.
        int len = (int) ((System.currentTimeMillis() - recordStart) / 1000);
        // 不足 1 秒的录音丢弃
        if (len < 1 || !recordFile.exists()) {
            // A recording whose file is missing is dropped the same way.
            recordFile.delete();
            ToastUtil.showToast(this, getString(R.string.device_voice_too_short));
            return;
        }
        // The row is saved before the upload so it shows at once. isSendSuccess stays 0 until
        // DeviceController records the result.
        final Device device = new Device();
        device.setUserId(mUserPreference.getId());
        device.setSendId(toChatUserId);
        device.setTime(TimeUtil.formatTime(System.currentTimeMillis()));
        device.setLength(len);
        device.setIsSend(1);
        device.setIsMarkReceive(1);
        device.setType(0);
        device.setIsReadStatus(1);
        device.setIsSendSuccess(0);
        device.setFilePath(recordFile.getAbsolutePath());
        mDeviceController.insertDeviceEntityToDB(device);
        notifyDevice();
        HashMap<String, String> params = new HashMap<String, String>();
        // Obj carries the device id, and Len the length in whole seconds.
        params.put("Obj", toChatUserId);
        params.put("Len", String.valueOf(len));
        uploadAppAmr(device.getFilePath(), device, params);
    }

    /**
     * 上传语音；DeviceController 按结果改发送状态、保存并通知刷新
     */
    public void uploadAppAmr(String filePath, Device device, HashMap<String, String> params) {
        mDeviceController.uploadAppAmr(device, params, new File(filePath), new WebCallback<JSONObject>() {
            @Override
            public void onConnect(AsyncHttpResponse resp) {
            }

            @Override
            public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
            }

            @Override
            public void onCompleted(final Exception e, AsyncHttpResponse resp, final int ret, JSONObject data) {
                // A transport error and a non-zero ret both count as failure. Only a toast is
                // shown here, on the main thread, since the callback may arrive on another thread.
                if (e != null || ret != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(IMDeviceVoiceActivity.this, getString(R.string.device_voice_send_fail));
                        }
                    });
                }
            }
        });
    }

    /**
     * 重新读取列表并滚到最后一条
     */
    public void notifyDevice() {
        // Called from observer callbacks and from stopRecord; runOnUiThread lets any thread call
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.refresh();
                adapter.refreshSelectLast();
            }
        });
    }

    @Override
    public void notifyAmrInfos(List amrInfos) {
        notifyDevice();
    }

    @Override
    public void notifyBindStatus(int status) {
    }

    @Override
    public void notifyFamilyAdd(int status) {
    }

    @Override
    public void notifyFamilyChange() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 长按菜单的“删除”
        if (requestCode == REQUEST_CODE_CONTEXT_MENU && resultCode == ContextMenu.RESULT_CODE_DELETE) {
            // The position defaults to -1 when the menu returns none; a null item is skipped.
            Device device = adapter.getItem(data.getIntExtra("position", -1));
            if (device != null) {
                mDeviceController.deleteDeviceEntity(device);
                adapter.refresh();
            }
        }
    }

    @Override
    protected void onPreview() {
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate ended early without a device id.
        if (mDeviceController != null) {
            mDeviceController.unregisterObserver(this);
        }
        // A recording still running when the activity goes is released here.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }
}
