/*
 * List adapter for friend messages. getView recycles rows through a ViewHolder, and bindViewData
 * sets each row's text, bold state and button from the message's action code. One shared
 * ActionOnClick handles the row button. For a pending request (action 0) it opens a dialog.
 * Agreeing runs ActionAlertOnClick, which calls the server and then sets the message to action 1
 * or 4 in memory and in the local database. Ignoring deletes the message locally. Actions 5 and 6
 * open the friend's track map. The list is the caller's own instance, which changeData refills in
 * place.
 */
package com.selratix.weijian.ui.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selratix.weijian.R;
import com.selratix.weijian.bean.UserBean;
import com.selratix.weijian.cache.XCloudImageCacheManager;
import com.selratix.weijian.manager.FriendManager;
import com.selratix.weijian.network.xcloud.XCloudApiUtil;
import com.selratix.weijian.network.xcloud.callback.async.JsonToBeanXCloudResponseHandlerInterface;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.sqlite.XCloudDBUtil;
import com.selratix.weijian.sqlite.table.FriendMessageTable;
import com.selratix.weijian.ui.screen.LookFriendTrackMapActivity;
import com.selratix.weijian.util.DialogUtil;
import com.selratix.weijian.util.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.util.ViewUtils;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 功能：信息列表适配器
 * 
 * @ClassName: FriendMsgListAadpter
 */
public class FriendMsgListAadpter extends BaseAdapter {
	/**
	 * Log tag, taken from the class's full name.
	 */
	private static final  String LTAG = FriendMsgListAadpter.class.getName();
	
	private LayoutInflater inflater;
	private Context context;
	private SwipeMenuListView listView;
	/**
	 * The caller's list object. changeData mutates it rather than replacing it, so the caller's
	 * reference sees the same contents.
	 */
	private List<FriendMessageTable> list;
	/**
	 * One listener instance serves every row. It finds its row through the button's tag.
	 */
	private ActionOnClick onClick;
	private FriendManager friendManager;
	
	public FriendMsgListAadpter(Context context, SwipeMenuListView listView,
								List<FriendMessageTable> list) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.listView = listView;
		this.list = list;
		this.onClick = new ActionOnClick();
		this.friendManager = FriendManager.getInstance(context);
	}

	/**
	 * If the argument is the same object as list, clear() empties it first and addAll then adds
	 * nothing.
	 */
	public void changeData(List<FriendMessageTable> list) {
		this.list.clear();
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across changeData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reuses a recycled row only if it carries a holder. Otherwise it inflates a row, builds a
		// holder and tags the view so the next reuse finds it.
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
	 * 功能：绑定监听器
	 * @param holder
	 * @param position
	 */
	private void bindOnTouchListener(ViewHolder holder, int position) {

	}

	/**
	 * 
	 * 功能：绑定视图数据
	 * @param holder
	 * @param position
	 */
	private void bindViewData(ViewHolder holder, int position) {
		// Stored so the shared click listener can find this row's message. Rebinding a recycled
		// row overwrites it.
		holder.position = position;
		FriendMessageTable msg = list.get(position);
		holder.phone = msg.getFriendId();
		XCloudImageCacheManager.getInstance(context).displayImg(
				holder.imgAvatar, msg.getImgID(), null, null);

		// Bold is set or cleared on every bind because a recycled row keeps the previous item's
		// paint state.
		TextPaint tp = holder.tId.getPaint();
		TextPaint tp2 = holder.tContent.getPaint();
		if (msg.isNew()) {
			tp.setFakeBoldText(true);
			tp2.setFakeBoldText(true);
		} else {
			tp.setFakeBoldText(false);
			tp2.setFakeBoldText(false);
		}

		holder.tId.setText(msg.getName());
		if (TextUtils.isEmpty(msg.getContent())) {
			holder.tContent.setVisibility(View.VISIBLE);
		} else {
			holder.tContent.setVisibility(View.VISIBLE);
			holder.tContent.setText(msg.getContent());
		}
		holder.tTime.setText(msg.getTime());

		// message action; 0：默认，1：同意添加, 2:删除， 3:被拒绝加关注, 4:拒绝加关注, 5:离开围栏, 6:进入围栏
		switch (msg.getAction()) {
		case 0:
			holder.btnAction.setText("同意添加");
			holder.tContent.setText("请求加我为好友");
			// Uses the Resources.getColor overload that takes only a colour id.
			holder.btnAction.setBackgroundColor(context.getResources().getColor(R.color.holo_blue_light_transparent));
			holder.btnAction.setClickable(true);
			break;
		case 1:
			holder.tContent.setText("已成为好友");
			holder.btnAction.setText("");
			holder.btnAction.setBackgroundColor(0); // 设置按钮背景色，0透明
			holder.btnAction.setClickable(false);
			break;
		case 2:
			holder.tContent.setText("已离开好友圈");
			holder.btnAction.setText("");
			holder.btnAction.setBackgroundColor(0); // 设置按钮背景色，0透明
			holder.btnAction.setClickable(false);
			break;
		case 3:
			holder.tContent.setText("请求被拒绝");
			holder.btnAction.setText("");
			holder.btnAction.setBackgroundColor(0); // 设置按钮背景色，0透明
			holder.btnAction.setClickable(false);
			break;
		case 4:
			holder.tContent.setText("已拒绝添加");
			holder.btnAction.setText("");
			holder.btnAction.setBackgroundColor(0); // 设置按钮背景色，0透明
			holder.btnAction.setClickable(false);
			break;
		case 5:
			holder.tContent.setText("已离开围栏范围");
			holder.btnAction.setText("");
			holder.btnAction.setBackgroundColor(0); // 设置按钮背景色，0透明
			holder.btnAction.setClickable(false);
			break;
		case 6:
			holder.tContent.setText("已进入围栏范围");
			holder.btnAction.setText("");
			holder.btnAction.setBackgroundColor(0); // 设置按钮背景色，0透明
			holder.btnAction.setClickable(false);
			break;

		case 7:
			holder.tContent.setText(msg.getContent());
			holder.btnAction.setBackgroundColor(0); // 设置按钮背景色，0透明
			holder.btnAction.setClickable(false);
			break;
		case 8:
			holder.tContent.setText(msg.getContent());
			holder.btnAction.setBackgroundColor(0); // 设置按钮背景色，0透明
			holder.btnAction.setClickable(false);
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * 功能：初始化信息列表层，子item
	 * @param parent
	 */
	public View initLayout(ViewGroup parent) {
		// Passes false for attachToRoot so the parent's layout params apply but ListView can add
		// the row itself.
		View convertView = inflater.inflate(R.layout.screen_item_friend_msg, parent, false);
		return convertView;
	}

	/**
	 * 
	 * 功能：构建视图缓存
	 * @param convertView
	 */
	private ViewHolder buildeHolder(View convertView) {

		ViewHolder holder = new ViewHolder();
		holder.imgAvatar = (ImageView) ViewUtils.findViewById(convertView, R.id.imgAvatar);
		holder.tId = (TextView) ViewUtils.findViewById(convertView, R.id.txtId);
		holder.tContent = (TextView) ViewUtils.findViewById(convertView, R.id.txtContent);
		holder.tTime = (TextView) ViewUtils.findViewById(convertView, R.id.tvTime);
		holder.btnAction = (Button) ViewUtils.findViewById(convertView, R.id.btnAction);
		// The placeholder is set once, when the holder is built. After that, displayImg sets the
		// avatar on each bind.
		holder.imgAvatar.setImageResource(R.drawable.ic_launcher);
		holder.btnAction.setOnClickListener(onClick);
		// The tag lets ActionOnClick get back to the holder and, through holder.position, to the
		// message currently bound to the row.
		holder.btnAction.setTag(holder);
		return holder;
	}

	/**
	 * 
	 * 文件描述：查看提示信息缓存构建器
	 */
	static class ViewHolder {
		/**
		 * Set to -1 until the first bind gives it a real position.
		 */
		int position = -1;
		ImageView imgAvatar;
		Button btnAction;
		TextView tId;
		TextView tContent;
		TextView tTime;
		// 好友ID
		String phone;
	}

	/**
	 * 
	 * 功能：响应事件
	 * @ClassName: ActionOnClick
	 */
	private class ActionOnClick implements View.OnClickListener {
		public ActionOnClick() {

		}

		@Override
		public void onClick(View v) {
			// The tag is the holder set in buildeHolder. A button without one is logged and
			// ignored.
			ViewHolder holder = (ViewHolder) v.getTag();
			if (holder == null) {
				LogUtil.d(LTAG, "ActionClick holder is null!");
				return;
			}
			// Uses the position from the most recent bind, so the message is the one the row shows
			// at click time.
			FriendMessageTable msg = (FriendMessageTable) list.get(holder.position);
			if (msg == null) {
				LogUtil.d(LTAG, "ActionClick bean is null!");
				return;
			}

			String friendId = msg.getFriendId();
			int action = msg.getAction();
			LogUtil.i(LTAG, "ActionOnClick onClick -->id:" + friendId + ",action:" + action);

			switch (action) {
			case 0:// 0：默认
				// positive 更新网络好友列表状态及本地数据库好友列表while of relationship;
				DialogUtil.getAlertDialog(context, "", R.string.add_friend_title)
						.setPositiveButton(R.string.add_friend_comfrim,
								new ActionAlertOnClick(holder, friendId, "agree"))
						.setNegativeButton(R.string.add_friend_igonre,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Uses the message read when the dialog opened, so a rebind
										// in between does not change the target row.
										XCloudDBUtil.getInstance(context).getFriendMessageDAO().deleteMsgById(msg.get_id());
										list.remove(msg);
										notifyDataSetChanged();
										dialog.dismiss();
									}
								}) // negative 删除
						.show();
				break;

			case 1:// 1：同意添加

				// Both buttons pass a null listener, so either one only closes the dialog. Nothing
				// is changed.
				DialogUtil.getAlertDialog(context, "", R.string.unfollow_friend_title)
						.setPositiveButton(R.string.comfirm, null)
						.setNegativeButton(R.string.cancel, null)
						.show();

				break;

			// 好友离开或进入围栏消息，查看好友轨迹
			case 5:
				// An anonymous Intent subclass sets the flag and extra in an instance initializer.
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
				context.startActivity(new Intent(context, LookFriendTrackMapActivity.class) {
					{
						addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						putExtra("userBean", new UserBean(msg.getFriendId(), msg.getName(), msg.getImgID()));
					}
				});

				break;

			case 6:// transport the friendId and name & avtar path to InA

				// Same as case 5: opens the track map with the friend's id, name and image id.
				context.startActivity(new Intent(context, LookFriendTrackMapActivity.class) {
					{
						addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						putExtra("userBean", new UserBean(msg.getFriendId(), msg.getName(), msg.getImgID()));
					}
				});

				break;

			default:
				break;
			}
		}
	}

	/**
	 * 功能：响应事件，处理好友验证信息
	 * 
	 */
	private class ActionAlertOnClick implements DialogInterface.OnClickListener {
		/**
		 * Built in the constructor, shown when the request starts and dismissed when it finishes.
		 */
		private ProgressDialog pDialog;
		private String friendId;
		private String action;
		private ViewHolder holder;
		private FriendMessageTable msg;

		public ActionAlertOnClick(ViewHolder holder, String friendId, String action) {
			this.friendId = friendId;
			this.action = action;
			this.holder = holder;
			// Reads the message once, at construction, which happens when the user tapped the
			// row's button.
			this.msg = list.get(holder.position);
			// Passes the still-null field in and keeps the dialog DialogUtil returns.
			pDialog = DialogUtil.createLoadingDialog(context, pDialog, "", context.getString(R.string.adding));
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Both branches send the same action. In this class the listener is attached only to
			// the positive button of the case 0 dialog.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				action(holder, friendId, "", action);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				action(holder, friendId, "", action);
				break;

			default:
				break;
			}
		}

		/**
		 * 更新网络好友列表状态, 本地数据库好友列表while of relationship，标志添加關注；
		 */
		private void action(final ViewHolder holder, String friendId, String content, final String action) {
			// Sends the friend id and action with empty content. The callback below drives the
			// progress dialog and the local update.
			XCloudApiUtil.Friend.msgAction(friendId, content, action, new JsonToBeanXCloudResponseHandlerInterface<String>() {

				@Override
				public void onStart() {
					pDialog.show();
					super.onStart();
				}

				@Override
				public void onFinish() {
					pDialog.dismiss();
					super.onFinish();
				}

				@Override
				public String getResponseData(JSONArray dataJsonArray) throws Throwable {
					// The data array is not parsed. Success handling uses only the bean's status,
					// description and data.
					return null;
				}

				@Override
				public IXCloudApiBean<String> getResponseXCloudApiBean(JSONObject responseJson)
						throws Throwable {
					return super.getResponseXCloudApiBean(responseJson);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<String> bean) {
					ToastUtil.showToast(context, bean.getDesc());
					LogUtil.i(LTAG, "action onSuccess-->bean:" + bean.getStatus() + "," + bean.getData());
			    
					// Uses the message read when the dialog opened, so a rebind or shift of the
					// list meanwhile does not change which row is updated.
					FriendMessageTable msg = ActionAlertOnClick.this.msg;
					// "agree" stores action 1 (now friends), and any other value stores 4
					// (refused). Both the in-memory message and the database row are updated, so
					// the list and stored data match.
					if (action.equals("agree")) {
						msg.setAction(1);
						XCloudDBUtil.getInstance(context).getFriendMessageDAO().updateMsgAction(msg.get_id(), 1);
					} else {
						msg.setAction(4);
						XCloudDBUtil.getInstance(context).getFriendMessageDAO().updateMsgAction(msg.get_id(), 4);
					}

					// Reloads the friend list with this adapter's request code, then redraws so
					// the row shows its new action.
					friendManager.getFriendsData(REQ_FRIENDMSGLISTAADPTER); // 刷新好友列表
					notifyDataSetChanged();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						IXCloudApiBean<String> bean) {
					LogUtil.i(LTAG, "action onFailure-->bean:" + bean.getStatus() + "," + bean.getDesc());
					// Only status -5 shows a connection-error toast. Other failures are just
					// logged.
					switch (bean.getStatus()) {
					case -5: // 连接错误
						ToastUtil.showToast(context, R.string.error_wrong_conn);
						break;

					default:
						break;
					}
				}
			});
		}

	}
	
	/**
	 * Request code passed to FriendManager.getFriendsData when the friend list is refreshed.
	 */
	private static final int REQ_FRIENDMSGLISTAADPTER = 400;

}
