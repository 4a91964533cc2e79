/*
 * Shows the device's phone contacts split into two sticky-header groups: numbers the server
 * reports as registered users (group 0), which can be sent a friend request, and all others (group
 * 1), which can be sent an SMS invite. onCreate calls init, and the adapter's constructor creates
 * the contacts query handler; the query result becomes queryList plus a comma-joined number string
 * that UserController uploads. The upload callback fills newLists and newContactsMap, which the
 * adapter reads for its rows and header counts. Avatars come from a SIM-keyed bitmap cache, from
 * ImageController, or from an ImageHelp fetch that ends in onCallback.
 */
package com.selratix.weijian.ui.me.menu;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.cache.BitmapCache;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.controller.image.ImageController;
import com.selratix.weijian.controller.image.ImageHelp;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.CircularImage;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PhoneContactsActivity2 extends BaseMeActivity implements
		ImageHelp.ImageHelpCallback<Object> {

	/**
	 * Sets FLAG_ACTIVITY_NEW_TASK so the screen can be started from a context that is not an
	 * activity; the anonymous Intent subclass only uses its initializer block to set the flag.
	 */
	public static void startActivity(Context context) {
		context.startActivity(new Intent(context, PhoneContactsActivity2.class) {
			{
				setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		});
	}

	private static final String LTAG = PhoneContactsActivity2.class.getName();

	private static final String ITEM_KEY_NAME = "display_name";
	private static final String ITEM_KEY_NUMBER = "data1";
	private static final String ITEM_KEY_PARENTINDEX = "parentIndex";

	/**
	 * Passed to startQuery and checked in onQueryComplete to recognise the contacts query result.
	 */
	private static final int TOKEN_CONTACTS = 1;

	/**
	 * Column positions in the query projection, which requests the name first and the number
	 * second.
	 */
	public static final int CURSOR_INDEX_NAME = 0;
	public static final int CURSOR_INDEX_PHONE = 1;

	private StickyListHeadersListView mListView;

	private PhoneContactsListAdapter2 mAdapter;
	private LoadContactsAsync mLoadContactsAsync;

	private LayoutInflater mInflater;

	private ImageController mImageController;

	private ImageHelp<Object> mImageHelp;
	private BitmapCache<Long> mBitmapCache;
	public ProgressingDialog dialog;
	private ProgressingDialog pDialog;

	/**
	 * Receives the server's answer to the uploaded number list and rebuilds newLists and
	 * newContactsMap from queryList; it ends by posting an adapter refresh and the loading-dialog
	 * dismissal to the UI thread.
	 */
	private WebCallback<List<Map<String, String>>> callback = new WebCallback<List<Map<String, String>>>() {

		@Override
		public void onProgress(AsyncHttpResponse resp, long downloaded,
				long total) {

		}

		@Override
		public void onConnect(AsyncHttpResponse resp) {

		}

		@Override
		public void onCompleted(Exception e, AsyncHttpResponse resp, int ret,
				List<Map<String, String>> data) {
			LogUtil.d(LTAG, "upload contacts list completed: -->");
			// Only a call with no exception and ret 0 can mark contacts as registered; every other
			// outcome lists all contacts under group 1.
			if (e == null && ret == 0) {
				if (data != null && data.size() != 0) {
					ArrayList<FriendObject> objRegList = new ArrayList<PhoneContactsActivity2.FriendObject>();
					ArrayList<FriendObject> objUnRegList = new ArrayList<PhoneContactsActivity2.FriendObject>();
					for (Map<String, String> maps : data) {
						FriendObject obj;
						// Each returned "SIM" is compared with the normalised number keys in
						// queryList, and every matching entry moves to group 0 with the server's
						// Rel, Name and ImgID; Integer.valueOf throws NumberFormatException if Rel
						// is missing or not a number.
						String sim = maps.get("SIM");
						for (Map<String, FriendObject> objMap : queryList) {
							for (String key : objMap.keySet()) {
								if (key.equals(sim)) {
									obj = objMap.get(key);
									obj.setGroup(0);
									obj.setRel(Integer.valueOf(maps.get("Rel")));
									obj.setName(maps.get("Name"));
									obj.setImgId(maps.get("ImgID"));
									newLists.add(obj);
									objRegList.add(obj);
								}
							}
						}
					}
					// Entries still in group 1 are appended after the registered ones, so newLists
					// holds every group 0 row before any group 1 row and each sticky header covers
					// one contiguous run of rows.
					for (Map<String, FriendObject> objMap : queryList) {
						for (FriendObject values : objMap.values()) {
							if (values.getGroup() == 1) {
								objUnRegList.add(values);
								newLists.add(values);
							}
						}
					}
					newContactsMap.put(0, objRegList);
					newContactsMap.put(1, objUnRegList);
				} else {
					// With no returned data, every contact goes to group 1, and newContactsMap
					// maps group 1 to newLists itself rather than to a separate copy.
					newLists.clear();
					newContactsMap.clear();
					for (Map<String, FriendObject> item : queryList) {
						for (FriendObject obj : item.values()) {
							newLists.add(obj);
							newContactsMap.put(1, newLists);
						}
					}
				}
			} else {
				newLists.clear();
				newContactsMap.clear();
				for (Map<String, FriendObject> item : queryList) {
					for (FriendObject obj : item.values()) {
						newLists.add(obj);
						newContactsMap.put(1, newLists);
					}
				}
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}
	};

	private List<Map<String, String>> contactsList = new ArrayList<Map<String, String>>();
	private List<Map<String, Map<String, String>>> keyContactList = new ArrayList<Map<String, Map<String, String>>>();
	/**
	 * Maps group 0 and group 1 to their row lists; bindViewData reads only the list sizes for the
	 * header text.
	 */
	private TreeMap<Integer, List<FriendObject>> newContactsMap = new TreeMap<Integer, List<FriendObject>>();
	/**
	 * Backs the adapter: list position is the row position, and getHeaderId reads each row's group
	 * from it.
	 */
	private List<FriendObject> newLists = new ArrayList<PhoneContactsActivity2.FriendObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = getLayoutInflater();
		mInflater.inflate(R.layout.activity_phone_contacts2, rlBody, true);
		init();
	}

	/**
	 * One single-entry map per phone row, keyed by the number without dashes or spaces; a number
	 * stored on two contacts gives two separate entries.
	 */
	private List<Map<String, FriendObject>> queryList = new ArrayList<Map<String, FriendObject>>();

	/**
	 * The adapter is attached before startQueryContacts, so the notifyDataSetChanged that follows
	 * the upload reaches the list.
	 */
	private void init() {
		tvTitle.setText(R.string.contacts);
		mImageController = ImageController.getInstance(getApplicationContext());
		mImageHelp = new ImageHelp<Object>();
		mImageHelp.init(this, this);
		mBitmapCache = new BitmapCache<Long>();
		mListView = (StickyListHeadersListView) findViewById(R.id.lv_phone_contacts);
		pDialog = new ProgressingDialog(this, R.string.adding);
		mListView.setFitsSystemWindows(true);
		mAdapter = new PhoneContactsListAdapter2();

		// The adapter is wrapped twice, first for a fade-in animation and then for sticky headers,
		// and each wrapper starts animating after 150 ms.
		AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(
				mAdapter);
		StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(
				animationAdapter);
		stickyListHeadersAdapterDecorator
				.setListViewWrapper(new StickyListHeadersListViewWrapper(
						mListView));

		animationAdapter.getViewAnimator().setInitialDelayMillis(150);
		stickyListHeadersAdapterDecorator.getViewAnimator()
				.setInitialDelayMillis(150);
		mListView.setAdapter(stickyListHeadersAdapterDecorator);
		mAdapter.startQueryContacts();

	}

	@Override
	protected void onDestroy() {
		if (mImageHelp != null) {
			mImageHelp.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPreview() {

	}

	@Deprecated
	private void mergeContacts(String sim) {
		List<Map<String, String>> temp = new ArrayList<Map<String, String>>();
		Iterator<Map<String, String>> iter = contactsList.iterator();
		while (iter.hasNext()) {
			Map<String, String> item = iter.next();
			if (item.containsKey(sim)) {
				iter.remove();
			}
		}
	}

	@Deprecated
	private void updateNewLists(FriendObject obj) {
		if (!newLists.isEmpty() && obj != null) {
			List<FriendObject> tempLists = new ArrayList<FriendObject>();
			for (FriendObject item : newLists) {
				tempLists.add(item);
			}
			newLists.clear();
			newLists.addAll(tempLists);
		}
	}

	/**
	 * The first bitmap stored for a key stays; later puts for the same key are ignored.
	 */
	private void addBitmapToMemoryCache(long key, Bitmap bitmap) {
		if (getBitmapFromMenCache(key) == null) {
			mBitmapCache.put(key, bitmap);
		}
	}

	private Bitmap getBitmapFromMenCache(long key) {
		return mBitmapCache.get(key);
	}

	/**
	 * Keeps only the digits and parses them, so "+1 555-0123" gives 15550123; a number with no
	 * digits or more than 19 digits makes Long.parseLong throw NumberFormatException.
	 */
	private static long simKey(String sim) {
		return Long.parseLong(sim.replaceAll("[^0-9]", ""));
	}

	/**
	 * Runs the contacts query on the ContentResolver's background thread and handles the cursor in
	 * onQueryComplete.
	 */
	private class LoadContactsAsync extends AsyncQueryHandler {

		public LoadContactsAsync(ContentResolver cr) {
			super(cr);
		}

		/**
		 * Shows the loading dialog that the upload callback dismisses later, then queries every
		 * phone data row with no filter or sort order.
		 */
		public void startQueryContacts() {
			dialog = new ProgressingDialog(PhoneContactsActivity2.this,
					R.string.loading);
			dialog.show();
			startQuery(TOKEN_CONTACTS, null,
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { "display_name", "data1" }, null, null, null);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

			switch (token) {

			case TOKEN_CONTACTS:

				if (cursor == null) {
					LogUtil.e(LTAG, "contacts cursor is null");
					break;
				}

				FriendObject obj;
				// The user's own number, compared with each normalised contact number so that it
				// is left out of the list and the upload.
				final String mid = mUserPreference.getSIM();

				StringBuilder sb = new StringBuilder();
				while (cursor.moveToNext()) {
					String name = cursor.getString(CURSOR_INDEX_NAME);
					String phone = cursor.getString(CURSOR_INDEX_PHONE);
					if (phone == null) {
						continue;
					}
					// Removes dashes and spaces, so "555-01 23" becomes "5550123" before the
					// comparison and before it is used as a key.
					phone = phone.replaceAll("[- ]", "");
					// skip the user's own number
					if (!phone.equals(mid)) {
						Map<String, FriendObject> objMap = new HashMap<String, FriendObject>();
						// Each new entry starts in group 1 with rel -1, uses the contact name as
						// both name and conName, and has an empty image id until the server
						// supplies one.
						obj = new FriendObject(1, -1, name, phone, name, "");
						objMap.put(phone, obj);
						queryList.add(objMap);
						sb.append(phone).append(",");
					}
				}
				cursor.close();
				// Removes the trailing comma; with no usable numbers an empty string is uploaded.
				if (sb.length() != 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				UserController.getInstance(PhoneContactsActivity2.this)
						.addContactsList(sb.toString(), callback);

			// The contacts case reaches here after the upload call and leaves through this break.
			default:
				break;
			}
		}
	}

	/**
	 * Runs on the UI thread once ImageHelp has fetched an image: it reads the bytes for imgid from
	 * ImageController, decodes them, stores the bitmap under the SIM key of each MRegHolder
	 * cookie, and refreshes the adapter so getView can take the bitmap from the cache.
	 */
	@Override
	public void onCallback(ArrayList<String> onlyStrs,
			ArrayList<Object> cookies, String imgid) {
		final String Id = imgid;
		final ArrayList<Object> mCookie = cookies;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				byte[] bs = mImageController.getImage(Id);
				if (bs == null) {
					for (Object obj : mCookie) {
						if (obj instanceof MRegHolder) {
							((MRegHolder) obj).avatar
									.setImageBitmap(defBitmap);
						}
					}
				} else {
					Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0,
							bs.length);
					for (Object obj : mCookie) {
						if (obj instanceof MRegHolder) {
							addBitmapToMemoryCache(
									simKey(((MRegHolder) obj).bean.getSim()), bitmap);
							((MRegHolder) obj).avatar
									.setImageBitmap(defBitmap);
						}
					}
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	
	private static Bitmap defBitmap;

	/**
	 * Lists newLists rows under sticky headers, uses a different row layout and holder for each
	 * group, and handles the row buttons.
	 */
	private class PhoneContactsListAdapter2 extends BaseAdapter implements
			StickyListHeadersAdapter, View.OnClickListener {

		/**
		 * Decodes the shared default avatar and creates the query handler, so startQueryContacts
		 * works only after construction.
		 */
		public PhoneContactsListAdapter2() {
			defBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_default_head);
			mLoadContactsAsync = new LoadContactsAsync(getContentResolver());
		}

		public void startQueryContacts() {
			mLoadContactsAsync.startQueryContacts();
		}

		@Override
		public int getCount() {
			return newLists.size();
		}

		@Override
		public Object getItem(int position) {
			return newLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The view type equals the row's group, which matches the two layouts reported by
		 * getViewTypeCount.
		 */
		@Override
		public int getItemViewType(int position) {
			int type;
			int groupPosition = (int) getHeaderId(position);
			if (groupPosition == 0) {
				type = 0;
			} else if (groupPosition == 1) {
				type = 1;
			} else {
				type = -1;
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int itemType = getItemViewType(position);
			final FriendObject obj = (FriendObject) newLists.get(position);
			if (itemType == 0) {
				MRegHolder holder;
				// A recycled view is reused only if its tag is the matching holder type, because
				// views from both row layouts are recycled.
				if (convertView == null || convertView.getTag() == null
						|| !(convertView.getTag() instanceof MRegHolder)) {
					View v = getLayoutInflater().inflate(
							R.layout.item_phone_contacts2, parent, false);
					holder = new MRegHolder(v);
					// onClick finds the row's holder, and through it the contact, from the
					// button's tag.
					holder.btn.setTag(holder);
					v.setTag(holder);
					convertView = v;
				} else {
					holder = (MRegHolder) convertView.getTag();
				}
				if (obj.getGroup() == 0) {
					holder.bean = obj;
					// The cache key is the digits of the SIM parsed as a long.
					Bitmap bitmap = mBitmapCache.get(simKey(obj.getSim()));
					// When the cache has no bitmap, the avatar comes from ImageController bytes,
					// which are decoded and cached, or else from an ImageHelp fetch.
					if (bitmap == null) {
						final byte[] bitbyte = mImageController.getImage(obj
								.getImgId());
						if (bitbyte != null) {
							Bitmap bm = BitmapFactory.decodeByteArray(bitbyte,
									0, bitbyte.length);
							addBitmapToMemoryCache(simKey(obj.getSim()), bm);
							holder.avatar.setImageBitmap(bm);
						} else {
							mImageHelp.attach(obj.getImgId(),
									holder.avatar.toString(), holder.avatar);
						}
					} else {
						holder.avatar.setImageBitmap(bitmap);
					}
					holder.tag.setText(obj.getName());
					holder.name.setText(obj.getConName());
					// rel 0 shows the add icon, 1 the added icon and -2 the sent icon; other
					// values keep whatever background the recycled button had.
					int rel = obj.getRel();
					if (rel == 0) {
						holder.btn.setBackgroundResource(R.drawable.icon_add);
					} else if (rel == 1) {
						holder.btn.setBackgroundResource(R.drawable.icon_added);
					} else if (rel == -2) {
						holder.btn.setBackgroundResource(R.drawable.icon_send);
					}
					// Only rows with rel 0 respond to a click, so a contact that was added or sent
					// a request cannot be requested again from the list.
					holder.btn.setOnClickListener(obj.getRel() != 0 ? null
							: this);
				}
			} else {
				MUnregHolder holder;
				if (convertView == null || convertView.getTag() == null
						|| !(convertView.getTag() instanceof MUnregHolder)) {
					View v = getLayoutInflater().inflate(
							R.layout.item_phone_contacts2_2, parent, false);
					holder = new MUnregHolder(v);
					holder.btn.setTag(holder);
					v.setTag(holder);
					convertView = v;
				} else {
					holder = (MUnregHolder) convertView.getTag();
				}
				if (obj.getGroup() == 1) {
					holder.bean = obj;
					holder.name.setText(obj.getConName());
					holder.btn.setOnClickListener(this);
				}
			}
			return convertView;
		}

		/**
		 * The header id is the row's group, so rows with the same group share one header.
		 */
		@Override
		public long getHeaderId(int position) {
			FriendObject obj = (FriendObject) getItem(position);
			return obj.getGroup();
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {

			MParentHolder holder;
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(
						R.layout.item_phone_contacts_parent, parent, false);
				holder = buildHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (MParentHolder) convertView.getTag();
			}
			bindViewData(holder, (int) getHeaderId(position));
			return convertView;
		}

		private MParentHolder buildHolder(View v) {
			MParentHolder holder = new MParentHolder();
			holder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
			return holder;
		}

		/**
		 * Requires newContactsMap to hold a list for the header's group; the text shows that
		 * list's size.
		 */
		private void bindViewData(MParentHolder holder, int groupPosition) {
			if (groupPosition == 0) {
				holder.tvTitle.setText(getString(
						R.string.contacts_add_friend_adding,
						String.format("%d",
								newContactsMap.get(groupPosition).size())));
			} else if (groupPosition == 1) {
				holder.tvTitle.setText(getString(
						R.string.contacts_add_friend_unadding, String.format(
								"%d", newContactsMap.get(groupPosition).size())));
			}
		}

		/**
		 * Holds the contact from the latest click; the friend-request callback reads this field
		 * when it completes, not the value it had at click time.
		 */
		FriendObject obj;

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();

			if (tag instanceof MRegHolder) {// 添加好友
				obj = ((MRegHolder) tag).bean;
				pDialog.show();
				// Shows a toast for ret 0 or 1, and for ret 0 marks the contact with rel -2 and
				// refreshes the list; both the adding dialog and the loading dialog are dismissed
				// afterwards.
				WebCallback<JSONObject> callback = new WebCallback<JSONObject>() {

					@Override
					public void onProgress(AsyncHttpResponse resp,
							long downloaded, long total) {
					}

					@Override
					public void onConnect(AsyncHttpResponse resp) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pDialog.show();
							}
						});
					}

					@Override
					public void onCompleted(Exception e,
							AsyncHttpResponse resp, final int ret,
							JSONObject data) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (ret == 0) {
									ToastUtil.showToast(
											PhoneContactsActivity2.this,
											"添加请求发送成功");
									// rel -2 makes getView show the sent icon and remove the click
									// listener on the next redraw.
									obj.setRel(-2);
									mAdapter.notifyDataSetChanged();
								} else if (ret == 1) {
									ToastUtil.showToast(
											PhoneContactsActivity2.this,
											"该用户未注册");
								}
								pDialog.dismiss();
							}
						});
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dialog.dismiss();
							}
						});
					}
				};
				// 调接口发送好友请求
				mFriendController.add(obj.getSim(), "", callback);
			} else if (tag instanceof MUnregHolder) {// 发送短信
				obj = ((MUnregHolder) tag).bean;
				// Opens an SMS app addressed to the contact's number with the invite text
				// pre-filled.
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(
						"smsto:" + obj.getSim())) {
					{
						putExtra("sms_body", getString(R.string.send_invite_content)
								+ "http://www.invite.example");
					}
				});
			}
		}
	}

	private static class MParentHolder {
		TextView tvTitle;
	}

	/**
	 * Holder for group 0 rows; bean links the row to its contact for clicks and image callbacks.
	 */
	private static class MRegHolder {
		CircularImage avatar;
		TextView name;
		TextView tag;
		ImageButton btn;
		FriendObject bean;

		public MRegHolder(View v) {
			name = (TextView) v.findViewById(R.id.tv_name);
			tag = (TextView) v.findViewById(R.id.tv_tag);
			avatar = (CircularImage) v.findViewById(R.id.iv_avatar);
			btn = (ImageButton) v.findViewById(R.id.btn_add);
		}
	}

	/**
	 * Holder for group 1 rows, which show only the contact name and the invite button.
	 */
	private static class MUnregHolder {
		TextView name;
		ImageButton btn;
		FriendObject bean;

		public MUnregHolder(View v) {
			name = (TextView) v.findViewById(R.id.tv_name);
			btn = (ImageButton) v.findViewById(R.id.btn_add);
		}
	}

	@SuppressWarnings("unused")
	private static class MChildHolder {
		RelativeLayout reg;
		CircularImage avatar;
		TextView tag;
		TextView name;
		TextView name2;
		ImageButton btnAdd;
		RelativeLayout unReg;
		ImageButton btnAdd2;
		int groupPosition;
		int childPosition;
		FriendObject bean;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One contact row: group 0 or 1, rel as the friend state, name from the server, sim as the
	 * normalised number, conName from the phone's contacts, and imgId for the avatar.
	 */
	private static class FriendObject {
		private int group;
		private int rel;
		private String name;
		private String sim;
		private String conName;
		private String imgId;

		public FriendObject() {
		}

		public FriendObject(int group, int rel, String name, String sim,
				String conName, String imgId) {
			super();
			this.group = group;
			this.rel = rel;
			this.name = name;
			this.sim = sim;
			this.conName = conName;
			this.imgId = imgId;
		}

		public String getImgId() {
			return imgId;
		}

		public void setImgId(String imgId) {
			this.imgId = imgId;
		}

		public String getConName() {
			return conName;
		}

		public void setConName(String conName) {
			this.conName = conName;
		}

		public int getGroup() {
			return group;
		}

		public void setGroup(int group) {
			this.group = group;
		}

		public int getRel() {
			return rel;
		}

		public void setRel(int rel) {
			this.rel = rel;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSim() {
			return sim;
		}

		public void setSim(String sim) {
			this.sim = sim;
		}

	}

}
