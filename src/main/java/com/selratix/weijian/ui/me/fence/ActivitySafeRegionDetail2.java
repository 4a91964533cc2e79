/*
 * Shows the fences bound to one user (fid) in a grid, with a header of six area toggles and a
 * switch, and keeps the grid in step with fence controller events. onCreate reads fid, init wires
 * the header views, and initData loads local fences, arranges them with setData, registers
 * mFenceDataObserver and, if needed, fetches the bindings from the server. setData puts a type "1"
 * slot at index 0, a type "2" slot at index 1 and a type "3" add tile last in fenceLists, and the
 * observer callbacks and click handlers keep and rely on that layout. getSentitiveData loads the
 * toggle states, and onClick sends them back when the screen is left.
 */
package com.selratix.weijian.ui.me.fence;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.fence.FenceDataObserver;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.riskarea.AreaObject;
import com.selratix.weijian.controller.riskarea.RiskAreaController;
import com.selratix.weijian.dbmodel.Fence;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.network.core.callback.LooperWebArrCallback;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.discovery.CommonWebViewClient;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.HeaderGridView;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.ui.view.SlideSwitchView;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySafeRegionDetail2 extends BaseMeActivity implements View.OnClickListener,AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,HeaderGridView.OnTouchInvalidPositionListener{

	private static final String TAG = "ActivitySafeRegionDetail2";
	private GridAdapter adapter;
	/**
	 * Id of the user whose fences are shown; it is compared with the own user id and passed as the
	 * friend id to every controller call.
	 */
	private String fid;
	// 加载框
	private Dialog loaddialog;

	// 围栏列表数据
	private List<Fence> fenceLists = new ArrayList<Fence>();

	// 显示敏感区域
	private HeaderGridView mHeaderGitridView;
	private ImageView iv_f_net, iv_f_game, iv_f_soap, iv_f_ktv, iv_f_bar,iv_f_hotel;
	private SlideSwitchView slideSwitch;
	private RelativeLayout rl_sentitive;
	private LinearLayout ll_sentitive, ll_area;
	private RiskAreaController mRiskAreaController;
	private List<AreaObject> areaList = new ArrayList<AreaObject>();
	/**
	 * Same order as areaName; icon i shows drawable level 4+2i when off and 5+2i when on.
	 */
	private ImageView[] imageList;
	// 是否有新增item
	private boolean isAdd = false;
	// 动画
	private Animation mAnimation = null;
	/**
	 * True while the grid is in the edit mode started by a long click; the next item click or
	 * invalid touch only leaves that mode.
	 */
	private boolean isAnima = false;
	private String[] areaName = { "网吧", "游戏厅", "洗浴", "KTV", "酒吧", "酒店" };
	/**
	 * Raw "S" value from the server detail; "1" turns the switch on and shows the area row.
	 */
	private String slideButton_status = "0";
	/**
	 * Set only after a detail that has an "Area" array has been applied, so onClick never uploads
	 * toggle states that were never loaded.
	 */
	private boolean sentitiveLoaded = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.activity_safe_region_detail2, this.rlBody, true);
		// A fid restored from saved state wins over the intent extra.
		if(savedInstanceState != null){
			fid = savedInstanceState.getString("ActivitySafeRegionDetial:fid");
		}
		if(fid == null)fid = getIntent().getStringExtra("fid"); 
		mRiskAreaController = RiskAreaController.getmInstance(getApplicationContext());
		init();
		initData();
	}

	private void init() {

		mHeaderGitridView = (HeaderGridView) this.findViewById(R.id.gv_region);
		View mHeadView = this.getLayoutInflater().inflate(R.layout.activity_safe_header, null);
		mHeaderGitridView.addHeaderView(mHeadView);
		rl_sentitive = (RelativeLayout) mHeadView.findViewById(R.id.rl_sentitive);
		ll_sentitive = (LinearLayout) mHeadView.findViewById(R.id.ll_sentive);	
		ll_area = (LinearLayout) mHeadView.findViewById(R.id.ll_area);
		iv_f_net = (ImageView) mHeadView.findViewById(R.id.iv_f_net);
		iv_f_game = (ImageView) mHeadView.findViewById(R.id.iv_f_game);
		iv_f_soap = (ImageView) mHeadView.findViewById(R.id.iv_f_soap);
		iv_f_ktv = (ImageView) mHeadView.findViewById(R.id.iv_f_ktv);
		iv_f_bar = (ImageView) mHeadView.findViewById(R.id.iv_f_beerbar);
		iv_f_hotel = (ImageView) mHeadView.findViewById(R.id.iv_f_hotel);
		imageList = new ImageView[] {iv_f_net, iv_f_game, iv_f_soap,iv_f_ktv,iv_f_bar,iv_f_hotel};
		slideSwitch = (SlideSwitchView) mHeadView.findViewById(R.id.slideSwitch);
		ivBack.setOnClickListener(this);
	}

	private void initData() {

		fenceLists = mFenceController.getFriendBindLists(fid);
		setData();
		mFenceController.registerObserver(mFenceDataObserver);
		adapter = new GridAdapter(this, fenceLists);
		mHeaderGitridView.setAdapter(adapter);
		mHeaderGitridView.setOnItemLongClickListener(this);
		mHeaderGitridView.setOnItemClickListener(this);
		mHeaderGitridView.setOnTouchInvalidPositionListener(this);

		String displayName = "";
		// For the own user the sensitive-area header is hidden and no risk-area detail is fetched.
		if (mUserPreference.getId().equals(fid)) {
			displayName = mUserPreference.getName();
			rl_sentitive.setVisibility(View.GONE);
		} else {
			Friend f = mFriendController.getByFriendId(fid);
			if (f != null) {
				displayName = FriendController.getFriendRemark(f);
			}
			initSentitive();
			
		}
		
		tvTitle.setText(getString(R.string.safe_region_user,displayName));
		this.ivPre.setVisibility(View.VISIBLE);
		this.ivPre.setImageDrawable(this.getResources().getDrawable(R.drawable.iconfont_bangzhu));
		this.ivPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonWebViewClient.startActivity(ActivitySafeRegionDetail2.this, "安全围栏使用帮助", "http://www.help-portal.example/mbhelp.html");
			}
		});
		
		//add动画
		mHeaderGitridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			// Runs after the adapter refresh that an add triggers, and clears animations from
			// child 3 on, where the grid items start after the header.
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
					int oldTop, int oldRight, int oldBottom) {
				if(isAdd){
					int num = mHeaderGitridView.getChildCount();
					for(int i = 3;i<num;i++){
						mHeaderGitridView.getChildAt(i).clearAnimation();
					}
				isAdd = false;
				}
				
			}
		});
		
		// ckGetBind is false while this user's bindings have not been fetched yet; the dialog
		// cannot be cancelled and is dismissed in the callback.
		if(!mFenceController.ckGetBind(fid)){
			loaddialog = createInitDialog();
			loaddialog.show();
			mFenceController.reqGetBind(fid,new LooperWebArrCallback<List<Map<String,String>>>() {

				@Override
				public void onMainCompleted(Exception e, AsyncHttpResponse r, int ret,
						List<Map<String, String>> data) {
					if (loaddialog.isShowing()) {
						loaddialog.dismiss();
					}
					// ret 0 means the controller now holds fresh bindings, so the list is re-read
					// and re-laid out by setData; ret -1 and a network exception only show a
					// toast.
					if (ret == 0) {
						ToastUtil.showToast(ActivitySafeRegionDetail2.this, "获取数据完成");
						fenceLists = mFenceController.getFriendBindLists(fid);
						setData();
						adapter.setList(fenceLists);
				        adapter.notifyDataSetChanged();
					} else if (ret == -1) {
						ToastUtil.showToast(ActivitySafeRegionDetail2.this, "获取数据异常");
					} else if (e != null) {
						ToastUtil.showToast(ActivitySafeRegionDetail2.this, "网络异常");
					}
				}
			});
		}
	}
	
	private void setData(){
		Fence defaultFenceHome = null;
		Fence defaultFenceCompany = null;
		// The loop stops once both kinds are seen, so it keeps the last type "1" and last type "2"
		// found before that point; for [1a, 1b, 2c, 1d] it picks 1b and 2c.
		for(int i = 0; i < fenceLists.size() ; i++){
			Fence f = fenceLists.get(i);
			if("1".equals(f.getType())){
				defaultFenceHome = f;
				if(defaultFenceHome != null 
						&& defaultFenceCompany != null){
					break;
				}
			}else if("2".equals(f.getType())){
				defaultFenceCompany = f;
				if(defaultFenceHome != null 
						&& defaultFenceCompany != null){
					break;
				}
			}
		}

		// A missing type "1" or "2" fence gets a placeholder with no bind id; a found one is moved
		// to its fixed slot, index 0 or index 1.
		if(defaultFenceHome == null){
			defaultFenceHome = new Fence();
			defaultFenceHome.setType("1");
			defaultFenceHome.setName("家");
		}else{
			fenceLists.remove(defaultFenceHome);	
		}
		fenceLists.add(0, defaultFenceHome);
		
		if(defaultFenceCompany == null){
			defaultFenceCompany = new Fence();
			defaultFenceCompany.setType("2");
			defaultFenceCompany.setName("学校");
		}else{
			fenceLists.remove(defaultFenceCompany);
		}
		fenceLists.add(1, defaultFenceCompany);
		
		//add
		Fence fAdd = new Fence();
		fAdd.setType("3");
		fAdd.setName("添加");
		fenceLists.add(fAdd);
		
	}
	private void initSentitive() {

		getSentitiveData();
	}

	@Override
	protected void onPreview() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFenceController.unRegisterObserver(mFenceDataObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Toggles the drawable between the two levels, e.g. for (4, 5) level 4 becomes 5, and any
	 * other level becomes 4; the scale animation plays either way.
	 */
	public void Scale(ImageView iv, int oldLevel, int newLevel) {
		if (iv.getDrawable().getLevel() == oldLevel) {
			iv.getDrawable().setLevel(newLevel);

		} else {
			iv.getDrawable().setLevel(oldLevel);
		}
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_scale_icon);
		iv.startAnimation(mAnimation);
	}

	public static void startActivity(Context context, String fId) {
		Intent intent = new Intent(context, ActivitySafeRegionDetail2.class);
		intent.putExtra("fid", fId);
		context.startActivity(intent);
	}

	public void clickImage(View v) {
		switch (v.getId()) {
		case R.id.iv_f_net:
			Scale(iv_f_net, 4, 5);
			break;
		case R.id.iv_f_game:
			Scale(iv_f_game, 6, 7);
			break;
		case R.id.iv_f_soap:
			Scale(iv_f_soap,8, 9);
			break;
		case R.id.iv_f_ktv:
			Scale(iv_f_ktv,10, 11);
			break;
		case R.id.iv_f_beerbar:
			Scale(iv_f_bar,12, 13);
			break;
		case R.id.iv_f_hotel:
			Scale(iv_f_hotel,14, 15);
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {

		// Items start at child 3, after the header; every item animates, but the close badge is
		// shown only from child 5 up to the one before the last, which skips the two fixed slots
		// and the add tile.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_roate_scale);
		for (int i = 3; i < mHeaderGitridView.getChildCount(); i++) {
			
			isAnima = true;
			if(i > 4 && i < (parent.getChildCount() - 1)){
				
				View v = parent.getChildAt(i);
				GridAdapter.ViewHolder holder = (GridAdapter.ViewHolder) v.getTag();
				holder.mClose.setVisibility(View.VISIBLE);
				
			}
			parent.getChildAt(i).startAnimation(animation);
		}
		return true;
	}

	// 返回
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Builds one AreaObject per child of ll_area, using the same index into areaName and
			// imageList, so ll_area must not have more than six children.
			int count = this.ll_area.getChildCount();
			List<AreaObject> areaNew = new ArrayList<AreaObject>();
			for (int i = 0; i < count; i++) {
				AreaObject area = new AreaObject();
				area.setAreaName(areaName[i]);
				// An icon at its base level 4+2i is saved as "0", any other level as "1"; e.g.
				// icon 2 at level 9 gives "1".
				area.setSlide(imageList[i].getDrawable().getLevel() == (4+i*2)?"0":"1");
				areaNew.add(area);
			}
			int areaStatus = 0;
			if(this.slideSwitch.isChecked()){
				areaStatus = 1;
			}
			// Only the upload depends on sentitiveLoaded; the activity finishes either way without
			// waiting for the result.
			if (sentitiveLoaded)
			mRiskAreaController.setArea(fid, areaStatus, areaNew, new WebCallback<Void>() {

				@Override
				public void onConnect(AsyncHttpResponse r) {
					
				}
				@Override
				public void onProgress(AsyncHttpResponse r, long downloaded,
						long total) {
					
				}

				@Override
				public void onCompleted(Exception e, AsyncHttpResponse r,
						int ret, Void data) {
					
					LogUtil.i(TAG, "设置敏感");
				}
			});
			this.finish();
			break;

		default:
			break;
		}
	}

	public void getSentitiveData() {

		LogUtil.i(TAG, fid);
		// The detail's "Area" value is a JSON string that is parsed again; the switch, visibility
		// and sentitiveLoaded are updated only when that key is present.
		mRiskAreaController.getDetail(fid, new LooperWebArrCallback<JSONObject>() {
			@Override
			public void onMainCompleted(Exception e, AsyncHttpResponse r, int ret, JSONObject data) {
				if (e == null && ret == 0) {
					if (data != null) {
						try {
							slideButton_status = data.getString("S");
							if(data.has("Area")){
							JSONArray arr = new JSONArray(data.getString("Area"));
								if (arr!= null) {
									for (int i = 0; i < arr.length(); i++) {
										AreaObject area = new AreaObject();
										JSONObject item = arr.getJSONObject(i);

										areaList.add(area);
										int j = 0;
										if(item.getString("S").equals("1")){
											j = 1;
										}
											
										// Sets icon i to 4+2i plus 1 when its "S" is "1"; e.g. i =
										// 2 with "S" = "1" gives level 9, which Scale and onClick
										// read back.
										imageList[i].getDrawable().setLevel(4+i*2+j);
									}
								}

							if (slideButton_status.equals("1")) {
								slideSwitch.setChecked(true);
								ll_sentitive.setVisibility(View.VISIBLE);
							} else {
								slideSwitch.setChecked(false);
								ll_sentitive.setVisibility(View.GONE);
							}
							sentitiveLoaded = true;
							adapter.notifyDataSetChanged();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					} else {
						LogUtil.i(TAG, "失败");
					}
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In edit mode a click only hides the close badges and stops the animations from child 3
		// on; it opens nothing.
		if(isAnima){
			for (int i = 3; i < parent.getChildCount(); i++) {
				isAnima = false;
				View v = parent.getChildAt(i);
				GridAdapter.ViewHolder holder = (GridAdapter.ViewHolder) v.getTag();
				holder.mClose.setVisibility(View.GONE);
				 parent.getChildAt(i).clearAnimation();;
				
				
			}
		}else{
			LogUtil.i(TAG, position + "");
			
			// Positions 3 and 4 are the type "1" and type "2" slots (list index position - 3); a
			// placeholder without a bind id opens the selector for that type instead of a fence.
			if(position > 2 && position < 5){
				if(TextUtils.isEmpty(fenceLists.get(position - 3).getBindId())){
					ActivitySafeRegionSelector.startActivity(this,fid, (position == 3 ?"1":"2"),null);
					return;
				}
			}else if(position == fenceLists.size() + 2){
					ActivitySafeRegionSelector.startActivity(this,fid, "3",null);
					return;
			}
			
			// Any other list position, including a slot that has a bind id, opens the fence by
			// bind id.
			if(position > 0){
				Fence f = fenceLists.get(position - 3);
				ActivityFence.startActivity(this, f.getBindId());
			}
		}
		
		
	}

	@Override
	public boolean onTouchInvalidPosition(int motionEvent) {
		// Same reset as an item click in edit mode; returns false so the touch is not consumed.
		for (int i = 3; i < mHeaderGitridView.getChildCount(); i++) {
			isAnima = false;
			View v = mHeaderGitridView.getChildAt(i);
			GridAdapter.ViewHolder holder = (GridAdapter.ViewHolder) v.getTag();
			holder.mClose.setVisibility(View.GONE);
			mHeaderGitridView.getChildAt(i).clearAnimation();
		}
		return false;
	}

	
	//更新列表
	private FenceDataObserver mFenceDataObserver = new FenceDataObserver() {
		
		@Override
		public void notifyAddFence(final Fence fence) {
			// Events for other users are ignored; the list is changed only on the UI thread.
			if(!fid.equals(fence.getFriendId())){
				return;
			}
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Type "1" and type "2" fences replace their fixed slot; any other type goes
					// just before the add tile, so the tile stays last.
					if(fence.getType().equals("1")){
						fenceLists.remove(0);
						fenceLists.add(0,fence);
					}else if(fence.getType().equals("2")){
						fenceLists.remove(1);
						fenceLists.add(1,fence);
					}else{
						fenceLists.add((fenceLists.size() - 1),fence);
					}
					
					if(adapter != null){
						adapter.setList(fenceLists);
						adapter.notifyDataSetChanged();
					}
					
					
					// Lets the layout listener clear item animations after the grid redraws.
					isAdd = true;
					
				}
			});
			
		}

		@Override
		public void notifyDeleteFence(String friendId, final String bindId) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Finds the first entry with the given bind id; placeholders and the add tile
					// never match unless the bind id is a value they also carry.
					int deleteIndex = -1;
					for(int i = 0 ; i < fenceLists.size() ; i++){
						if(bindId.equals(fenceLists.get(i).getBindId())){
							deleteIndex = i;
							break;
						}
					}
					
					if(deleteIndex != -1){
						
						fenceLists.remove(deleteIndex);
						// Deleting a fixed slot puts a fresh placeholder back, so index 0 and
						// index 1 keep their types.
						if(deleteIndex == 0){
							Fence f = new Fence();
							f.setType("1");
							f.setName("家");
							fenceLists.add(0, f);
						}else if(deleteIndex == 1){
							Fence f = new Fence();
							f.setType("2");
							f.setName("学校");
							fenceLists.add(1, f);
						}
						adapter.notifyDataSetChanged();
					}
				}
			});		
		}
		
		@Override
		public void notifyLoadAllFence(String friendId, final List<Fence> list) {
			if(!fid.equals(friendId)){
				return;
			}
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The incoming list gets the placeholder and add-tile layout that setData
					// applies.
					fenceLists = new ArrayList<Fence>(list);
					setData();
					adapter.setList(fenceLists);
					adapter.notifyDataSetChanged();
					
				}
			});
		}

		@Override
		public void notifyModBindName(String friendId, final String bindId, final String bindName) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Only the first entry with the bind id is renamed, and the adapter redraws
					// just when one is found.
					for(int i = 0 ; i < fenceLists.size() ; i++){
						if(bindId.equals(fenceLists.get(i).getBindId())){
							fenceLists.get(i).setName(bindName);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			});
			
		}

		@Override
		public void notifyModBindFence(final Fence fence) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					for(int i = 0 ; i < fenceLists.size() ; i++){
						// Replaces the first entry with the same bind id; a fence that is not in
						// the list is ignored.
						if(fence.getBindId().equals(fenceLists.get(i).getBindId())){
							fenceLists.set(i,fence);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			});
		}
		
	};
	
	private Dialog createInitDialog() {
		// Not cancellable, so the dialog stays up until the bind request's callback dismisses it.
		final ProgressingDialog loadDialog = new ProgressingDialog(R.style.DimProgressingDialog, this);
		loadDialog.setCancelable(false);
		return loadDialog;
	}

}
