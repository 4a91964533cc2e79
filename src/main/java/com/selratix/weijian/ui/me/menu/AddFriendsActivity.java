/*
 * Presents an add-friend screen that combines a search box, a QR-scan entry, a contacts entry and
 * WeChat/QQ invitation sharing. Typing swaps the shortcut panel for a result list, and the
 * keyboard's search action calls actionSearch, which queries mUserController and refills
 * searchInfoModelList for SearchInfoAdapter to render. The adapter loads missing avatars through
 * mImageHelp, which reports back to onCallback. A scanned QR result arrives in onActivityResult
 * and is split by its path prefix into a friend request or a device bind check. Both go through
 * adding, which keeps pDialog on screen until the network callback returns, and toasts and list
 * updates from those callbacks are posted with runOnUiThread.
 */
package com.selratix.weijian.ui.me.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selratix.weijian.R;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.device.DeviceController;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.image.ImageHelp;
import com.selratix.weijian.model.SearchInfoModel;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.me.account.AccountBindActivity;
import com.selratix.weijian.ui.me.share.ShareSocial;
import com.selratix.weijian.ui.relation.device.DeviceBindActivity;
import com.selratix.weijian.ui.relation.device.DeviceIdentifiedActivity;
import com.selratix.weijian.ui.view.CircularImage;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.zxing.CaptureActivity;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ImageHelpCallback so that avatar downloads started in SearchInfoAdapter.getView
 * report back to onCallback.
 */
public class AddFriendsActivity extends BaseMeActivity implements ImageHelp.ImageHelpCallback<CircularImage> {
	private static final String LTAG = BaseMeActivity.class.getName();
	
	/**
	 * Request code that links the CaptureActivity launch in onClick to its branch in
	 * onActivityResult.
	 */
	private static final int REQ_QRCODEADD = 301;
	private LinearLayout rlCommon;

	private EditText etSearch;   // 搜索输入框
	private ListView lvSearchResult;
	private ProgressingDialog pDialog;
	private TextView tvCancel;
	private TextView emptyView;
		
	private ImageController mImageController;
	private ImageHelp<CircularImage>  mImageHelp;
	private SearchInfoAdapter mAdapter;
	/**
	 * Backing list for SearchInfoAdapter. actionSearch clears and refills it only inside
	 * runOnUiThread, and notifyDataSetChanged follows, so the list is not changed from the network
	 * callback's own thread.
	 */
	private List<SearchInfoModel> searchInfoModelList = new ArrayList<SearchInfoModel>();
	/**
	 * Bind-account dialog, created by initBindAlertDialog the first time a device check returns
	 * status 2 and reused after that.
	 */
	private AlertDialog builder;
	
	/**
	 * Id taken from the last scanned QR code after its prefix is stripped. onActivityResult passes
	 * it to adding, and gotoAdd validates it.
	 */
	private String callStr;
	
	
	public static void startActivity(Context cont){
    	Intent it = new Intent(cont,AddFriendsActivity.class);
    	cont.startActivity(it);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inflates into rlBody from BaseMeActivity, so the base layout and its tvTitle stay around
		// this screen's content.
		getLayoutInflater().inflate(R.layout.activity_add_friends, rlBody, true);
	
		mImageController = ImageController.getInstance(getApplicationContext());
		mImageHelp = new ImageHelp<CircularImage>();
		// Registers this activity as both the context and the ImageHelpCallback, so finished
		// avatar loads land in onCallback.
		mImageHelp.init(this, this);
		
		init();
	}
	
	private void init(){
		tvTitle.setText(R.string.friends_add);
	
		pDialog = new ProgressingDialog(AddFriendsActivity.this,R.string.adding);
		
		// The activity is the listener for these four rows, and onClick's switch on the view id
		// dispatches each one.
		findViewById(R.id.rl_sm).setOnClickListener(this);
		findViewById(R.id.ll_add_contacts).setOnClickListener(this);
		findViewById(R.id.ll_add_wx).setOnClickListener(this);
		findViewById(R.id.ll_add_qq).setOnClickListener(this);
		
		lvSearchResult = (ListView)findViewById(R.id.lv_search_result);
		rlCommon = (LinearLayout) findViewById(R.id.common_container);
		
		tvCancel = (TextView)findViewById(R.id.tv_cancel);
		etSearch = (EditText) findViewById(R.id.et_search);
		etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty text shows the result list and cancel button and hides the
				// shortcut panel. Clearing the text reverses this but leaves searchInfoModelList
				// as it was.
				if(s.length()>0){
					tvCancel.setVisibility(View.VISIBLE);
					lvSearchResult.setVisibility(View.VISIBLE);
					
					rlCommon.setVisibility(View.GONE);
				}else{
					tvCancel.setVisibility(View.GONE);
					lvSearchResult.setVisibility(View.GONE);
					
					rlCommon.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the search action sends a request. Other actions return false, so
						// the keyboard's default handling still runs.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							actionSearch();
							
							tvCancel.setVisibility(View.VISIBLE);
							lvSearchResult.setVisibility(View.VISIBLE);
							
							rlCommon.setVisibility(View.GONE);
							return true;
						}
						return false;
					}
				});
		

		emptyView = (TextView)findViewById(R.id.tv_empty);
		// The ListView shows tv_empty whenever getCount is 0, for example after a search with no
		// matches.
		lvSearchResult.setEmptyView(emptyView);
		mAdapter = new SearchInfoAdapter();
		lvSearchResult.setAdapter(mAdapter);
		
	}

	private void actionSearch() {
		String info = etSearch.getText().toString();
		// An empty query returns without a request, and the previous results stay listed.
		if (TextUtils.isEmpty(info))
			return;
		
		mUserController.search(info, new WebCallback<List<Map<String, String>>>() {
			@Override
			public void onConnect(AsyncHttpResponse resp) { }

			@Override
			public void onProgress(AsyncHttpResponse resp, long downloaded, long total) { }

			@Override
			public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, List<Map<String, String>> data) {

				// ret 0 is success. Any other value shows the network-error toast and leaves the
				// list as it was, although the refresh below still runs.
				if (ret == 0) {
					// Results are built in a local list off the UI thread and only swapped into
					// searchInfoModelList inside runOnUiThread.
					final List<SearchInfoModel> results = new ArrayList<SearchInfoModel>();
					
					if (data != null && data.size() > 0) {

						SearchInfoModel info;
						for (Map<String, String> map : data) {
							info = new SearchInfoModel();
							info.setName(map.get("Name"));
							info.setImgId(map.get("ImgID"));
							// Integer.parseInt throws if "Rel" is missing or not numeric, and none
							// of the results are then shown.
							info.setRel(Integer.parseInt(map.get("Rel")));
							info.setTag(map.get("Tag"));
							info.setUid(map.get("UID"));
							info.setWid(map.get("WID"));
							results.add(info);
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							searchInfoModelList.clear();
							searchInfoModelList.addAll(results);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showToast(AddFriendsActivity.this,getString( R.string.network_error));
						}
					});
				}

				// Posted in both branches, so the adapter refreshes after success and after
				// failure alike.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}
	
	@Override
	protected void onPreview() {}
	
	/**
	 * Restores the shortcut panel and hides the keyboard. The query text and the listed results
	 * are kept.
	 */
	public void clickCancelSearch(View v) {
		tvCancel.setVisibility(View.GONE);
		rlCommon.setVisibility(View.VISIBLE);
		lvSearchResult.setVisibility(View.GONE);
		etSearch.clearFocus();
		hideInputMethod(etSearch);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_sm://扫一扫
			// The scanned text comes back through onActivityResult under REQ_QRCODEADD.
			startActivityForResult(new Intent(this , CaptureActivity.class) ,REQ_QRCODEADD);
			break;
		case R.id.ll_add_contacts://使用通讯录
			PhoneContactsActivity2.startActivity(this);
			break;
		case R.id.ll_add_wx://使用微信邀请
			// Both invitations build the title from the user's name plus a string resource, and
			// the link from the fixed share path plus the user's WId.
			ShareSocial.shareToWeixin(this, false, 
					mUserPreference.getName() + getString(R.string.invitation_friend_str_title), 
					getString(R.string.invitation_friend_str_msg), 
					"http://app.example/share/app/" + mUserPreference.getWId());
			break;
		case R.id.ll_add_qq://使用QQ邀请
			ShareSocial.shareToQQ(this, false, 
					mUserPreference.getName() + getString(R.string.invitation_friend_str_title), 
					getString(R.string.invitation_friend_str_msg), 
					"http://app.example/images/app_logo.png", 
					"http://app.example/share/app/" + mUserPreference.getWId(), 
					qqShareListener);
			break;
		}
	}
	

	private void gotoAdd() {

		// Rejects an empty id, and an id equal to the user's own SIM value, before any friend
		// request is sent.
		if(TextUtils.isEmpty(callStr)){
			ToastUtil.showToast(AddFriendsActivity.this, "微见号或手机号不能为空");
		}else{

			if(callStr.equals(mUserPreference.getSIM())){
				ToastUtil.showToast(AddFriendsActivity.this, "不能添加自己为好友");
			}else{
				adding(AUTH.FRIEND,callStr);
			}
		}
	}
	
	private void adding(AUTH auth,final String callStr){
		// Shown before either request and dismissed first thing in each callback, whatever the
		// outcome.
		pDialog.show();
		switch (auth) {
		case FRIEND:
			mFriendController.add(callStr, "", new WebCallback<JSONObject>() {

				@Override
				public void onProgress(AsyncHttpResponse resp, long downloaded,long total) {}
				
				@Override
				public void onConnect(AsyncHttpResponse resp) {}
				
				@Override
				public void onCompleted(Exception e, final AsyncHttpResponse resp , final int ret, JSONObject data) {

					pDialog.dismiss();
					// When e is non-null, nothing is shown beyond the dismissed dialog.
					if (e == null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// ret 0 means the request was sent, -1 shows the server's "err"
								// header, and 1 means the other party is not registered. Any other
								// value shows nothing.
								if (ret == 0) {

									ToastUtil.showToast(AddFriendsActivity.this, "请求已发送");
								} else if (ret == -1) {
									LogUtil.d(LTAG, "add friend error -1");
									try {
										// The header value is URL-decoded as UTF-8. If the header
										// is absent, URLDecoder.decode throws on null, and the
										// catch shows the generic failure toast.
										ToastUtil.showToast(AddFriendsActivity.this,URLDecoder.decode(resp.headers().get("err"), "UTF-8"));
									} catch (Exception e1) {
										ToastUtil.showToast(AddFriendsActivity.this, "添加好友失败");
									}
								} else if (ret == 1) {
									Toast.makeText(AddFriendsActivity.this,"对方未注册微见或未绑定帐号",Toast.LENGTH_LONG).show();
								}
							}
						});
					}
					
				}
			});
			break;
		case DEVICE:
			DeviceController.getInstance(getApplicationContext()).checkBind(callStr, new WebCallback<JSONObject>() {
				@Override
				public void onConnect(AsyncHttpResponse resp) {}

				@Override
				public void onProgress(AsyncHttpResponse resp, long downloaded,long total) {}
		
				@Override
				public void onCompleted(Exception e, AsyncHttpResponse resp,int ret, JSONObject data) {
					pDialog.dismiss();
					if (e == null) {

						// "status" picks the outcome: -1 and 3 show toasts, 0 opens
						// DeviceBindActivity with the user's SIM, 1 opens DeviceIdentifiedActivity
						// with "Admin" and the scanned id, and 2 shows a toast and then the bind
						// dialog. A missing "status" or "DeviceID" throws JSONException, which
						// only prints a stack trace.
						if (0 == ret && data != null) {
							try {
								int status = data.getInt("status");
								String deviceId = data.getString("DeviceID");
								switch (status) {
								case -1:
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ToastUtil.showToast(AddFriendsActivity.this, getString(R.string.device_statu__1_str));
										}
									});
									break;
								case 0:
									DeviceBindActivity.startActivity(AddFriendsActivity.this, deviceId, mUserPreference.getSIM());
									break;
								case 1:
									DeviceIdentifiedActivity.startActivity(AddFriendsActivity.this, deviceId,data.getString("Admin"), callStr);
									break;
								case 2:
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ToastUtil.showToast(AddFriendsActivity.this, getString(R.string.device_statu_2_str));
											// The dialog is built on first use, so later status-2
											// results reuse the same instance.
											if (builder == null) {
												initBindAlertDialog();
											}
											builder.show();
										}
									});
									break;
								case 3:
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ToastUtil.showToast(AddFriendsActivity.this, getString(R.string.device_statu_3_str));
										}
									});
									break;
								default:
									break;
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
			});
			break;
		}
	}

	/**
	 * 提示去绑定帐号的对话框
	 */
	private void initBindAlertDialog() {
		// Not cancelable, so the user has to press a button. The positive button also opens
		// AccountBindActivity.
		builder = new AlertDialog.Builder(this)
			   .setTitle(R.string.tips)
			   .setMessage(R.string.tips_tourist)
			   .setNegativeButton(R.string.tips_nega, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.tips_posi, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AccountBindActivity.startActivity(AddFriendsActivity.this);
					}
				})
				.setCancelable(false)
			    .create();
	}
	
	
	/**
	 *从网络加载文件结果回调
	 */
	@Override
	public void onCallback(ArrayList<String> onlyStrs, final ArrayList<CircularImage> cookies, final String imgid) {
		// Runs on the UI thread because it touches views and the adapter after an image fetch
		// finishes.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				byte[] bs = mImageController.getImage(imgid);
				if (bs == null) {
					for (Object obj : cookies) {
						if (obj instanceof SearchInfoAdapter.InfoViewHolder) {
							((SearchInfoAdapter.InfoViewHolder) obj).avatar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_default_head));
						}
					}
				} else {
					BitmapFactory.decodeByteArray(bs, 0, bs.length);
					for (Object obj : cookies) {
						if (obj instanceof SearchInfoAdapter.InfoViewHolder) {
							((SearchInfoAdapter.InfoViewHolder) obj).avatar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_default_head));
						}
					}

					// Once the image is cached, refreshing the adapter makes getView run again,
					// and getView then decodes the cached bytes straight into the avatar.
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int req, int resp, Intent data) {
		super.onActivityResult(req, resp, data);
		
		switch(req){
		case REQ_QRCODEADD:
			if(resp == RESULT_OK){
				 callStr = data.getStringExtra("result");
				 // 扫描结果过短时不是本应用的二维码
				 if (callStr == null || callStr.length() < "http://www.app.example".length()+3) {
					 break;
				 }
				 // The host string is 22 characters, so 22+3 = 25 characters, exactly the host
				 // followed by "/f/" or "/d/".
				 String temp = callStr.substring(0,"http://www.app.example".length()+3);
				 
				// A scan of the host, then "/f/", then an id sends a friend request for that id.
				// With "/d/", the id goes to a device bind check instead.
				if(temp.equals("http://www.app.example/f/")){
					callStr = callStr.substring("http://www.app.example".length()+3);
					adding(AUTH.FRIEND,callStr);
					
				}else if(temp.equals("http://www.app.example/d/")){
					callStr = callStr.substring("http://www.app.example".length()+3);
					adding(AUTH.DEVICE,callStr);
				}else{
					// Any other path strips only the host and the one character after it. For
					// example, the host plus "/abc123" yields "abc123", which is sent as a friend
					// id.
					callStr = callStr.substring("http://www.app.example".length()+1);
					adding(AUTH.FRIEND,callStr);
				}
				
			}
			break;
		}
	}
	
	
	class SearchInfoAdapter extends BaseAdapter implements View.OnClickListener {
		
		@Override
		public int getCount() {
			// Returns 0 when the list is null, which the ListView then treats as empty.
			return searchInfoModelList == null ? 0 : searchInfoModelList.size();
		}

		@Override
		public Object getItem(int position) {
			return searchInfoModelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InfoViewHolder holder;
			// A recycled row is reused only when its tag is an InfoViewHolder. Any other row is
			// inflated fresh and tagged.
			if (convertView == null  || convertView.getTag() == null || !(convertView.getTag() instanceof InfoViewHolder)) {
				convertView = getLayoutInflater().inflate(R.layout.item_search_info_view, null, false);
				holder = new InfoViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (InfoViewHolder) convertView.getTag();
			}
			
			SearchInfoModel info = searchInfoModelList.get(position);
			holder.name.setText(info.getName());
			holder.tag.setText(info.getTag());
		

			// Cached bytes are decoded at once. Otherwise attach requests the image by imgId,
			// keyed by the avatar view's toString, and onCallback later triggers a refresh.
			byte[] bitbyte = mImageController.getImage(info.getImgId());
			if (bitbyte != null) {
				Bitmap bm = BitmapFactory.decodeByteArray(bitbyte, 0,bitbyte.length);
				holder.avatar.setImageBitmap(bm);
			} else {
				mImageHelp.attach(info.getImgId(), holder.avatar.toString(), holder.avatar);
			}	
			// Rebound on every getView, so a recycled row's click opens the item it currently
			// shows.
			holder.info = info;
			// One adapter instance listens to every row and finds the item through the row's tag.
			convertView.setOnClickListener(this);
			return convertView;
		}
		
		class InfoViewHolder{
				SearchInfoModel info;
				TextView name;
				TextView tag;
				CircularImage avatar;

			public InfoViewHolder(View v) {
				name = (TextView) v.findViewById(R.id.tv_name);			
				
				tag = (TextView) v.findViewById(R.id.tv_tag);		
				avatar = (CircularImage) v.findViewById(R.id.iv_avatar);
			}
		}

		@Override
		public void onClick(View v) {
			// The tag is the InfoViewHolder that getView set, and its info is the model bound
			// last.
			SearchInfoModel info =((InfoViewHolder) v.getTag()).info;
			SearchInfoResultItemActivity.startActivity(AddFriendsActivity.this, info);
		}
	}
	
	/**
	 * Selects adding's branch: FRIEND sends a friend request, and DEVICE checks the device's bind
	 * status.
	 */
	public enum AUTH {
		FRIEND, DEVICE
	}

	
	/**
	 * Error and completion toasts are posted to the UI thread. Cancel does nothing.
	 */
	private IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onError(UiError arg0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(AddFriendsActivity.this, R.string.share_failed);
				}
			});
		}

		@Override
		public void onComplete(Object arg0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(AddFriendsActivity.this, R.string.share_success);
				}
			});
		}

		@Override
		public void onCancel() {
		}
	};

}
