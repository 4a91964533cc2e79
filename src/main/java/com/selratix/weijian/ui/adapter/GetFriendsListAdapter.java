/*
 * Shows friends from the caller's list as rows with an avatar and a name. getView reuses a row
 * only when it already carries a ViewHolder; otherwise it inflates and tags a new one.
 * bindViewData then fills the row for the position. The name falls back to the friend id when it
 * is empty, and the avatar is loaded by image id through the image cache manager.
 */
package com.selratix.weijian.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.bean.FriendBean;
import com.selratix.weijian.cache.XCloudImageCacheManager;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.util.ViewUtils;

import java.util.List;

/**
 * 
 * 文件描述：对获取到的添加好友列表进行展示
 */
public class GetFriendsListAdapter extends BaseAdapter {

	private UserPreferences mUserPreferences = UserPreferences.getInstance();
	private LayoutInflater inflater;
	private Context context;
	private List<FriendBean> friends;
	private Bitmap defaultBitmap;

	public GetFriendsListAdapter(Context contexr, List<FriendBean> friends) {
		this.inflater = LayoutInflater.from(contexr);
		this.context = contexr;
		// Decodes the launcher icon once, when the adapter is built, rather than on each bind.
		this.defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		this.friends = friends;
	}

	@Override
	public int getCount() {
		// Count and items come straight from the list it was given, so that list must not change
		// without notifyDataSetChanged being called on this adapter.
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reuses a recycled row only if it has a holder tag. Otherwise it inflates a row and tags
		// it with a new holder.
		if (null != convertView && null != convertView.getTag()) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = initLayout(parent);
			holder = buildeHolder(convertView);
			convertView.setTag(holder);
		}

		bindViewData(holder, position);
		bindOnTouchListener(holder, position);
		return convertView;
	}

	/**
	 * 
	 * 功能：绑定视图数据
	 * 
	 * @param holder
	 * @param position
	 */
	private void bindViewData(ViewHolder holder, int position) {
		// Keeps the bound bean on the holder, so the row's current FriendBean can be read back
		// from the view's tag.
		holder.friendBean = friends.get(position);
		String fname = holder.friendBean.getName();
		String fid = holder.friendBean.getFid();
		// An empty name falls back to the friend id. For example, a name of "" with fid "abc"
		// shows "abc".
		if (!fname.equals("")) {
			holder.tFname.setText(fname);
		} else {
			holder.tFname.setText(fid);
		}
		// Loads the avatar by the friend's image id on every bind, so a recycled row gets its new
		// image.
		XCloudImageCacheManager.getInstance(context).displayImg(
				holder.imgAvatar, holder.friendBean.getImgId(), null, null);
	}

	/**
	 * 
	 * 功能：绑定触摸监听
	 * 
	 * @param holder
	 * @param position
	 */
	private void bindOnTouchListener(ViewHolder holder, int position) {
	}

	/**
	 * 
	 * 功能：初始化列表子item布局
	 * 
	 * @param parent
	 */
	private View initLayout(ViewGroup parent) {
		View convertView = inflater.inflate(R.layout.screen_item_get_friends,
				parent, false);
		return convertView;
	}

	/**
	 * 
	 * 功能：构建视图缓存
	 * 
	 * @param convertView
	 */
	private ViewHolder buildeHolder(View convertView) {

		ViewHolder holder = new ViewHolder();
		holder.imgAvatar = (ImageView) ViewUtils.findViewById(convertView,
				R.id.imgAvatar);
		// Only the avatar and name views are looked up. The row layout's other views are not held.
		holder.tFname = (TextView) ViewUtils.findViewById(convertView,
				R.id.txtFname);
		return holder;
	}

	/**
	 * 
	 * 文件描述：同意添加好友列表缓存
	 */
	static class ViewHolder {
		int position;
		ImageView imgAvatar;
		TextView tFname;
		/**
		 * Holds the bean from the most recent bind. It changes when the row is recycled for
		 * another position.
		 */
		FriendBean friendBean;
	}

}
