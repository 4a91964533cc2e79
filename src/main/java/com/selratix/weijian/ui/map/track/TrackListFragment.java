/*
 * Shows one person's batch track as a list grouped under sticky city headers, with that person's
 * avatar and a summary line above it. The host activity pushes data through onDatasChanged, which
 * swaps in its position list and an index-keyed map of group fields, then refreshes the adapter.
 * The adapter counts rows from the map but builds each row from the list at the same index, so
 * both must line up. Each row's tag picks one of three layouts, and tapping a tag-0 or tag-1 row
 * tells the host to switch mode and select that position. The avatar comes from the image cache
 * or, when absent, from ImageHelp, whose callback fills the view on the UI thread.
 */
package com.selratix.weijian.ui.map.track;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.DeviceUtil;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.TimeUtil;
import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.image.ImageHelp;
import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.dbmodel.PosOneDay;
import com.selratix.weijian.dbmodel.PosOneDayData;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.discovery.CommonWebViewClient;
import com.selratix.weijian.ui.view.CircularImage;
import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 批量轨迹 列表界面
 */
public class TrackListFragment extends TrackFragment implements ImageHelp.ImageHelpCallback<ImageView>{
	
	private static final String LTAG = TrackListFragment.class.getName();

	private StickyListHeadersListView mListView;
	private TrackListAdapter mAdapter;
	
	/**
	 * Summary line filled in onDatasChanged; it is found in init, so updates need the view to
	 * exist first.
	 */
	private TextView tvPosInfo;
	/**
	 * Stays null unless init finds a non-empty image id for the viewed user.
	 */
	private CircularImage ivAvatar;
	
	//轨迹数据list
	private List<PosOneDayData> mPosList = new ArrayList<PosOneDayData>();
	//轨迹数据map
	private Map<Integer,Map<String, String>> mPosMap = new HashMap<Integer,Map<String,String>>();
	//轨迹数据
	private Map<String,List<PosOneDay>> mPosInfoMaps = new HashMap<String,List<PosOneDay>>();
	
	private ImageController mImageController;
	/**
	 * Loads avatars missing from the cache and reports back through onCallback; it is released in
	 * onDestroy.
	 */
	private ImageHelp<ImageView> mImageHelp;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frament_track_list, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		init(view);
	}
	
	@Override
	public void onDestroy() {
		if(mImageHelp != null){
			mImageHelp.destroy();
		}
		super.onDestroy();
	}
	
	private void init(View v){
		
		UserPreference mUserPreference = UserPreference.getInstance(getActivity());
		mImageController = ImageController.getInstance(getActivity());
		mImageHelp = new ImageHelp<ImageView>();
		// Registers this fragment as the callback that receives loaded images.
		mImageHelp.init(mActivity, this);
		
		tvPosInfo = (TextView)v.findViewById(R.id.tv_posInfo);
		
		mListView = (StickyListHeadersListView)v.findViewById(R.id.lv_poss);
		mListView.setFitsSystemWindows(true);
		
		mAdapter = new TrackListAdapter();
		// The adapter is wrapped twice: the alpha adapter fades rows in, and the decorator adapts
		// it to the sticky-header list, which it reaches through the wrapper set on the next
		// lines.
		AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(mAdapter);
		StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = 
				new StickyListHeadersAdapterDecorator(animationAdapter);	
        stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(mListView));
        // Both animators wait 150 ms before the first items appear.
        animationAdapter.getViewAnimator().setInitialDelayMillis(150);
        stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(150);
        
		mListView.setAdapter(stickyListHeadersAdapterDecorator);
		// ll_empty is shown while the adapter reports zero rows.
		mListView.setEmptyView(v.findViewById(R.id.ll_empty));
		
		String imgId = null;
		// The viewed user id is the host's fid; for the logged-in user the avatar id is read from
		// preferences, otherwise from the stored friend record.
		if(mUserPreference.getId().equals(((TrackActivity)mActivity).fid)){
			imgId = mUserPreference.getImgId();
		}else{
			Friend f = FriendController.getInstance(mActivity).getByFriendId(((TrackActivity)mActivity).fid);
			// With no friend record, init stops here and the avatar stays unset; the list and
			// adapter are already in place by this point.
			if(f == null){
				LogUtil.d(LTAG, "friend is empty");
				return;
			}
			imgId = f.getImgId();
		}
		// ivAvatar is only looked up when an image id exists.
		if(!TextUtils.isEmpty(imgId)){
			ivAvatar = (CircularImage)v.findViewById(R.id.iv_avatar);
			// Cached bytes are decoded at once; null or zero-length bytes fall back to an
			// asynchronous load keyed by the view's toString, giving each view its own key.
			byte[] imgbyte = mImageController.getImage(imgId);
			if(imgbyte != null && imgbyte.length != 0){
				ivAvatar.setImageBitmap(BitmapFactory.decodeByteArray(imgbyte, 0, imgbyte.length));
			}else{
				mImageHelp.attach(imgId, ivAvatar.toString(), ivAvatar);
			}
		}
	}
	
	@Override
	public void onDatasChanged() {
		// With no host activity there is nothing to read, so the call returns.
		if(mActivity == null){
			return;
		}
		// The fields are reassigned to whatever the host returns, so the adapter reads the host's
		// current collections.
		mPosList = mActivity.getDatasList();
		mPosMap = mActivity.getDataMap();
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
		// The header string takes the city count and the position count as its two arguments and
		// is parsed as HTML.
		tvPosInfo.setText(Html.fromHtml(
				getString(R.string.track_list_header_title, 
						((TrackActivity)mActivity).mCityNum == 0 ? 0 : ((TrackActivity)mActivity).mCityNum, 
						((TrackActivity)mActivity).mPosNum == 0 ? 0 : ((TrackActivity)mActivity).mPosNum)));
	}

	@Override
	public void onCallback(ArrayList<String> onlyStrs,
			ArrayList<ImageView> cookies, final String imgid) {
		if(mActivity != null){
			// Views must be changed on the UI thread, so the decode is posted there.
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The bytes are read again from the cache by id, and the avatar is set only if
					// this load was requested for ivAvatar.
					byte[] bs = mImageController.getImage(imgid);
					if(bs != null && cookies.contains(ivAvatar)){
						ivAvatar.setImageBitmap(BitmapFactory.decodeByteArray(bs, 0, bs.length));
					}
				}
			});
			
		}
		
	}
	
	/**
	 * Holder for tag-0 rows, showing one time and a street line; position is kept so onClick can
	 * report which row was tapped.
	 */
	class MTAG0Holder{
		int position;
		TextView tvTime;
		TextView tvAddr;
		
		public MTAG0Holder(View v) {
			tvTime = (TextView)v.findViewById(R.id.tv_time);
			tvAddr = (TextView)v.findViewById(R.id.tv_addr);
		}
		
		void bindData(int index,PosOneDayData data){
			tvTime.setText(TimeUtil.trackTime(data.getCtime()));
			String street = data.getStreet();
			position = index;
			tvAddr.setText(getString(R.string.track_list_item_tag_0_tv,street));
		}
	}
	
	/**
	 * Holder for tag-1 rows, which show a start time, an end time, the street and a duration
	 * between them.
	 */
	class MTAG1Holder{
		int position;
		TextView tvsTime;
		TextView tveTime;
		TextView tvAddr;
		TextView tviTime;
		View line;
		
		public MTAG1Holder(View v) {
			tvsTime = (TextView)v.findViewById(R.id.tv_stime);
			tveTime = (TextView)v.findViewById(R.id.tv_etime);
			tvAddr = (TextView)v.findViewById(R.id.tv_addr);
			tviTime = (TextView)v.findViewById(R.id.tv_itime);
			line = v.findViewById(R.id.view_tag1_line);
		}
		
		void bindData(int index,PosOneDayData data){
			tvsTime.setText(TimeUtil.trackTime(data.getCtime()));
			tveTime.setText(TimeUtil.trackTime(data.getUtime()));
			String street = data.getStreet();
			position = index;
			tvAddr.setText(street);
			// The duration text is computed from the start and end times.
			tviTime.setText(getString(R.string.track_list_item_tag1_time, 
					TimeUtil.calculateUCTime(data.getCtime(), data.getUtime())));
			// The connector line's layout height is set from a scale derived from the start and
			// end times, converted from dip to pixels.
			ViewGroup.LayoutParams params = line.getLayoutParams();
			params.height = DeviceUtil.dip2px(mActivity, TimeUtil.calculateUCTimeScale(data.getCtime(), data.getUtime()));
		}
	}
	
	/**
	 * Holder for tag-2 rows, which carry only a button; getView fills position and tags the button
	 * with this holder so onClick recognises it.
	 */
	class MTAG2Holder{
		int position;
		Button btnTag;
		
		public MTAG2Holder(View v) {
			btnTag = (Button)v.findViewById(R.id.bt_tag2);
		}
	}
	
	/**
	 * 创建分组标题的holder
	 */
	private MHeaderHolder buildHeader(View v){
        MHeaderHolder holder = new MHeaderHolder();
        holder.tvHead = (TextView)v.findViewById(R.id.tv_title);
        return holder;
	}
	
	private static class MHeaderHolder{
		TextView tvHead;
	}
	
	/**
	 * tab轨迹 列表项适配器
	 */
	private class TrackListAdapter extends BaseAdapter implements StickyListHeadersAdapter,View.OnClickListener{

		@Override
		public int getCount() {
			// The row count comes from the group map while getView indexes the list, so the two
			// sizes must match.
			return mPosMap.size();
		}

		@Override
		public Object getItem(int position) {
			LogUtil.d(LTAG, " adapter get item" + position);
			// Keys are positions boxed as Integer; a position with no entry yields null.
			return mPosMap.get(position);
		}

		@Override
		public long getHeaderId(int position) {
			// Rows with the same parentIndex fall under one header; a missing or non-numeric value
			// throws here.
			return Integer.parseInt(((Map<String,String>)getItem(position)).get("parentIndex"));
		}

		@Override
		public long getItemId(int position) {
			LogUtil.d(LTAG, " adapter get item id" + position);
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			LogUtil.d(LTAG, " adapter get item view type" + position);
			// The view type is the same group index used as the header id.
			return (int)getHeaderId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PosOneDayData data = mPosList.get(position);
			// The row tag, parsed from a string, selects the layout; for example tag 1 inflates
			// the layout with two times and a connector line. A tag other than 0, 1 or 2 returns
			// convertView as it was passed in.
			int tag = Integer.parseInt(data.getTag());
			switch (tag) {
			case 0:{
				MTAG0Holder holder = null;
				// A recycled view is reused only when its tag is a holder of this row's kind;
				// otherwise a fresh view is inflated and tagged.
				if(convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof MTAG0Holder)){
					convertView = ((TrackActivity) mActivity).getLayoutInflater().inflate(R.layout.track_list_item_tag_0_view, parent, false);
					holder = new MTAG0Holder(convertView);
                    convertView.setTag(holder);
				}else{
					holder = (MTAG0Holder)convertView.getTag();
				}
				holder.bindData(position, data);
                // The whole row is the click target; onClick finds the holder through the view's
                // tag.
                convertView.setOnClickListener(this);
				break;
			}
			case 1:{
				MTAG1Holder holder = null;
				if(convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof MTAG1Holder)){
					convertView = ((TrackActivity) mActivity).getLayoutInflater().inflate(R.layout.track_list_item_tag_1_view, parent, false);
					holder = new MTAG1Holder(convertView);
					convertView.setTag(holder);
				}else{
					holder = (MTAG1Holder)convertView.getTag();
				}
				holder.bindData(position, data);
				convertView.setOnClickListener(this);
				break;
			}
			case 2:{
				MTAG2Holder holder = null;
				if(convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof MTAG2Holder)){
					convertView = ((TrackActivity) mActivity).getLayoutInflater().inflate(R.layout.track_list_item_tag_2_view, parent, false);
					holder = new MTAG2Holder(convertView);
					convertView.setTag(holder);
				}else{
					holder = (MTAG2Holder)convertView.getTag();
				}
				// Tag-2 rows bind no track data, only their position.
				holder.position = position;
				holder.btnTag.setTag(holder);
				holder.btnTag.setOnClickListener(this);
				convertView.setOnClickListener(this);
				break;
			}
			}
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			MHeaderHolder holder = null;
			// Header views are recycled whenever they carry any tag.
			if(convertView == null || convertView.getTag() == null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_track_list_parent, parent, false);
				holder = buildHeader(convertView);
                convertView.setTag(holder);
			}else{
				holder = (MHeaderHolder)convertView.getTag();
			}
			
			Map<String,String> map = (Map<String,String>)getItem(position);
			// The header text is the city of the group that this row position belongs to.
			holder.tvHead.setText(map.get("city"));
			return convertView;
		}

		@Override
		public void onClick(View v) {
			LogUtil.d(LTAG, "on item click");
			Object tag = v.getTag();
			// Tag-0 and tag-1 rows both switch the host to mode 0 and select the tapped position.
			if(tag instanceof MTAG0Holder){
				MTAG0Holder h = (MTAG0Holder)tag;
				((TrackActivity)mActivity).setModel(0, true);
				((TrackActivity)mActivity).setSelect(true, h.position);
			}else if(tag instanceof MTAG1Holder){
				MTAG1Holder h = (MTAG1Holder)tag;
				((TrackActivity)mActivity).setModel(0, true);
				((TrackActivity)mActivity).setSelect(true, h.position);
			}else if(tag instanceof MTAG2Holder){
				// Tag-2 rows and their button open a fixed help page in the in-app web view with a
				// fixed title.
				CommonWebViewClient.startActivity(mActivity, "问题详情", "http://www.app.example/faqLocation.html");
			}
		}
	}
	
}
