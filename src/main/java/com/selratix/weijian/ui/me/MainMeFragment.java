/*
 * Shows the user's profile page: name, sign, ID, avatar, background image, account-binding icons
 * and live weather in a pull-to-zoom scroll view, with taps routed to other screens. onViewCreated
 * wires the singletons and builds the views. onActivityCreated then fills them from UserPreference
 * and cached images, while ImageHelp fetches missing images and delivers them to onCallback.
 * Changing avatar or background chains activity results: camera or gallery, a square crop, then a
 * worker thread that PNG-encodes and uploads the bytes through ImageController. A
 * UserDataObserver, registered in onViewCreated and removed in onDestroyView, refreshes the header
 * when user data, login or bindings change.
 */
package com.selratix.weijian.ui.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.selratix.weijian.R;
import com.selratix.weijian.common.BitmapUtil;
import com.selratix.weijian.common.DeviceUtil;
import com.selratix.weijian.file.FileHandler;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.image.ImageHelp;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.controller.user.UserDataObserver;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.common.BaseFragment;
import com.selratix.weijian.ui.discovery.ExplorationActivity;
import com.selratix.weijian.ui.im.IMFriendActivity;
import com.selratix.weijian.ui.map.track.TrackActivity;
import com.selratix.weijian.ui.me.account.AccountBindActivity;
import com.selratix.weijian.ui.me.collect.PositionCollectActivity;
import com.selratix.weijian.ui.me.fence.ActivitySafeRegion;
import com.selratix.weijian.ui.me.footprint.FootPrintActivity;
import com.selratix.weijian.ui.me.menu.QRActivity;
import com.selratix.weijian.ui.me.setting.ActivityAbout;
import com.selratix.weijian.ui.me.setting.MainSettingActivity;
import com.selratix.weijian.ui.me.share.ShareLocationActivity;
import com.selratix.weijian.ui.me.weather.WeatherActivity;
import com.selratix.weijian.ui.view.CircularImage;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.ui.widget.BlueAlertDialogBuilder;
import com.selratix.weijian.ui.widget.BlueListDialogBuilder;
import com.selratix.weijian.ui.widget.PullToZoomScrollViewEx;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as its own click listener for every menu row and edit-dialog control, as the ImageHelp
 * callback for avatar and background downloads, and as the AMap weather search listener.
 */
public class MainMeFragment extends BaseFragment<MainActivity> implements View.OnClickListener, ImageHelp.ImageHelpCallback<ImageView>,
        WeatherSearch.OnWeatherSearchListener {
    private static final String LTAG = MainMeFragment.class.getName();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me_main, container, false);
    }

    private ImageView ivAvatar; //头像视图
    private ImageHelp<ImageView> mImageHelp; //图片获取帮助

    private ImageController mImageController; //图片操作控制类
    private UserPreference mUserPreference; //用户本地数据
    private UserController mUserController; //用户信息更改相关接口

    private void initController() {
        // The controller singletons are fetched with the application context; ImageHelp alone is
        // initialised with the activity, and with this fragment as its callback target.
        Context c = mActivity.getApplication();
        mUserPreference = UserPreference.getInstance(c);
        mUserController = UserController.getInstance(c);
        mImageController = ImageController.getInstance(c);
        // Paired with the unregister in onDestroyView, so each view lifetime adds and removes the
        // same observer.
        mUserController.registerObserver(mUserDataObserver);
        mImageHelp = new ImageHelp<>();
        mImageHelp.init(mActivity, this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the controllers must exist before initZoomView reads the background id
        // and init reads the name, and init looks views up in mScrollViewEx, which initZoomView
        // assigns.
        initController();
        initZoomView(view);
        init(savedInstanceState, view);
        searchLiveWeather();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mScreenWidth = displayMetrics.widthPixels;
        // The header height is 9/15 of the screen width, a 5:3 box; on a 1080 px wide screen that
        // is 1080 / 15 = 72, times 9 = 648 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (9.0F * (mScreenWidth / 15.0F)));
        mScrollViewEx.setHeaderLayoutParams(layoutParams);
    }

    private WeatherSearchQuery mQuery;
    private WeatherSearch mWeatherSearch;

    //查询城市实时天气
    private void searchLiveWeather() {
        //当前区域的天气
        mQuery = new WeatherSearchQuery(mUserPreference.getLocCity(), WeatherSearchQuery.WEATHER_TYPE_LIVE);//检索参数为城市和天气类型，实时天气为1、天气预报为2
        // The query uses the city stored in UserPreference; the search runs asynchronously and
        // reports back to onWeatherLiveSearched on this fragment.
        mWeatherSearch = new WeatherSearch(mActivity);
        mWeatherSearch.setOnWeatherSearchListener(this);
        mWeatherSearch.setQuery(mQuery);
        mWeatherSearch.searchWeatherAsyn(); //异步搜索
    }

    /**
     * Decoded once in init from icon_default_head and reused whenever no avatar id is set or a
     * fetched avatar id still has no cached bytes.
     */
    private Bitmap defaultHeadBitmap;

    private TextView  tvNickname; //用户名(不能编辑)
    private TextView  tvSign; //个性签名
    private ImageView ivSim;
    private ImageView ivQQ;
    private ImageView ivWx;

    private TextView  tvCity;
    private TextView  tvTemp;
    private TextView  tvWeaclass; //天气情况
    private TextView  tvWindy;
    private TextView  tvHotCold;
    /**
     * Holds the last successful live weather result that filled the weather row.
     */
    private LocalWeatherLive weatherLive;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated, so the views and the nickName and sign strings set in init are
        // already in place here.
        super.onActivityCreated(savedInstanceState);
        LogUtil.d(LTAG,"me fragment onactivity create");
        tvNickname.setText(nickName);
        tvSign.setText(sign);
        String imgId = mUserPreference.getImgId();
        // The literal string "null" is treated like a missing id, the same rule initZoomView
        // applies to the background id.
        if (imgId == null || imgId.isEmpty() || imgId.equals("null")){//默认图片
            ivAvatar.setImageBitmap(defaultHeadBitmap);
        }
        else{
            // Cached bytes are decoded at once and kept in avatarBitmap; with no cached bytes,
            // ImageHelp fetches the image and onCallback later decodes it and sets both avatar
            // views.
            byte[] imgByte = mImageController.getImage(imgId);
            if (imgByte == null) {
                mImageHelp.attach(imgId, ivAvatar.toString(), ivAvatar);
            } else {
                avatarBitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                ivAvatar.setImageBitmap(avatarBitmap);
            }
        }

        // ckAccountBind needs ivSim, ivQQ and ivWx from init, and the edit dialog built here must
        // exist before the avatar or settings row can open it in onClick.
        ckAccountBind();
        initEditMeDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Serves as the Umeng page name and as the saved-state key prefix, so init reading GUIDE_FTAG
     * + ":nickName" matches the literal "MainMeFragment:nickName" written in onSaveInstanceState.
     */
    private static final String GUIDE_FTAG = "MainMeFragment";
    /**
     * Path inside FileHandler's storage where go2Camera asks the camera to write; both camera
     * branches read it back and both crop branches delete it.
     */
    private static final String CAMERA_CACHE_PATH = "/cache/tempHead.png";
    /**
     * Request codes are the sum of one action code and one target code, giving six distinct
     * values: camera, gallery and crop plus avatar are 0x65 + 0x72 = 215, 216 and 217; plus
     * background they are 0x65 + 0xA5 = 266, 267 and 268.
     */
    private static final int REQCODE_CAMERA = 0x65;
    private static final int REQCODE_GALLARY = 0x66;
    private static final int REQCODE_CROP = 0x67;
    private static final int REQCODE_AVATAR = 0x72;
    private static final int REQCODE_BACKGROUND = 0xA5;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the two display strings survive recreation; init prefers them over UserPreference
        // whenever the saved bundle holds the nickName key.
        outState.putString("MainMeFragment:nickName", nickName);
        outState.putString("MainMeFragment:sign", sign);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Camera result for the avatar: the photo lands in the cache file passed as
            // EXTRA_OUTPUT, so the result intent's data is not read in this branch.
            case REQCODE_CAMERA + REQCODE_AVATAR://设置个人信息
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        File file = null;
                        if (FileHandler.getInstance().isExsit(CAMERA_CACHE_PATH))
                            file = FileHandler.getInstance().getFile(CAMERA_CACHE_PATH);
                        // The avatar crop is a 200 × 200 square; a missing camera file crops nothing.
                        if (file != null)
                            go2CropImage(Uri.fromFile(file), REQCODE_CROP + REQCODE_AVATAR, 200);
                        break;

                }
                break;
            case REQCODE_GALLARY + REQCODE_AVATAR:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The gallery returns a content URI in data; getFilePathLocal turns it
                        // into a file path, and a null path or a missing file ends the flow
                        // without cropping.
                        String path = this.getFilePathLocal(data.getData());
                        File file = path == null ? null : new File(path);
                        if (file != null && file.exists())
                            go2CropImage(Uri.fromFile(file), REQCODE_CROP + REQCODE_AVATAR, 200);
                        break;
                }
                break;
            case REQCODE_CROP + REQCODE_AVATAR:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The crop screen was asked for return-data, so the cropped bitmap is
                        // expected in the "data" extra rather than in a file.
                        final Bitmap bmap = data.getParcelableExtra("data");
                        // The camera cache file is deleted once any avatar crop returns, whether
                        // the cropped picture came from the camera or the gallery.
                        FileHandler.getInstance().delete(CAMERA_CACHE_PATH);
                        if (bmap == null)
                            break;
                        // On a worker thread the crop is rounded with BitmapUtil.toRoundBitmap and
                        // encoded as PNG, where the quality 100 has no effect because PNG is
                        // lossless. The progress dialog is then shown through showDialog, which
                        // posts to the UI thread, and the bytes are uploaded with
                        // ImageController.setImg.
                        new Thread() {//耗时比较长，放到子线程中处理
                            @Override
                            public void run() {
                                Bitmap bitmap = BitmapUtil.toRoundBitmap(bmap);
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                byte[] bmapByte = out.toByteArray();
                                showDialog(dialogPutAvatar, true); //显示正在上传的提示框
                                mImageController.setImg(bmapByte, new WebCallback<JSONObject>() {//上传头像
                                    @Override
                                    public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

                                    }

                                    @Override
                                    public void onConnect(AsyncHttpResponse resp) {

                                    }

                                    @Override
                                    public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
                                        // A transport error (non-null e) skips both toasts; ret 0
                                        // is the only success code checked here, and any other ret
                                        // shows the failure toast.
                                        if (e == null) { //没有错误
                                            if (ret == 0) {//请求成功
                                                mActivity.runOnUiThread(new Runnable() {//更改ui需要在主线程中进行，否则报异常
                                                    @Override
                                                    public void run() {
                                                        ToastUtil.showToast(mActivity, getString(R.string.avatar_upload_success));
                                                    }
                                                });

                                            } else {
                                                mActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtil.showToast(mActivity, getString(R.string.avatar_uoload_failed));
                                                        LogUtil.d(LTAG, getString(R.string.avatar_uoload_failed));
                                                    }
                                                });

                                            }
                                        }
                                        // Runs for every outcome, so the progress dialog and the
                                        // edit dialog both close after each upload attempt.
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialogPutAvatar.dismiss();
                                                dialogEditView.dismiss();
                                            }
                                        });
                                    }
                                });
                            }
                        }.start();

                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
            // The background branches mirror the avatar ones with the background request codes;
            // the default case placed before them does not affect which case matches.
            case REQCODE_CAMERA + REQCODE_BACKGROUND://设置背景图
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        File file = null;
                        if (FileHandler.getInstance().isExsit(CAMERA_CACHE_PATH))
                            file = FileHandler.getInstance().getFile(CAMERA_CACHE_PATH);

                        // The background crop is a 300 × 300 square, compared with 200 for the
                        // avatar. A missing camera file crops nothing.
                        if (file != null)
                            go2CropImage(Uri.fromFile(file), REQCODE_CROP + REQCODE_BACKGROUND, 300);
                        break;

                }
                break;
            case REQCODE_GALLARY + REQCODE_BACKGROUND:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        String path = this.getFilePathLocal(data.getData());
                        File file = path == null ? null : new File(path);
                        if (file != null && file.exists())
                            go2CropImage(Uri.fromFile(file), REQCODE_CROP + REQCODE_BACKGROUND, 300);
                        break;
                }
                break;
            case REQCODE_CROP + REQCODE_BACKGROUND:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        final Bitmap bmap = (Bitmap) data.getParcelableExtra("data");
                        FileHandler.getInstance().delete(CAMERA_CACHE_PATH);
                        if (bmap == null)
                            break;
                        // Unlike the avatar path, the background bitmap is encoded without
                        // rounding and is sent through setBgImg instead of setImg.
                        new Thread(new Runnable() {//耗时较长，需要放到子线程中处理
                            @Override
                            public void run() {
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                bmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                byte[] bmapByte = out.toByteArray();
                                showDialog(dialogPutAvatar, true);//显示上传中
                                mImageController.setBgImg(bmapByte, new WebCallback<JSONObject>() {//调用接口
                                    @Override
                                    public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

                                    }

                                    @Override
                                    public void onConnect(AsyncHttpResponse resp) {

                                    }

                                    @Override
                                    public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
                                        if (e == null) {
                                            if (ret == 0) {
                                                mActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtil.showToast(mActivity, "背景图上传成功");
                                                    }
                                                });

                                            } else {
                                                mActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtil.showToast(mActivity, "背景图上传失败，请稍后试试");
                                                        LogUtil.d(LTAG, "背景图上传失败");
                                                    }
                                                });

                                            }
                                        }
                                        // Only the progress dialog closes here, because the edit
                                        // dialog plays no part in changing the background.
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialogPutAvatar.dismiss();
                                            }
                                        });
                                    }
                                });
                            }
                        }).start();

                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Shared by avatar and background uploads; whichever of initAvatarDialog or
     * initBackgroundDialog runs first creates it.
     */
    private ProgressingDialog dialogPutAvatar = null; //上传图片时的提示框
    private String nickName = "";
    private String sign = "";

    private PullToZoomScrollViewEx mScrollViewEx;

    @Override
    public void onResume() {
        super.onResume();
        // Reports the page to Umeng analytics under GUIDE_FTAG each time the fragment resumes; the
        // matching page end is sent in onDestroy.
        MobclickAgent.onPageStart(GUIDE_FTAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MobclickAgent.onPageEnd(GUIDE_FTAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes what initController set up, the ImageHelp init and the observer registration, so
        // their callbacks no longer reach this view.
        mImageHelp.destroy();
        mUserController.unRegisterObserver(mUserDataObserver);
    }

    /**
     * 设置下拉页面
     */
    private void init(Bundle savedInstanceState, View view) {
        // Loads the display strings, looks up header views, shows or fetches the user ID and hooks
        // up every menu click target to this fragment.
        defaultHeadBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_default_head);
        // Saved strings win over preferences; without them the sign is the user_sign format around
        // the stored tag, or around app_sign when no tag is stored.
        if (savedInstanceState != null && savedInstanceState.containsKey(GUIDE_FTAG + ":nickName")) {
            nickName = savedInstanceState.getString(GUIDE_FTAG + ":nickName");
            sign = savedInstanceState.getString(GUIDE_FTAG + ":sign");
        } else {
            nickName = mUserPreference.getName();
            sign = getString(R.string.user_sign, mUserPreference.getTag() != null ? mUserPreference.getTag() : getString(R.string.app_sign));
        }

        // Header and content views are looked up through the scroll view's pull root view, which
        // holds the layouts initZoomView handed to it.
        final ScrollView rootView = mScrollViewEx.getPullRootView();

        rootView.findViewById(R.id.ib_qr_code).setOnClickListener(this);

        ivAvatar = (ImageView) rootView.findViewById(R.id.iv_me_avatar);

        tvNickname = (TextView) rootView.findViewById(R.id.tv_nickname);
        tvSign = (TextView) rootView.findViewById(R.id.tv_person_sign);

        tvCity = (TextView) rootView.findViewById(R.id.tv_city);
        tvTemp = (TextView) rootView.findViewById(R.id.tv_temp);
        tvWeaclass = (TextView) rootView.findViewById(R.id.tv_weaclass);
        tvWindy = (TextView) rootView.findViewById(R.id.tv_windy);
        tvHotCold = (TextView) rootView.findViewById(R.id.tv_hotcold);

        String userWID = mUserPreference.getWId();
        // Without a stored ID the profile is requested by user ID; on success the callback shows
        // the ID, fills the edit dialog's name and sign, and stores WID, Tag and Name in
        // UserPreference.
        if (TextUtils.isEmpty(userWID))
            FriendController.getInstance(getActivity().getApplicationContext()).data(mUserPreference.getId(), new WebCallback<JSONObject>() {
                @Override
                public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {

                }

                @Override
                public void onConnect(AsyncHttpResponse resp) {

                }

                @Override
                public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
                    if (e == null && ret == 0 && data != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any exception, such as a missing JSON key, is caught and
                                // dropped, which leaves every update after the failing statement
                                // undone.
                                try {
                                    // A login type of "tourist" hides the ID row instead of
                                    // filling it.
                                    if (!mUserPreference.getLT().equals("tourist")) {
                                        TextView tvId = (TextView) rootView.findViewById(R.id.tv_id);
                                        tvId.setText(getString(R.string.user_id, data.getString("WID")));
                                    } else
                                        ((TextView) rootView.findViewById(R.id.tv_id)).setVisibility(View.GONE);
                                    tvENickname.setText(data.getString("Name"));
                                    tvESign.setText(data.getString("Tag"));
                                    mUserPreference.setWId(data.getString("WID"));
                                    mUserPreference.setTag(data.getString("Tag"));
                                    mUserPreference.setName(data.getString("Name"));
                                } catch (Exception e1) {
                                }
                            }
                        });
                    }

                }
            });
        else {
            // With a stored ID no request is made; the same tourist rule decides between showing
            // and hiding the ID row.
            if (!mUserPreference.getLT().equals("tourist")) {
                TextView tvId = (TextView) rootView.findViewById(R.id.tv_id);
                tvId.setText(getString(R.string.user_id, mUserPreference.getWId()));
            } else
                ((TextView) rootView.findViewById(R.id.tv_id)).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.ll_me_menu_safe_region).setOnClickListener(this);
        rootView.findViewById(R.id.ll_me_menu_track).setOnClickListener(this);
        rootView.findViewById(R.id.ll_me_menu_share_loc).setOnClickListener(this);
        rootView.findViewById(R.id.ll_me_menu_footprint).setOnClickListener(this);
        rootView.findViewById(R.id.ll_me_menu_explore).setOnClickListener(this);//进入探索界面

        rootView.findViewById(R.id.ll_weather).setOnClickListener(this);

        rootView.findViewById(R.id.rl_sys_account_bind).setOnClickListener(this);
        rootView.findViewById(R.id.rl_sys_notify).setOnClickListener(this);
        rootView.findViewById(R.id.rl_about).setOnClickListener(this);
        rootView.findViewById(R.id.rl_col_postion).setOnClickListener(this);

        rootView.findViewById(R.id.rl_me_avatar).setOnClickListener(this);
        rootView.findViewById(R.id.iv_me_set).setOnClickListener(this);
        rootView.findViewById(R.id.rl_setting).setOnClickListener(this);//进入设置界面

        // The three binding icons whose drawables ckAccountBind swaps between bound and unbound
        // forms.
        ivSim = (ImageView) rootView.findViewById(R.id.iv_sim);
        ivQQ = (ImageView) rootView.findViewById(R.id.iv_qq);
        ivWx = (ImageView) rootView.findViewById(R.id.iv_wx);
    }

    private ImageView ivBackground; //背景图片

    /**
     * Builds the pull-to-zoom parts: a header, a zoom image that opens the background menu when
     * tapped, and the content layout.
     */
    private void initZoomView(View view) {
        mScrollViewEx = (PullToZoomScrollViewEx) view.findViewById(R.id.scroll_view);

        View headView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_me_main_head, null, false);
        View zoomView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_me_main_zoom, null, false);
        ivBackground = (ImageView) zoomView.findViewById(R.id.iv_zoom);
        ivBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The background menu is built on the first tap and reused on later taps.
                if (dialogBg == null) {
                    initBackgroundDialog();
                }
                dialogBg.show();
            }
        });

        // Same rule as the avatar: null, empty or the string "null" shows the default picture;
        // otherwise cached bytes are decoded, or ImageHelp fetches them and onCallback sets the
        // picture.
        String bkImgId = mUserPreference.getBkImg(); //获取背景图片id
        if (bkImgId == null || bkImgId.isEmpty() || bkImgId.equals("null"))
            ivBackground.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_img_profile_bg));
        else{
            byte[] imgByte = mImageController.getImage(bkImgId); //本地获取背景图片
            if (imgByte == null) //本地没有找到背景图片
                mImageHelp.attach(bkImgId, ivBackground.toString(), ivBackground);
            else //本地找到背景图片
                ivBackground.setImageBitmap(BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length));
        }


        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_me_main_content, null, false);
        mScrollViewEx.setHeaderView(headView);
        mScrollViewEx.setZoomView(zoomView);
        // Adds 45 dp of bottom padding, converted to pixels, below the scrolling content.
        contentView.setPadding(0, 0, 0, DeviceUtil.dip2px(mActivity, 45));
        mScrollViewEx.setScrollContentView(contentView);
    }

    private Dialog dialogEditView;  //个人资料编辑界面

    /**
     * Builds the edit dialog once, then refreshes its name, sign and avatar on every call, which
     * lets updateInfo call it again after a data change.
     */
    private void initEditMeDialog() {
        if (dialogEditView == null) {
            dialogEditView = new Dialog(mActivity, R.style.Default_Dialog);
            dialogEditView.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogEditView.setContentView(R.layout.popup_me_editing);
            Window window = dialogEditView.getWindow();
            window.setWindowAnimations(R.style.AnimaDialogFormHead);
            WindowManager wm = (WindowManager) window.getWindowManager();
            Display display = wm.getDefaultDisplay();

            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog takes 90% of the display width; a 1080 px wide display gives 972 px.
            lp.width = (int) (display.getWidth() * 0.9);
            window.setAttributes(lp);

            dialogEditView.findViewById(R.id.iv_close).setOnClickListener(this);
            dialogEditView.findViewById(R.id.rl_edit_nickname).setOnClickListener(this);
            dialogEditView.findViewById(R.id.rl_edit_sign).setOnClickListener(this);
            dialogEditView.findViewById(R.id.btn_me_avatar).setOnClickListener(this);
            dialogEditView.findViewById(R.id.rlavatar).setOnClickListener(this);
            tvENickname = (TextView) dialogEditView.findViewById(R.id.tv_nickname);
            tvESign = (TextView) dialogEditView.findViewById(R.id.tv_sign);
        }

        tvENickname.setText(nickName);
        // The first three characters of sign are dropped before it is shown in the editor, so sign
        // must hold at least three characters here.
        tvESign.setText(sign.substring(3));
        ivEAvatar = (CircularImage) dialogEditView.findViewById(R.id.iv_me_avatar);
        // With no decoded avatar yet, a fetch is attached to the main avatar view; onCallback then
        // sets avatarBitmap and updates both this view and the main one.
        if (avatarBitmap != null){
            ivEAvatar.setImageBitmap(avatarBitmap);
        }
        else
            mImageHelp.attach(mUserPreference.getImgId(), ivAvatar.toString(), ivAvatar);
        initAvatarDialog();
    }

    private Dialog dialogAvatar;

    private void initAvatarDialog() {
        // If either dialog is missing both are rebuilt, so the progress dialog is replaced even
        // when initBackgroundDialog created it.
        if (dialogAvatar == null || dialogPutAvatar == null) {
            dialogAvatar = new BlueListDialogBuilder(mActivity).setTitle(getString(R.string.setting_avatar))
                    .setItems(new String[]{"拍照", "从相册中选择"}, new MHeadClickListener())
                    .create();
            dialogAvatar.setCancelable(true);
            dialogPutAvatar = new ProgressingDialog(mActivity, R.string.setting_avatar_putting);
        }
    }

    private class MHeadClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Positions follow the items array: 0 takes a photo and 1 opens the gallery, each
            // tagged with the avatar target code.
            switch (which) {
                case 0://拍照
                    go2Camera(REQCODE_CAMERA + REQCODE_AVATAR);
                    break;
                case 1://打开相册
                    go2Gallary(REQCODE_GALLARY + REQCODE_AVATAR);
                    break;
                default:
                    break;
            }
        }
    }

    private Dialog dialogBg = null;

    private void initBackgroundDialog() {
        if (dialogBg == null) {
            dialogBg = new BlueListDialogBuilder(mActivity).setTitle(getString(R.string.setting_bg))
                    .setItems(new String[]{"拍照", "从相册中选择", "设为默认"}, new MBGClickListener())
                    .create();
            dialogBg.setCancelable(true);
            // Creates the shared progress dialog only when the avatar menu has not already made
            // it.
            if (dialogPutAvatar == null)
                dialogPutAvatar = new ProgressingDialog(mActivity, R.string.setting_avatar_putting);
        }
    }

    private class MBGClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                case 0://拍照
                    go2Camera(REQCODE_CAMERA + REQCODE_BACKGROUND);
                    break;
                case 1://从相册中选择
                    go2Gallary(REQCODE_GALLARY + REQCODE_BACKGROUND);
                    break;
                // Position 2 ("设为默认") resets the background on the server through delBackImg.
                case 2:
                    delBackImg();
                    break;
                default:
                    break;
            }
        }
    }

    Dialog aDialog;

    /**
     * Shown to tourists who tap the avatar or settings; OK opens the account-binding screen, and
     * both buttons close the dialog.
     */
    private void initBindAlertDialog() {
        aDialog = new BlueAlertDialogBuilder(mActivity)
                .setTitle(getString(R.string.warm_tip))
                .setContent(getString(R.string.tips_tourist2))
                .setOk(getString(R.string.tips_posi))
                .setCancle(getString(R.string.tips_nega))
                .setOnItemClickListener(new BlueAlertDialogBuilder.OnItemClickerListener() {
                    @Override
                    public void onOkClick(BlueAlertDialogBuilder dialog) {
                        AccountBindActivity.startActivity(mActivity);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancelClick(BlueAlertDialogBuilder dialog) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    private CircularImage ivEAvatar;
    private TextView tvENickname; //用户名
    private TextView tvESign; //个性签名

    /**
     * When nothing is bound and bindInfo has not been requested yet, it is requested once and the
     * icons stay untouched. A later call, such as the binding-change notification, takes the icon
     * branch because isLoaded is now true.
     */
    void ckAccountBind() {
        boolean isSim = mUserPreference.getAccountBindSim();
        boolean isQQ = mUserPreference.getAccountBindQQ();
        boolean isWx = mUserPreference.getAccountBindWX();
        if (!isSim && !isQQ && !isWx && !isLoaded) {
            mUserController.bindInfo(null);
            isLoaded = true;
        } else {
            if (isWx)
                ivWx.setImageResource(R.drawable.icon_wx);
            else
                ivWx.setImageResource(R.drawable.icon_wx_);
            if (isQQ)
                ivQQ.setImageResource(R.drawable.icon_qq);
            else
                ivQQ.setImageResource(R.drawable.icon_qq_);
            if (isSim)
                ivSim.setImageResource(R.drawable.icon_phone3);
            else
                ivSim.setImageResource(R.drawable.icon_phone3_);
        }
    }

    /**
     * Lets worker threads show or hide a dialog: the call is posted to the UI thread, and a null
     * dialog is ignored.
     */
    private void showDialog(final Dialog dialog, final boolean show) {
        if (dialog != null)
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show)
                        dialog.show();
                    else
                        dialog.dismiss();
                }
            });
    }

    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int rCode) {
        // Only rCode 0 with a non-null live result fills the weather row; every other outcome
        // shows the same error toast.
        if (rCode == 0) {
            if (localWeatherLiveResult != null && localWeatherLiveResult.getLiveResult() != null) {
                weatherLive = localWeatherLiveResult.getLiveResult();
                tvCity.setText(weatherLive.getCity());
                tvWeaclass.setText(weatherLive.getWeather());
                // Example: temperature "25", wind direction "东", power "3" and humidity "60"
                // display as "25℃", "东风3级" and "湿度60%".
                tvTemp.setText(weatherLive.getTemperature() + "℃");
                tvWindy.setText(weatherLive.getWindDirection() + "风" + weatherLive.getWindPower() + "级");
                tvHotCold.setText("湿度" + weatherLive.getHumidity() + "%");
            } else {
                ToastUtil.showToast(mActivity, R.string.weather_select_erro);
            }
        } else {
            ToastUtil.showToast(mActivity, R.string.weather_select_erro);
        }
    }

    /**
     * Only live weather is requested in searchLiveWeather, so forecast results are ignored.
     */
    @Override
    public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int rCode) {

    }


    /**
     * Only when e is null and ret is 0 does the view switch back to the default picture; any
     * failure leaves the current background and shows nothing.
     */
    private void delBackImg() {
        mUserController.delBackImg(new WebCallback<JSONObject>() {
            @Override
            public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
            }

            @Override
            public void onConnect(AsyncHttpResponse resp) {
            }

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data) {
                if (e == null && ret == 0) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ivBackground.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_img_profile_bg));
                        }
                    });
                }
            }
        });
    }

    /**
     * 打开相机拍照
     */
    private void go2Camera(int requestCode) {
        // The camera is told to write into the cache file; a missing file and its parent folders
        // are created first, and a creation error is only printed before the camera starts anyway.
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = FileHandler.getInstance().getFile(CAMERA_CACHE_PATH);
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intentFromCapture, requestCode); //跳入相机
    }

    /**
     * Offers any image type through ACTION_GET_CONTENT; the chosen item's URI comes back as the
     * result intent's data.
     */
    private void go2Gallary(int requestCode) {
        Intent intentFromGallery = new Intent();
        intentFromGallery.setType("image/*"); // 设置文件类型
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intentFromGallery, requestCode); //跳入本地相册
    }

    /**
     * Asks for a 1:1 selection scaled to cropSize × cropSize pixels and returned inline through
     * return-data, which is why the crop branches read the "data" extra.
     */
    private void go2CropImage(Uri uri, int requestCode, int cropSize) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", cropSize);// 输出图片大小
        intent.putExtra("outputY", cropSize);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Delegates URI-to-path resolution to FileHandler.getPath; callers treat a null result as no
     * usable file.
     */
    private String getFilePathLocal(Uri uri) {
        return FileHandler.getPath(mActivity, uri);
    }

    /**
     * Every callback posts its work to the UI thread before touching any view.
     */
    private UserDataObserver mUserDataObserver = new UserDataObserver() {

        @Override
        public void notifyLoginChanged() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The header is refreshed only when the controller reports a logged-in user.
                    if (mUserController != null && mUserController.isLogin()) {
                        updateInfo();
                    }
                }
            });
        }

        @Override
        public void notifyDataChanged(final int dataType) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only data types 1 and 3 refresh the header; all other types are ignored.
                    switch (dataType) {
                        case 1:
                        case 3:
                            updateInfo();
                            break;
                        default:
                            break;

                    }
                }
            });
        }

        @Override
        public void notifyAccountBindChanged() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ckAccountBind();
                }
            });
        }
    };

    /**
     * Rebuilds name and sign from preferences, falling back to app_sign_tip where init uses
     * app_sign, then refreshes the edit dialog too.
     */
    private void updateInfo() {
        nickName = mUserPreference.getName();
        sign = getString(R.string.user_sign, mUserPreference.getTag() != null ? mUserPreference.getTag() : getString(R.string.app_sign_tip));
        tvNickname.setText(nickName);
        tvSign.setText(sign);
        initEditMeDialog();
    }

    /**
     * Guards ckAccountBind so bindInfo is requested at most once per fragment instance.
     */
    boolean isLoaded = false;
    /**
     * Decoded current avatar shared by the header and the edit dialog; null until a cached or
     * fetched avatar has been decoded.
     */
    private Bitmap avatarBitmap;

    /**
     * Needs ivEAvatar, which initEditMeDialog sets before any fetch it starts can call back.
     */
    private void updateAvatar(){
        ivAvatar.setImageBitmap(avatarBitmap);
        ivEAvatar.setImageBitmap(avatarBitmap);
    }

    private void updateBackground(Bitmap bitmap){ //更新背景图片
        ivBackground.setImageBitmap(bitmap);
    }

    /**
     * The image id is matched first against the current avatar id, then against the background id;
     * an id matching neither is ignored. If the cache still has no bytes for a match, the default
     * avatar or default background is shown instead.
     */
    @Override
    public void onCallback(ArrayList<String> onlyStrs, ArrayList<ImageView> cookies, final String imgid) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(imgid) && imgid.equals(mUserPreference.getImgId())) {
                    byte[] bs = mImageController.getImage(imgid);
                    if (bs == null) {
                        avatarBitmap = defaultHeadBitmap;
                        updateAvatar();
                    } else {
                        avatarBitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
                        updateAvatar();
                    }
                } else if (!TextUtils.isEmpty(imgid) && imgid.equals(mUserPreference.getBkImg())) { //回调返回的图片是背景图片
                    byte[] bs = mImageController.getImage(imgid);
                    if (bs == null)
                        updateBackground(BitmapFactory.decodeResource(getResources(), R.drawable.ic_img_profile_bg));
                    else
                        updateBackground(BitmapFactory.decodeByteArray(bs, 0, bs.length));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                if (dialogEditView.isShowing())
                    dialogEditView.dismiss();
                break;
            case R.id.ib_qr_code:
                QRActivity.startActivity(mActivity, mUserPreference.getId());
                break;
            case R.id.rl_me_avatar:
            case R.id.iv_me_set:
                // Only a user whose login type is "tourist" and whom UserPreference also marks as
                // tourist gets the binding prompt; everyone else gets the edit dialog.
                if (mUserPreference.getLT().equals("tourist") && mUserPreference.isTourist()) {
                    if (aDialog == null)
                        initBindAlertDialog();
                    aDialog.show();
                } else
                    dialogEditView.show();
                break;
            case R.id.ll_weather: {//天气预报
                startActivity(new Intent(mActivity, WeatherActivity.class));
            }
            break;
            case R.id.ll_me_menu_safe_region: {//安全区域
                ActivitySafeRegion.startActivity(mActivity);
            }
            break;
            case R.id.ll_me_menu_track: {//历史轨迹
                TrackActivity.startActivity(mActivity, mUserPreference.getId());
            }
            break;
            case R.id.ll_me_menu_share_loc: {//分享位置
                startActivity(new Intent(mActivity, ShareLocationActivity.class));
            }
            break;
            case R.id.ll_me_menu_explore: { //探索
                ExplorationActivity.startActivity(getActivity());
            }
            break;
            case R.id.ll_me_menu_footprint: {//足迹
                // 步数是手表的：有手表（DType 1）时打开它的足迹
                for (Friend friend : FriendController.getInstance(mActivity).getAllFriends())
                    if (friend.getDtype() == 1) {
                        // The first friend with Dtype 1 wins, and the return skips the plain
                        // footprint launch that runs when no friend matches.
                        FootPrintActivity.startActivity(mActivity, friend.getFriendId());
                        return;
                    }
                startActivity(new Intent(mActivity, FootPrintActivity.class));
            }
            break;
            case R.id.rl_sys_account_bind: { //账号绑定
                startActivity(new Intent(mActivity, AccountBindActivity.class));
            }
            break;
            case R.id.rl_sys_notify: { //系统信息
                IMFriendActivity.startActivity(mActivity, "188988"); //系统信息中心ID
            }
            break;
            case R.id.rl_col_postion: { //收藏位置
                Intent intent = new Intent(mActivity, PositionCollectActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.rl_about: { //关于我们
                startActivity(new Intent(mActivity, ActivityAbout.class));
            }
            break;
            case R.id.rl_setting: { //设置
                startActivity(new Intent(mActivity, MainSettingActivity.class));
            }
            break;
            case R.id.rlavatar: //编辑界面设置头像
            case R.id.btn_me_avatar: {
                // dialogAvatar exists once initEditMeDialog has run, because that method always
                // ends by calling initAvatarDialog.
                dialogAvatar.show();
            }
            break;
            case R.id.rl_edit_nickname: {
                // The edit dialog closes when an edit screen opens; updateInfo refreshes its
                // contents after the observer reports a change.
                EditMeActivity.startActivity(mActivity, EditMeActivity.EDITTYPE.EDITTYPE_NAME);
                dialogEditView.dismiss();
            }
            break;
            case R.id.rl_edit_sign: {
                EditMeActivity.startActivity(mActivity, EditMeActivity.EDITTYPE.EDITTYPE_MARK);
                dialogEditView.dismiss();
            }
            break;
        }
    }

}
