/*
 * Shows the signed-in user's position and followed users' positions as markers on a Baidu map
 * inside the main activity. Creating the view sets up the map, the marker click logic and the
 * bottom bar, then immediately watches the signed-in user. watchFriendsPositon resets the markers,
 * map and mode fields and loads a head bitmap, then toWatchFriendsPositon places the self marker
 * when a position is known and, for history, requests one day of positions. ServiceLocationData
 * and FriendLastHistory turn those results into markers. Location broadcasts are received only
 * between onResume and onPause, and SelfLocationData redraws the self marker according to the
 * shared fields mShowType, mIsSelf and selfIndex.
 */
package com.selratix.weijian.ui.screen.map;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.selratix.weijian.R;
import com.selratix.weijian.bean.LookFriendsBean;
import com.selratix.weijian.bean.LookOneDayPosBean;
import com.selratix.weijian.bean.UserBean;
import com.selratix.weijian.cache.DrawableCallback;
import com.selratix.weijian.cache.XCloudImageCacheManager;
import com.selratix.weijian.global.BaseFragment;
import com.selratix.weijian.network.xcloud.XCloudApiUtil;
import com.selratix.weijian.network.xcloud.callback.async.JSONArrayBeanXCloudResponseHandlerInterface;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.service.BDLocationService;
import com.selratix.weijian.ui.home.MainActivity;
import com.selratix.weijian.ui.screen.LookFriendTrackMapActivity;
import com.selratix.weijian.ui.screen.map.MarkerLogic.MarkerCombins;
import com.selratix.weijian.util.JsonParseUtils;
import com.selratix.weijian.util.LogUtil;
import com.selratix.weijian.common.ToastUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Fragment hosted by MainActivity; the map view's lifecycle is forwarded by hand from onResume,
 * onPause and onDestroy, because MapView needs those calls to run.
 */
public class PosFragment extends BaseFragment<MainActivity> {
    private static final String LTAG = PosFragment.class.getName();

    /**
     * Display modes that decide, in ServiceLocationData and SelfLocationData, whether markers are
     * replaced, added or dimmed and whether they get head images and tips.
     */
    public enum ShowLocationType{
        OneUserLocation,
        AllUserLocation,
        OneUserHistoryLocation,
    }


    private final int TOKEN_QUERY_POSITION = 0x01;

    private Context context;
    private UserBean user;

    public static final String PARAM_USER_BEAN = "userBean";

    // Map 相关
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LatLng mCurPos;
    /**
     * Receives marker clicks for the whole map; a marker reports clicks only after it has been
     * passed to regeidtMarkerClickListener.
     */
    MarkerLogic mMarkerLogic;
    /**
     * Incremented on every watchFriendsPositon call, so it counts the watch requests started since
     * the fragment was created.
     */
    private int mResponseID = 0;
    /**
     * Most recent self marker in history mode, kept so the next location update can hide its head
     * image and tip when a newer self marker is added.
     */
    MarkerCombins mSelfCurMarkCombins;
    /**
     * True only after toWatchFriendsPositon finds the watched user's id equal to the stored phone;
     * watchFriendsPositon resets it to false before each check.
     */
    private boolean mIsSelf = false;
    /**
     * Fallback resource handed to setHeadImage together with the bitmap.
     */
    private int mDefaultHeaderResID = R.drawable.icon_setting;

    /**
     * The starting value is replaced by OneUserLocation as soon as onCreateView calls
     * watchFriendsPositon.
     */
    private ShowLocationType mShowType = ShowLocationType.AllUserLocation;

    private LinearLayout bottomBar;
    private Button gethistoryBtn;
    private ImageView nowPosition;
    /**
     * Filled by watchFriendsPositon, synchronously or through the image cache callback, before
     * toWatchFriendsPositon reads it for the self marker.
     */
    private Bitmap headBitmap;
    /**
     * One tip view is shared by every marker this fragment creates.
     */
    private TipsView mUserInfoTip;

    private MReceiver mReceiver;
    private MServiceConnection mConnection;
    private BDLocationService mService;

    /**
     * In AllUserLocation mode, -1 means no self marker has been placed yet; SelfLocationData sets
     * it to 1 after placing one so later updates add no duplicate.
     */
    private int selfIndex = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.activity_main_map, container, false);

        // Kept for resource decoding and the image cache, which are used later from callbacks.
        context = v.getContext();

        mMapView = (MapView) v.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // The built-in location layer is off; the user's position is drawn as an ordinary marker
        // instead.
        mBaiduMap.setMyLocationEnabled(false);
        UiSettings settings = mBaiduMap.getUiSettings();
        settings.setCompassEnabled(true);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));

        // Scans the MapView's children for the SDK's zoom buttons and hides them; INVISIBLE keeps
        // their layout space, unlike GONE.
        int count = mMapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
        }
        bottomBar = (LinearLayout) v.findViewById(R.id.bottombar);
        gethistoryBtn = (Button)bottomBar.findViewById(R.id.seehistory);

        nowPosition = (ImageView) v.findViewById(R.id.nowposition);
        // A tap re-watches the signed-in user, built from stored preferences, in non-history mode.
        // This rebuilds and recenters the self marker when mCurPos is known.
        nowPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtil.d(LTAG, "nowPosition onClick");

                watchFriendsPositon(new UserBean(UserPreferences.getInstance().getUserPhone(),
                        UserPreferences.getInstance().getUserName(), UserPreferences.getInstance().getUserImgId()), false);
            }

        });

        // Must run before any Markermanager.getInstance() call below, in watchFriendsPositon and
        // the location handlers.
        Markermanager.init(mBaiduMap);
        mMarkerLogic = new MarkerLogic(mBaiduMap);
        // Each marker click shows the bottom bar and rebinds the history button, so the button
        // always opens the track of the last clicked user.
        mMarkerLogic.setWatchingPoingClick(new MarkerLogic.IWatchingPointClick() {

            @Override
            public void onClick(UserBean user) {

                bottomBar.setVisibility(View.VISIBLE);
                gethistoryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Intent is an anonymous subclass whose instance initializer adds the
                        // clicked user under PARAM_USER_BEAN for LookFriendTrackMapActivity.
                        startActivity(new Intent(mActivity, LookFriendTrackMapActivity.class){{
                                putExtra(PARAM_USER_BEAN, user);
                        }});
                        LogUtil.d(LTAG, "gethistoryBtn onClick:" + user.toString());

                        bottomBar.setVisibility(View.GONE);
                    }
                });
            }

        });
        //创建地图点击监听事件
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                // Returning false leaves POI taps to the map's default handling.
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0) {
                // A tap on empty map hides the bar and drops the history listener, so a hidden
                // button cannot open a previously clicked user.
                bottomBar.setVisibility(View.GONE);
                gethistoryBtn.setOnClickListener(null);
            }
        });
        // Marker taps go to MarkerLogic, which calls the IWatchingPointClick set above.
        mBaiduMap.setOnMarkerClickListener(mMarkerLogic);

        mUserInfoTip = new TipsView(getActivity());

        // The first display watches the signed-in user; no self marker appears until mCurPos has
        // been set by SelfLocationData.
        watchFriendsPositon(new UserBean(UserPreferences.getInstance().getUserPhone(),
                UserPreferences.getInstance().getUserName(), UserPreferences.getInstance().getUserImgId()), false);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The service is started as well as bound, so it keeps running after the unbind in
        // onDestroy; the connection object is kept for that unbind.
        mConnection = new MServiceConnection();
        mActivity.startService(new Intent(mActivity, BDLocationService.class));
        mActivity.bindService(new Intent(mActivity, BDLocationService.class),
                mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        mMapView.onResume();

        // 注册监听
        mReceiver = new MReceiver();
        // A fresh receiver is registered on each resume and released in onPause, keeping
        // registration and unregistration paired.
        IntentFilter filter = new IntentFilter("com.xcloud.a.weijian.service.BDLocationService");
        mActivity.registerReceiver(mReceiver, filter);

        // Reuses the now-position click handler so every resume re-watches the signed-in user.
        nowPosition.callOnClick();

        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        // The null check plus reset prevents a second unregister, which would throw
        // IllegalArgumentException.
        if (null != mReceiver) {
            mActivity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
        // Drops all markers tracked by the marker manager once the map itself is gone.
        Markermanager.getInstance().Destroy();

        // Only unbinds if onActivityCreated created the connection.
        if (null != mConnection) {
            mActivity.unbindService(mConnection);
        }
    }

    /**
     * Entry point for showing one user. It clears the previous markers and map, resets the mode
     * fields, then obtains a head bitmap before continuing in toWatchFriendsPositon. Example: a
     * user with an empty image id gets the launcher icon and continues at once, while one with an
     * image id continues only when the cache callback fires.
     */
    public void watchFriendsPositon(UserBean user, boolean isHistory) {
        this.user = user;

        bottomBar.setVisibility(View.GONE);

        mShowType = ShowLocationType.OneUserLocation;
        mIsSelf = false;
        selfIndex = -1;

        // Both the marker manager's markers and every overlay on the map are removed, so nothing
        // from the previously watched user remains.
        Markermanager.getInstance().Destroy();
        mBaiduMap.clear();
        mResponseID ++;

        if (TextUtils.isEmpty(user.getImgId())) {
            headBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            toWatchFriendsPositon(isHistory);
        } else {
            // The rest of the flow, including the history request, waits for this callback;
            // isHistory is captured by the anonymous class.
            XCloudImageCacheManager.getInstance(context).getBitmapByImgId(user.getImgId(), new DrawableCallback() {
                @Override
                public void onCallback(String imgId, Bitmap bitmap) {
                    headBitmap = bitmap;
                    toWatchFriendsPositon(isHistory);
                }
            }, null);
        }
    }

    /**
     * Decides whether the watched user is the signed-in one by comparing the user id with the
     * stored phone. If so, it draws a clickable self marker when a position is known, then sets
     * the display mode and, for history, starts the one-day request.
     */
    private void toWatchFriendsPositon(boolean isHistory) {
        if (user.getId().equals(UserPreferences.getInstance().getUserPhone())) {
            // 获取自己坐标
            if (null != mCurPos) {
                UserPreferences.getInstance().getUserPhone();
                MarkerCombins markCombins = new MarkerCombins(user);
                mMarkerLogic.regeidtMarkerClickListener(markCombins);
                markCombins.setPoint(R.drawable.icon_geo, mCurPos, 0);
                markCombins.setHeadImage(context, headBitmap, mDefaultHeaderResID);
                markCombins.setHeadImageVisible(true);
                markCombins.setTipView(mUserInfoTip);
                markCombins.setTip(true);

                // Remembered so history-mode location updates can dim this marker later.
                mSelfCurMarkCombins = markCombins;

                // Centers the map on the stored position, keeping the zoom set in onCreateView.
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mCurPos));
            }

            mIsSelf = true;
        }

        if (isHistory) {
            mShowType = ShowLocationType.OneUserHistoryLocation;
            LogUtil.d(LTAG, "PosFragment watchFriendsPositon isHistory");
            getLookOneDayPosData("");
        } else {
            mShowType = ShowLocationType.OneUserLocation;
        }
    }

    //只显示离线轨迹中好友的一个位置点 用做当前位置
    private void FriendLastHistory(LatLng userPos) {
        // Draws the newest history point as a clickable marker with the launcher icon as its head
        // image and its tip shown; a null position draws nothing.
        if (null != userPos) {
            Bitmap head = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

            MarkerCombins markCombins = new MarkerCombins(user);
            mMarkerLogic.regeidtMarkerClickListener(markCombins);
            markCombins.setPoint(R.drawable.icon_geo, userPos, 0);
            markCombins.setHeadImage(context, head, mDefaultHeaderResID);
            markCombins.setHeadImageVisible(true);
            markCombins.setTipView(mUserInfoTip);
            markCombins.setTip(true);
        }
    }

    /**
     * 查询当前用户关注的好友信息
     */
    private void getLookFriendsData() {
        // Requests the followed users and passes each returned position to ServiceLocationData,
        // which styles it by the current mode. A waiting dialog is shown in onStart and hidden in
        // onFinish.
        XCloudApiUtil.Pos.lookFriends("", "", "","",
                new JSONArrayBeanXCloudResponseHandlerInterface<LookFriendsBean>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        ((MainActivity) mActivity).showWaitingDialog(true, R.string.loadding_track);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<List<LookFriendsBean>> bean) {
                        LogUtil.i(LTAG, "getLookFriendsData-->bean:" + bean.getStatus() + ", " + bean.getData());
                        // An empty list is only logged; the map is left as it was.
                        if (bean.getData().size() != 0) {
                            LogUtil.i(LTAG, "getLookFriendsData has data");
                            for (int i = 0; i < bean.getData().size(); i++) {
                                ServiceLocationData(bean.getData().get(i).getLatLng());
                            }
                        } else {
                            LogUtil.d(LTAG, "bean is null or zero");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, IXCloudApiBean<List<LookFriendsBean>> bean) {

                        LogUtil.e(LTAG, "getLookFriendsData onfailure-->" + bean.getStatus() + "," + bean.getData());
                        // Only status -5 raises a connection error toast; every other failure is
                        // only logged.
                        switch (bean.getStatus()) {
                            case -5:
                                ToastUtil.showToast(context, R.string.error_wrong_conn);
                                break;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        ((MainActivity) mActivity).hideWaitingDialog();
                    }

                    @Override
                    public LookFriendsBean getResponseDataItem(JSONObject jsonItem) throws Throwable {

                        // Each JSON array element is converted separately into a LookFriendsBean
                        // before onSuccess receives the list.
                        return JsonParseUtils.json2Look(jsonItem);
                    }
                });
    }

    /**
     * 查询当前用户关注的好友离线轨迹信息 详见 getLookFriendsData();
     */
    private void getLookOneDayPosData(String strDay) {
        // Requests the watched user's positions for the given day; the results are drawn oldest to
        // newest by the success handler.
        XCloudApiUtil.Pos.lookOneDayPos(user.getId(), strDay,
                new JSONArrayBeanXCloudResponseHandlerInterface<LookOneDayPosBean>() {
                    @Override
                    public void onStart() {
                        ((MainActivity) mActivity).showWaitingDialog(true, R.string.loadding_track);
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<List<LookOneDayPosBean>> bean) {
                        LogUtil.i(LTAG, "getlookOneFriendData-->bean:" + bean.getStatus() + ", " + bean.getData());
                        if (bean.getData().size() != 0) {
                            LogUtil.i(LTAG, "getlookOneFriendData bean is not empty");
                            int size = bean.getData().size();
                            // The last element is treated as the latest point. Example: with 3
                            // points, indices 0 and 1 go to ServiceLocationData as plain track
                            // points and index 2 goes to FriendLastHistory as the clickable
                            // head-image marker.
                            if(size == 1) {
                                FriendLastHistory(bean.getData().get(0).getLatLng());
                            } else if(size > 1){
                                int sz = bean.getData().size();
                                for(int i=0; i < sz - 1; i++){
                                    ServiceLocationData(bean.getData().get(i).getLatLng());
                                }

                                FriendLastHistory(bean.getData().get(bean.getData().size() - 1).getLatLng());
                            }
                        } else {
                            LogUtil.d(LTAG, "bean is null or zero");
                            // Tells the user that this account has no history track yet.
                            ToastUtil.showToast(mActivity, "该用户暂无历史轨迹");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, IXCloudApiBean<List<LookOneDayPosBean>> bean) {

                        LogUtil.e(LTAG, "getlookOneFriendData onfailure-->" + bean.getStatus() + "," + bean.getData());
                        switch (bean.getStatus()) {
                            case -5:
                                ToastUtil.showToast(context, R.string.error_wrong_conn);
                                break;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        ((MainActivity) mActivity).hideWaitingDialog();
                    }

                    @Override
                    public LookOneDayPosBean getResponseDataItem(JSONObject jsonItem) throws Throwable {
                        return JsonParseUtils.json2LookOneDayPos(jsonItem);
                    }
                });
    }

    /**
     * Draws one received position in the style of the current mode; null positions are ignored. In
     * history mode, the signed-in user's points and other users' points get a plain marker with a
     * tip but no head image and no click listener. OneUserLocation first clears existing markers
     * so only one remains. AllUserLocation adds a head-image marker with its tip hidden and no
     * click listener.
     */
    private void ServiceLocationData(LatLng userPos) {
        if (null != userPos) {
            Bitmap head = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            if (mIsSelf && (mShowType == ShowLocationType.OneUserHistoryLocation)) {
                MarkerCombins markCombins = new MarkerCombins(user);
                markCombins.setPoint(R.drawable.icon_geo, userPos, 0);
                markCombins.setTipView(mUserInfoTip);
                markCombins.setTip(true);
            } else {
                switch (mShowType) {
                    case OneUserLocation:
                        // Replaces rather than adds, so a single watched user never shows more
                        // than one current marker.
                        if (Markermanager.getInstance().getMarkerCount() > 0) {
                            Markermanager.getInstance().Destroy();
                        }
                        MarkerCombins markCombins = new MarkerCombins(user);
                        mMarkerLogic.regeidtMarkerClickListener(markCombins);
                        markCombins.setPoint(R.drawable.icon_geo, userPos, 0);
                        markCombins.setHeadImage(context, head,mDefaultHeaderResID);
                        markCombins.setHeadImageVisible(true);
                        markCombins.setTipView(mUserInfoTip);
                        markCombins.setTip(true);
                        break;
                    case AllUserLocation:


                        markCombins = new MarkerCombins(user);
                        markCombins.setPoint(R.drawable.icon_geo, userPos, 0);
                        markCombins.setHeadImage(context, head,mDefaultHeaderResID);
                        markCombins.setHeadImageVisible(true);
                        markCombins.setTipView(mUserInfoTip);
                        markCombins.setTip(false);
                        break;
                    case OneUserHistoryLocation:
                        markCombins = new MarkerCombins(user);
                        markCombins.setPoint(R.drawable.icon_geo, userPos, 0);
                        markCombins.setTipView(mUserInfoTip);
                        markCombins.setTip(true);
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Handles a new self location. It always stores the position in mCurPos, then redraws by mode:
     * when watching self, OneUserLocation keeps exactly one self marker and history adds a new
     * marker while dimming the previous one. Otherwise, AllUserLocation places the self marker
     * only once.
     */
    private void SelfLocationData(BDLocation bdlocation){
        Bitmap head = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        // Stored even when another user is watched, so a later toWatchFriendsPositon for self can
        // draw immediately.
        mCurPos = new LatLng(bdlocation.getLatitude(), bdlocation.getLongitude());
        if(mIsSelf){

            switch (mShowType){
                case OneUserLocation:{
                    if(Markermanager.getInstance().getMarkerCount() == 0){
                        UserPreferences.getInstance().getUserPhone();

                        MarkerCombins markCombins = new MarkerCombins(user);
                        mMarkerLogic.regeidtMarkerClickListener(markCombins);
                        markCombins.setPoint(R.drawable.icon_geo, new LatLng(bdlocation.getLatitude(), bdlocation.getLongitude()), 0);
                        markCombins.setHeadImage(context, head, mDefaultHeaderResID);
                        markCombins.setHeadImageVisible(true);
                        markCombins.setTipView(mUserInfoTip);
                        markCombins.setTip(true);
                    } else {
                        // Clears the existing markers first; both branches then build the same
                        // marker, so the count after this case is one.
                        Markermanager.getInstance().Destroy();
                        UserPreferences.getInstance().getUserPhone();

                        MarkerCombins markCombins = new MarkerCombins(user);
                        mMarkerLogic.regeidtMarkerClickListener(markCombins);
                        markCombins.setPoint(R.drawable.icon_geo, new LatLng(bdlocation.getLatitude(), bdlocation.getLongitude()), 0);
                        markCombins.setHeadImage(context, head, mDefaultHeaderResID);
                        markCombins.setHeadImageVisible(true);
                        markCombins.setTipView(mUserInfoTip);
                        markCombins.setTip(true);
                    }
                    break;
                }
                case OneUserHistoryLocation:{
                    if(Markermanager.getInstance().getMarkerCount() == 0){
                        UserPreferences.getInstance().getUserPhone();

                        MarkerCombins markCombins = new MarkerCombins(user);
                        mMarkerLogic.regeidtMarkerClickListener(markCombins);
                        markCombins.setPoint(R.drawable.icon_geo, new LatLng(bdlocation.getLatitude(), bdlocation.getLongitude()), 0);
                        markCombins.setHeadImage(context, head, mDefaultHeaderResID);
                        markCombins.setHeadImageVisible(true);
                        markCombins.setTipView(mUserInfoTip);
                        markCombins.setTip(true);

                        mSelfCurMarkCombins = markCombins;
                    } else {
                        // History mode keeps earlier self points on the map as a trail, but only
                        // the newest keeps its head image and tip.
                        if(null != mSelfCurMarkCombins){
                            mSelfCurMarkCombins.setHeadImageVisible(false);
                            mSelfCurMarkCombins.setTip(false);
                        }

                        UserPreferences.getInstance().getUserPhone();

                        MarkerCombins markCombins = new MarkerCombins(user);
                        mMarkerLogic.regeidtMarkerClickListener(markCombins);
                        markCombins.setPoint(R.drawable.icon_geo, new LatLng(bdlocation.getLatitude(), bdlocation.getLongitude()), 0);
                        markCombins.setHeadImage(context, head, mDefaultHeaderResID);
                        markCombins.setHeadImageVisible(true);
                        markCombins.setTipView(mUserInfoTip);
                        markCombins.setTip(true);

                        mSelfCurMarkCombins = markCombins;
                    }
                    break;
                }
            }
            // While watching self, every update recenters the map on the new position.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(bdlocation.getLatitude(), bdlocation.getLongitude())));

        } else if(mShowType == ShowLocationType.AllUserLocation){
            if(Markermanager.getInstance().getMarkerCount() == 0){
                UserPreferences.getInstance().getUserPhone();

                MarkerCombins markCombins = new MarkerCombins(user);
                mMarkerLogic.regeidtMarkerClickListener(markCombins);
                markCombins.setPoint(R.drawable.icon_geo, new LatLng(bdlocation.getLatitude(), bdlocation.getLongitude()), 0);
                markCombins.setHeadImage(context, head,mDefaultHeaderResID);
                markCombins.setHeadImageVisible(true);
                markCombins.setTipView(mUserInfoTip);
                markCombins.setTip(true);

                selfIndex = 1;
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(bdlocation.getLatitude(), bdlocation.getLongitude())));
            } else {
                // Markers already exist, but none of them is the self marker yet, so one is added
                // and flagged through selfIndex.
                if(selfIndex == -1) {
                    UserPreferences.getInstance().getUserPhone();

                    MarkerCombins markCombins = new MarkerCombins(user);
                    mMarkerLogic.regeidtMarkerClickListener(markCombins);
                    markCombins.setPoint(R.drawable.icon_geo, new LatLng(bdlocation.getLatitude(), bdlocation.getLongitude()), 0);
                    markCombins.setHeadImage(context, head, mDefaultHeaderResID);
                    markCombins.setHeadImageVisible(true);
                    markCombins.setTipView(mUserInfoTip);
                    markCombins.setTip(true);

                    selfIndex = 1;
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(bdlocation.getLatitude(), bdlocation.getLongitude())));
                }
            }
        }
    }

    /**
     * Holds the bound location service in mService and clears it on disconnect. The cast assumes
     * the service returns its own LocationBinder from onBind.
     */
    private class MServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((BDLocationService.LocationBinder)service).getLocationService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    }

    /**
     * Handles the location broadcast registered in onResume.
     */
    private class MReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing is drawn unless the service is bound and a non-null location is at hand;
            // only then does SelfLocationData run.
            if(null != mService) {
                BDLocation loc = null;

                if(null != loc){
                    SelfLocationData(loc);
                }
            }
        }
    }
}
