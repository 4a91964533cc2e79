/*
 * Shows and edits the settings of one bound device, held as a Friend: its avatar, name, tag, SIM
 * title, daily step goal, step reminder time and step switch, with remote shutdown and unbind
 * actions. onCreate finds the Friend in saved state or the launching intent, registers as device,
 * friend and image observer, then init binds the views, builds both picker wheels and loads the
 * current settings from the server. After that load, each picker choice or switch toggle calls
 * stepInfo, which sends goal, switch and time together. The avatar goes through camera or gallery,
 * then a crop activity, then a background upload. Request futures are gathered in simpleFutureList
 * and cancelled on back.
 */
package com.selratix.weijian.ui.relation.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selratix.weijian.App;
import com.selratix.weijian.R;
import com.selratix.weijian.common.BitmapUtil;
import com.selratix.weijian.file.FileHandler;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.controller.device.DeviceObservable;
import com.selratix.weijian.controller.friend.FriendDataObserver;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.image.ImageHelp;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.network.core.callback.LooperWebArrCallback;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.me.EditMeActivity;
import com.selratix.weijian.ui.me.menu.EditTagActivity;
import com.selratix.weijian.ui.me.menu.QRActivity;
import com.selratix.weijian.ui.relation.family.FamilyActivity;
import com.selratix.weijian.ui.view.CircularImage;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.ui.view.SlideSwitchView;
import com.selratix.weijian.ui.widget.RegionPopupWindow;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the step switch, its own observer for device and friend changes,
 * and the ImageHelp callback, so onDestroy must unregister it from the device and friend
 * controllers and destroy the ImageHelp.
 */
public class DevicesItemSettingActivity extends BaseMeActivity implements CompoundButton.OnCheckedChangeListener,
        DeviceObservable.DeviceDataObserver, FriendDataObserver, ImageHelp.ImageHelpCallback<CircularImage> {

    private static final String LTAG = DevicesItemSettingActivity.class.getName();

    /**
     * The device being edited. It comes from saved state or the intent, and notifyFriendRefresh
     * replaces it with the friend controller's copy.
     */
    private Friend friend;

    private SlideSwitchView slideSwitchView;

    private TextView tvWalkTag;
    private TextView tvTimeTag;
    private TextView tvTitleSim;

    private CircularImage ivDeviceAvatar;
    private TextView     tvDeviceName;
    private TextView     tvDeviceTag ;

    private RegionPopupWindow goalWheel;
    private RegionPopupWindow timeWheel;

    /**
     * Looked up only for an admin device (dtype 1 and pri "0"); otherwise it stays null, as do
     * ivDeviceAvatar, tvDeviceName and tvDeviceTag.
     */
    private View adminView;

    /**
     * Each request started here is added; entries are never removed, and cancelAllSimpleFuture
     * cancels them all when back is pressed.
     */
    private List<SimpleFuture> simpleFutureList = new ArrayList<>();

    /**
     * Progress dialog for the avatar upload, created lazily in clickSetImg; the crop result that
     * uses it can only arrive after clickSetImg has run.
     */
    private ProgressingDialog dialog = null;
    /**
     * Shutdown confirmation, built on first use and reused on later clicks.
     */
    AlertDialog builder = null;

    /**
     * Request codes let onActivityResult tell apart the camera, gallery and crop results of the
     * avatar chain.
     */
    private static final int REQCODE_CAMERA = 0X65;
    private static final int REQCODE_GALLARY = 0X66;
    private static final int REQCODE_CROP = 0X67;

    private DeviceController mDeviceController;
    private ImageController mImageController;
    /**
     * Stays true until the first settings response parses fully. While it is true, switch changes
     * only update isStepCheck and send nothing.
     */
    private boolean isInitSetting = true;

    /**
     * Step goal options as strings, "3000" to "15000" in steps of 1000, so 13 entries and index i
     * means 3000 + 1000 * i; for example "8000" sits at index 5. stepInfo parses the entry at the
     * wheel's index.
     */
    ArrayList<String> opList  = new ArrayList<>();

    /**
     * Hours "0" to "23"; minList holds one minutes list per hour, all 24 being the same "0" to
     * "59" list object.
     */
    ArrayList<String> hourList  = new ArrayList<>();
    ArrayList<ArrayList<String>> minList  = new ArrayList<>();

    /**
     * Unbind confirmation, built once and shown again on later clicks.
     */
    public AlertDialog builder2 = null;

    private ImageHelp<CircularImage> mImageHelp;

    /**
     * Relative path handed to FileHandler. The camera writes the photo there and the crop step
     * deletes it.
     */
    private static final String CAMERA_CACHE_PATH = "/cache/tempHead.png";

    /**
     * The double-brace Intent is an anonymous subclass that puts the friend under "friend", the
     * key onCreate reads as a Parcelable extra.
     */
    public static void startActivity(Context context, final Friend friend) {

        Intent intent = new Intent(context, DevicesItemSettingActivity.class) {
            {
                putExtra("friend", friend);
            }
        };
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved key is checked before the intent, so a recreated screen keeps the friend it
        // held, possibly a refreshed copy, rather than the one it was first launched with.
        if (savedInstanceState != null && savedInstanceState.containsKey("DevicesItemSettingActivity:friend")) {
            friend = (Friend) savedInstanceState.getParcelable("DevicesItemSettingActivity:friend");
        }
        if (friend == null) {
            friend = getIntent().getParcelableExtra("friend");
        }

        // Without a friend the screen closes before any setup.
        if (friend == null) {
            finish();
            return;
        }
        // Both observer registrations must pair with the unregisters in onDestroy;
        // mFriendController comes from the base activity.
        mDeviceController = DeviceController.getInstance(getApplicationContext());
        mImageController = ImageController.getInstance(getApplicationContext());
        mDeviceController.registerObserver(this);
        mFriendController.registerObserver(this);
        mImageHelp = new ImageHelp<>();
        mImageHelp.init(this, this);
        // Inflates into the base activity's rlBody and attaches the result. It must come before
        // init, which finds its views with findViewById.
        View root = getLayoutInflater().inflate(R.layout.activity_devices_item_setting, rlBody, true);
        init(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Avatar flow: camera or gallery result leads to go2CropImage, and the crop result is
        // rounded and uploaded. A result other than RESULT_OK stops the chain at that step.
        super.onActivityResult(requestCode, resultCode, data);
        File newFile;
        switch (requestCode) {
            case REQCODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    newFile = null;
                    if (FileHandler.getInstance().isExsit(CAMERA_CACHE_PATH)) {
                        // Camera photos are cropped to 200 px; gallery images at the other branch
                        // are cropped to 300 px.
                        newFile = FileHandler.getInstance().getFile(CAMERA_CACHE_PATH);
                    }
                    // When the camera file is missing, newFile stays null and nothing is cropped.
                    if (newFile != null)
                        go2CropImage(Uri.fromFile(newFile), REQCODE_CROP, 200);
                }
                break;
            case REQCODE_GALLARY:
                if (resultCode == RESULT_OK) {
                    // FileHandler.getPath turns the gallery's content Uri into a file path, so the
                    // crop activity is given a file Uri, just as for the camera.
                    newFile = new File(FileHandler.getPath(this, data.getData()));
                    if (newFile.exists()) {
                        go2CropImage(Uri.fromFile(newFile), REQCODE_CROP, 300);
                    }
                }
                break;
            case REQCODE_CROP:
                if (resultCode == RESULT_OK) {
                    // The cropped bitmap comes back in the "data" extra because go2CropImage asks
                    // for return-data.
                    final Bitmap bmap = data.getParcelableExtra("data");
                    // The camera cache file is deleted on every successful crop, whichever source
                    // the image came from.
                    FileHandler.getInstance().delete(CAMERA_CACHE_PATH);
                    if (bmap == null)
                        break;
                            // Rounding and PNG compression run on a new thread; the progress
                            // dialog is shown through runOnUiThread because dialogs must be
                            // touched on the UI thread.
                            new Thread() {
                                public void run() {
                                    Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmap);
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    roundBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                    final byte[] bmapByte = bos.toByteArray();

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.show();
                                        }
                                    });

                                    // Uploads the rounded PNG bytes. On ret 0 the same bytes are
                                    // decoded and shown, so the avatar shows what was sent without
                                    // another fetch.
                                    mDeviceController.setDeviceImg(friend.getFriendId(), bmapByte, new WebCallback<JSONObject>() {
                                        @Override
                                        public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {}

                                        @Override
                                        public void onConnect(AsyncHttpResponse resp) {}

                                        @Override
                                        public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
                                            // On an exception no toast appears, but the dismiss
                                            // below still runs.
                                            if (e == null) {
                                                if (ret == 0) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Bitmap bmap;
                                                            bmap = bmapByte != null ? BitmapFactory.decodeByteArray(bmapByte, 0, bmapByte.length) : BitmapFactory.decodeResource(getResources(), R.drawable.icon_default_head);
                                                            ivDeviceAvatar.setImageBitmap(bmap);
                                                            ToastUtil.showToast(DevicesItemSettingActivity.this, getString(R.string.avatar_upload_success));
                                                        }
                                                    });
                                                } else {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtil.showToast(DevicesItemSettingActivity.this, getString(R.string.avatar_uoload_failed));
                                                            LogUtil.d(LTAG, getString(R.string.avatar_uoload_failed));
                                                        }
                                                    });
                                                }
                                            }
                                            // Runs after every completion, whether success, server
                                            // error or exception, so the progress dialog never
                                            // stays open.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    });
                                }
                            }.start();

                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDeviceController != null)
            mDeviceController.unregisterObserver(this);
        if (mFriendController != null)
            mFriendController.unregisterObserver(this);
        if (mImageHelp != null)
            mImageHelp.destroy();
    }

    /**
     * Chooses the layout mode from dtype 1 together with pri "0". Only then is the SIM title
     * clickable, the admin panel shown and the avatar, name and tag views bound and filled.
     * Otherwise the title uses the second format and those fields stay null.
     */
    private void init(View root) {
        tvTitle.setText("硬件设置");
        tvTitleSim = (TextView) findViewById(R.id.tv_title);
        if (friend.getDtype() == 1 && friend.getPri().equals("0")) {
            tvTitleSim.setText(Html.fromHtml(getString(R.string.devices_setting_title, friend.getSim())));
            tvTitleSim.setOnClickListener(this);

            adminView = findViewById(R.id.view_device_admin_params);
            adminView.setVisibility(View.VISIBLE);
            ivDeviceAvatar = (CircularImage) findViewById(R.id.iv_device_avatar);
            tvDeviceName = (TextView) findViewById(R.id.tv_device_name);
            tvDeviceTag = (TextView) findViewById(R.id.tv_device_tag);

            tvDeviceName.setText(friend.getName());
            tvDeviceTag.setText(friend.getTag());

            String dimgid = friend.getImgId();
            // Null, empty and the literal text "null" all count as no image, and the profile
            // background is shown instead.
            if(dimgid!=null && !dimgid.isEmpty() && !dimgid.equals("null")) {
                // A cache hit is decoded at once. A miss asks ImageHelp to fetch it, keyed by the
                // view's toString, and the bytes arrive later in onCallback.
                byte[] imgByte = mImageController.getImage(dimgid);
                if(imgByte == null) {
                    mImageHelp.attach(dimgid, ivDeviceAvatar.toString(), ivDeviceAvatar);
                }else{
                    ivDeviceAvatar.setImageBitmap(BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length));
                }
            }else{
                ivDeviceAvatar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_img_profile_bg));
            }
        } else {
            tvTitleSim.setText(getString(R.string.devices_setting_title2, friend.getSim()));
        }

        tvWalkTag = (TextView) findViewById(R.id.tv_walk_tag);
        tvTimeTag = (TextView) findViewById(R.id.tv_time_tag);
        slideSwitchView = (SlideSwitchView) findViewById(R.id.slideSwitch);
        slideSwitchView.setOnCheckedChangeListener(this);

        // Both wheels are built before initSetting because its response handler reads opList and
        // moves goalWheel.
        initGoalWheel(0);

        initTimeWheel(0);

        initSetting();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putParcelable("DevicesItemSettingActivity:friend", friend);
    }

    @Override
    protected void onPreview() {}

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_title:
                // Tapping the SIM title, which is only clickable for an admin device, opens the
                // SIM editor for this friend.
                EditTagActivity.startActivity(this, EditTagActivity.TYPE.SIM, friend);
                break;
        }
    }

    public void clickQrCode(View v) {
        QRActivity.startActivity(this, friend.getFriendId());
    }

    public void clickFamily(View v) {
        FamilyActivity.startActivity(this, friend);
    }

    /**
     * After confirmation it sends a shutdown request and tracks its future. The toast appears only
     * when the request completes with no exception and ret 0.
     */
    public void clickRemoteShutdown(View v) {
        if(builder == null){
        builder= new AlertDialog.Builder(this)
                .setMessage("是否关闭远程手表")
                .setPositiveButton("关闭手表",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                SimpleFuture shutDownSimpleFuture = mDeviceController.shutDown(DevicesItemSettingActivity.this.friend.getFriendId(), new WebCallback<JSONObject>() {
                                    @Override
                                    public void onConnect(AsyncHttpResponse resp) {
                                    }

                                    @Override
                                    public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
                                    }

                                    @Override
                                    public void onCompleted(Exception e, AsyncHttpResponse resp,
                                                            int ret, JSONObject data) {
                                        if (e == null) {
                                            if (ret == 0)
                                            {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtil.showToast(DevicesItemSettingActivity.this, "请求发送成功");
                                                    }
                                                });
                                            }
                                        }
                                        // The dialog here is the click listener's DialogInterface
                                        // parameter, not the progress field, so this dismisses the
                                        // confirmation on every completion.
                                        dialog.dismiss();
                                    }
                                });
                                simpleFutureList.add(shutDownSimpleFuture);
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                .create();
        }
        builder.show();

    }

    private void initSetting() {
        // Fetches current settings. This handler sets views directly in onMainCompleted, unlike
        // the WebCallback handlers here, which post to runOnUiThread.
        SimpleFuture settingSimpleFuture = mDeviceController.setting(friend.getFriendId(), new LooperWebArrCallback<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
                if (e == null) {
                    if (ret == 0) {
                        try {
                            if (DevicesItemSettingActivity.this.friend.getDtype() == 1 && DevicesItemSettingActivity.this.friend.getPri().equals("0")) {
                                // Expects the keys SIM, StepTime, StepGoal and StepSwitch. A
                                // missing one throws JSONException before isInitSetting is
                                // cleared, so switch toggles keep sending nothing until a later
                                // load succeeds.
                                DevicesItemSettingActivity.this.tvTitleSim.setText(Html.fromHtml(getString(R.string.devices_setting_title, data.getString("SIM"))));
                                DevicesItemSettingActivity.this.tvTitleSim.setOnClickListener(DevicesItemSettingActivity.this);
                            } else {
                                DevicesItemSettingActivity.this.tvTitleSim.setText(getString(R.string.devices_setting_title2, data.getString("SIM")));
                            }
                            DevicesItemSettingActivity.this.tvTimeTag.setText(data.getString("StepTime"));
                            // The goal label and the goal wheel both take the server value, which
                            // stepInfo reads back from the wheel. A goal that is not an option
                            // puts the wheel on its first one, 3000.
                            DevicesItemSettingActivity.this.tvWalkTag.setText(getString(R.string.devices_setting_walk_tag, data.getInt("StepGoal")));
                            goalWheel.setSelectOptions(Math.max(0, opList.indexOf(String.valueOf(data.getInt("StepGoal")))));
                            // StepSwitch 1 turns the switch on and any other value turns it off.
                            // If the switch reports this change, isInitSetting is still true, so
                            // the loaded value is not sent back.
                            DevicesItemSettingActivity.this.slideSwitchView.setChecked(data.getInt("StepSwitch") != 1 ? false : true);
                            isInitSetting = false;
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                // Passed to the app's ref watcher after every completion, successful or not.
                App.getRefWatcher(DevicesItemSettingActivity.this).watch(this);
            }

        });
        simpleFutureList.add(settingSimpleFuture);
    }

    /**
     * Each call appends another 13 entries to opList, so it is called only once, from init. Index
     * 0 selects 3000.
     */
    private void initGoalWheel(int index) {
        goalWheel = new RegionPopupWindow(this, "设置步行目标");
        goalWheel.setInputMethodMode(RegionPopupWindow.INPUT_METHOD_NEEDED);
        goalWheel.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 选项选择器
        for (int i = 3000; i <= 15000; i = i + 1000) {
            opList.add("" + i);
        }
        goalWheel.setPicker(opList);
        goalWheel.setSelectOptions(index);
        goalWheel
                .setOnoptionsSelectListener(new RegionPopupWindow.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2,
                                                int options3) {
                        // The label shows the chosen option, and stepInfo then reads the same
                        // index back from the wheel.
                        DevicesItemSettingActivity.this.tvWalkTag.setText(getString(R.string.devices_setting_walk_tag, opList.get(options1)));
                        stepInfo();
                    }
                });
    }

    /**
     * Two-level picker: hour, then minute, with ":" as the label. Index 0 starts it at hour 0.
     */
    private void initTimeWheel(int index) {
        timeWheel = new RegionPopupWindow(this, "设置步行目标");
        timeWheel.setInputMethodMode(RegionPopupWindow.INPUT_METHOD_NEEDED);
        timeWheel.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ArrayList<String> tempList = new ArrayList<>();
        for (int i = 0; i <= 59; i++) {
            tempList.add("" + i);
        }

        for (int i = 0; i <= 23; i++) {
            hourList.add("" + i);
            minList.add(tempList);
        }

        timeWheel.setPicker(hourList, minList, false);
        timeWheel.setLabels(":");
        timeWheel.setSelectOptions(index);

        timeWheel.setOnoptionsSelectListener(new RegionPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2,
                                        int options3) {

                // Pads both parts to two digits: hour 7 and minute 5 give "07:05". This label text
                // is the time stepInfo sends.
                DecimalFormat df = new DecimalFormat("00");
                long h = options1;
                long m = option2;
                DevicesItemSettingActivity.this.tvTimeTag.setText(df.format(h)+":"+df.format(m));
                stepInfo();
            }
        });
    }

    /**
     * Toggles the time picker at the bottom of the window.
     */
    public void clickTimeRemind(View v) {
        if(timeWheel.isShowing()){
            timeWheel.dismiss();
        }else {
                timeWheel.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Same toggle for the goal picker.
     */
    public void clickTarget(View v) {
        if(goalWheel.isShowing()){
            goalWheel.dismiss();
        }else {
            goalWheel.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * On success it toasts, opens DevicesItemActivity and finishes this screen. ret -1 shows the
     * server's "err" header, URL-decoded as UTF-8. Any other failure shows nothing.
     */
    public void clickUnbind(View v) {
        if(builder2 == null)
        builder2 = new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage(R.string.device_unbind_msg)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                                mDeviceController.unbind(friend.getFriendId(), new WebCallback<JSONObject>() {
                                    @Override
                                    public void onConnect(AsyncHttpResponse resp) {

                                    }

                                    @Override
                                    public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

                                    }

                                    @Override
                                    public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
                                        if (e == null && ret == 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.showToast(DevicesItemSettingActivity.this, getString(R.string.device_setting_unbind_success));
                                                }
                                            });
                                            // Started and finished from the callback itself; only
                                            // the toast goes through runOnUiThread.
                                            startActivity(new Intent(DevicesItemSettingActivity.this, DevicesItemActivity.class));
                                            DevicesItemSettingActivity.this.finish();
                                        }else if(ret == -1) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        ToastUtil.showToast(DevicesItemSettingActivity.this, URLDecoder.decode(resp.headers().get("err"), "UTF-8"));
                                                    } catch (UnsupportedEncodingException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        })
                .create();
        builder2.show();
    }

    /**
     * Offers camera, gallery or cancel. The progress dialog is created here so it exists before
     * any crop result reaches onActivityResult.
     */
    public void clickSetImg(View v) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.device_set_img_str))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        go2Camera(REQCODE_CAMERA);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("从相册中选取", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        go2Gallary(REQCODE_GALLARY);
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .create().show();
        if (null == dialog) {
            dialog = new ProgressingDialog(this);
        }
    }

    public void clickName(View v) {
        EditMeActivity.startActivity(this, EditMeActivity.EDITTYPE.EDITTYPE_DNAME, friend);
    }

    public void clickTag(View v) {
        EditMeActivity.startActivity(this, EditMeActivity.EDITTYPE.EDITTYPE_DTAG, friend);

    }

    /**
     * Cancels every tracked future, including ones already finished, and leaves the list as it is.
     */
    private void cancelAllSimpleFuture() {
        if (simpleFutureList.size() > 0) {
            for (SimpleFuture simpleFuture : simpleFutureList) {
                simpleFuture.cancel();
            }
        }
    }

    /**
     * Creates the cache file and its folders first so the camera has a file Uri to write to. If
     * creation fails, the error is printed and the camera still starts.
     */
    private void go2Camera(int requestCode) {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = FileHandler.getInstance().getFile(CAMERA_CACHE_PATH);
        if(!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intentFromCapture, requestCode);
    }

    /**
     * Any image type may be picked; the returned Uri is resolved to a path in onActivityResult.
     */
    private void go2Gallary(int requestCode) {
        Intent intentFromGallery = new Intent();
        intentFromGallery.setType("image/*"); // 设置文件类型
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intentFromGallery, requestCode);
    }

    /**
     * Asks for a square 1:1 crop of cropSize by cropSize pixels with the bitmap returned in the
     * result intent; the crop result is handled under REQCODE_CROP.
     */
    private void go2CropImage(Uri uri, int requestCode, int cropSize) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", cropSize);
        intent.putExtra("outputY", cropSize);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Switch state sent by stepInfo as 1 or 0; true until the switch first reports.
     */
    private boolean isStepCheck = true;
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isStepCheck = isChecked;
        if (!isInitSetting)
            stepInfo();
    }

    /**
     * Sends all three step settings at once, whichever one changed: goal wheel index 5 sends 8000,
     * isStepCheck true sends 1, and the time is the label text such as "07:05". The response is
     * ignored.
     */
    private void stepInfo() {
        SimpleFuture stepInfoSimpleFuture = mDeviceController.stepInfo(friend.getFriendId(),
                Integer.parseInt(opList.get(goalWheel.getOptionsSelect()[0])), isStepCheck ? 1 : 0, tvTimeTag.getText().toString(), new WebCallback<JSONObject>() {
                    @Override
                    public void onConnect(AsyncHttpResponse resp) {}

                    @Override
                    public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
                    }

                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {}
                });
        simpleFutureList.add(stepInfoSimpleFuture);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cancels pending requests before the default back handling runs; the key event is still
        // passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelAllSimpleFuture();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void notifyFamilyChange() {
        // A family change reloads the settings from the server through initSetting.
        initSetting();
    }

    @Override
    public void notifyFamilyAdd(int status) {
    }

    @Override
    public void notifyBindStatus(int status) {
    }

    @Override
    public void notifyAmrInfos(List amrInfoList) {
    }

    /**
     * Swaps in the friend controller's copy and redraws on the UI thread. If the lookup returns
     * null, friend becomes null and nothing is redrawn.
     */
    @Override
    public void notifyFriendRefresh() {
         runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(friend!=null){
                    friend = mFriendController.getByFriendId(friend.getFriendId());
                }
                 if(friend != null) {
                     if (friend.getDtype() == 1 && friend.getPri().equals("0")) {
                         tvTitleSim.setText(Html.fromHtml(getString(R.string.devices_setting_title, friend.getSim())));
                         tvTitleSim.setOnClickListener(DevicesItemSettingActivity.this);
                         // A device that was not admin at start has no name and tag views.
                         if (tvDeviceName != null) {
                             tvDeviceName.setText(friend.getName());
                             tvDeviceTag.setText(friend.getTag());
                         }
                     } else {
                         // A device that is no longer admin loses the title click handler and, if
                         // shown, the admin panel.
                         tvTitleSim.setText(getString(R.string.devices_setting_title2, friend.getSim()));
                         tvTitleSim.setOnClickListener(null);
                         if (adminView != null && adminView.getVisibility() == View.VISIBLE) {
                             adminView.setVisibility(View.GONE);
                         }
                     }
                 }
            }
        });

    }

    @Override
    public void notifyDevice() {
    }

    /**
     * ImageHelp result for the avatar fetch: bytes are read again from the image cache by imgid.
     * If they are missing, the default head is shown; an empty imgid leaves the view unchanged.
     */
    @Override
    public void onCallback(final ArrayList<String> onlyStrs, final ArrayList<CircularImage> cookies, final String imgid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(imgid)) {
                    byte[] bs = mImageController.getImage(imgid);
                    if (ivDeviceAvatar != null)
                        ivDeviceAvatar.setImageBitmap(bs != null ? BitmapFactory.decodeByteArray(bs, 0, bs.length) : BitmapFactory.decodeResource(getResources(), R.drawable.icon_default_head));
                }
            }
        });
    }
}
