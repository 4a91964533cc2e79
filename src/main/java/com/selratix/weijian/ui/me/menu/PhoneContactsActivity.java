/*
 * Lists the device's phone contacts under sticky alphabet headers and lets the user send a
 * friend-add request for a listed number. Setup starts an AsyncQueryHandler query for phone rows;
 * its completion callback groups rows by the first pinyin letter of the name, flattens the groups
 * into the activity's shared collections, and notifies the adapter. The adapter serves rows and
 * headers from those collections, scrolls when a side-bar letter is touched, and opens a reusable
 * confirmation dialog whose OK button sends the request through mFriendController. The collections
 * are replaced only in that callback, which runs on the main thread that created the handler.
 */
package com.selratix.weijian.ui.me.menu;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.common.HanziToPinyin;
import com.selratix.weijian.common.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.me.BaseMeActivity;
import com.selratix.weijian.ui.view.ProgressingDialog;
import com.selratix.weijian.ui.widget.BlueAlertDialogBuilder;
import com.selratix.weijian.ui.widget.SideBar;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PhoneContactsActivity extends BaseMeActivity{
	private static final String LTAG = PhoneContactsActivity.class.getName();
	private StickyListHeadersListView mListView;
	private PhoneContactsListAdapter mAdapter;
	private LayoutInflater mInflater;
	private TextView dialog;
	private SideBar mSideBar;
	private ProgressingDialog pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = getLayoutInflater();
		// The layout is inflated into rlBody with attachToRoot true, so init() can find its views
		// with findViewById; this must run before init().
		mInflater.inflate(R.layout.activity_phone_contacts, rlBody, true);
		init();
	}
	@Override
	protected void onPreview() {
		
	}

	private void init() {
		tvTitle.setText(R.string.contacts);
		mListView = (StickyListHeadersListView) findViewById(R.id.lv_phone_contacts);
		mSideBar = (SideBar) findViewById(R.id.lv_phone_sidebar);
		dialog = (TextView) findViewById(R.id.lv_phone_dialog);
		pDialog = new ProgressingDialog(this, R.string.adding);
		mSideBar.setTextView(dialog);
		mListView.setFitsSystemWindows(true);
		// The adapter is created before it is registered as the side-bar listener, and the query
		// is started last, so the completion callback always finds an adapter already attached to
		// the list.
		mAdapter = new PhoneContactsListAdapter();
		mSideBar.setOnTouchingLetterChangedListener(mAdapter);
		//animation
		AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(mAdapter);
		StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(animationAdapter);
		stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(mListView));
		animationAdapter.getViewAnimator().setInitialDelayMillis(500);
		stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(500);
		mListView.setAdapter(stickyListHeadersAdapterDecorator);
		mAdapter.startQueryContacts();
	}

	public class LoadContactsAsync extends AsyncQueryHandler {
		public  LoadContactsAsync (ContentResolver cr) {
			super(cr);
		}
		
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Only TOKEN_CONTACTS is handled; any other token leaves the current data untouched.
			switch (token) {
			case TOKEN_CONTACTS:
				// The new structures are built in locals and assigned to the fields together at
				// the end, so the adapter never reads a half-built set.
				TreeMap<String, Set<Map<String, String>>> contactsMap = new TreeMap<String, Set<Map<String, String>>>();
				List<Map.Entry<String, List<Map<String, String>>>> constansList = new ArrayList<Map.Entry<String, List<Map<String, String>>>>();
				Map<String, Integer> strPositionMap = new HashMap<String, Integer>();
				List<Map<String, String>> childList = new ArrayList<Map<String, String>>();
				// On a null cursor the method returns without notifying, so the list keeps its
				// previous (initially empty) data.
				if (cursor == null) {
					LogUtil.d(LTAG, "cursor is null");
					return;
				}
				while (cursor.moveToNext()) {
					String name = cursor.getString(PhoneContactsActivity.CURSOR_INDEX_NAME);
					String phone = cursor.getString(PhoneContactsActivity.CURSOR_INDEX_PHONE);
					// Rows with an empty name or no number are skipped.
					if (name == null || name.length() == 0 || phone == null) {
						continue;
					}
					// Hyphens and spaces are removed, so "12-34 5" becomes "12345"; the stripped
					// form is what gets displayed, compared and sent.
					phone = phone.replaceAll("[- ]", "");
					// The group key is the first character of the pinyin for the name's first
					// character; an empty result or any key outside uppercase A–Z falls into "#".
					String pinyin = HanziToPinyin.getInstance().convert(name.substring(0, 1), false);
					String setKey = pinyin.length() > 0 ? pinyin.substring(0, 1) : "#";
					if (!"ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(setKey)) {
						setKey = "#";
					}
					Set<Map<String, String>> set = contactsMap.get(setKey);
					if (set == null) {
						// Rows are ordered by name, then number; two rows equal on both compare as
						// 0, so TreeSet.add drops the duplicate and it appears once.
						set = new TreeSet<Map<String,String>>(new Comparator<Map<String, String>>() {

							@Override
							public int compare(Map<String, String> arg0,
									Map<String, String> arg1) {
								int ret = arg0.get(ITEM_KEY_NAME).compareTo(arg1.get(ITEM_KEY_NAME));
								if (ret == 0) {
									ret = arg0.get(ITEM_KEY_NUMBER).compareTo(arg1.get(ITEM_KEY_NUMBER));
								}
								return ret;
							}
						});
						contactsMap.put(setKey, set);
					}
					Map<String, String> item = new HashMap<String, String>();
					item.put(ITEM_KEY_NAME, name);
					item.put(ITEM_KEY_NUMBER, phone);
					set.add(item);
				}
				// The cursor is closed only on the non-null path, after every row has been read.
				cursor.close();
				// 记录每个联系人所在组，并按字母顺序展开为列表
				Integer i = 0;
				for (Map.Entry<String, Set<Map<String, String>>> entry : contactsMap.entrySet()) {
					for (Map<String, String> item : entry.getValue()) {
						// Each item records its group index as a string; getHeaderId parses it
						// back, and because childList is concatenated in group order the header
						// ids never decrease down the list.
						item.put(ITEM_KEY_PARENTINDEX, String.valueOf(i));
					}
					constansList.add(new AbstractMap.SimpleEntry<String, List<Map<String, String>>>(entry.getKey(), new ArrayList<Map<String,String>>(entry.getValue())));
					childList.addAll(entry.getValue());
					i++;
				}
				// Each group key maps to its first flat position: groups "#" with 2 rows, "A" with
				// 3 and "B" with 1 give #→0, A→2, B→5.
				i = 0;
				for (int j = 0; j < constansList.size(); j++) {
					strPositionMap.put((String)constansList.get(j).getKey(), i);
					i += constansList.get(j).getValue().size();
				}
				mConstansMap = contactsMap;
				mConstansList = constansList;
				mStrPositionMap = strPositionMap;
				mChildList = childList;
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
		public void startQueryContacts() {
			// The projection order must match CURSOR_INDEX_NAME (0) and CURSOR_INDEX_PHONE (1); no
			// selection or sort order is given, so filtering and sorting happen in
			// onQueryComplete.
			startQuery(TOKEN_CONTACTS, null,
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER, }, null, null, null);
		}
	}
	
	private class PhoneContactsListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SideBar.OnTouchingLetterChangedListener, View.OnClickListener {
		private LoadContactsAsync mLoadContactsAsync;
		private Dialog iDialog;
		private String phone;
		/**
		 * Maps each side-bar letter to the one before it: B→A through Z→Y and #→Z; "A" has no
		 * entry, which ends the fallback walk in onTouchingLetterChanged.
		 */
		private Map<String, String> preStrMap = new HashMap<String, String>(){{
			String mStr = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
			for (int i = 1; i < mStr.length(); i++) {
				put(String.valueOf(mStr.charAt(i)), String.valueOf(mStr.charAt(i - 1)));
			}
		}};
		
		public PhoneContactsListAdapter() {
			// The handler is built here, during init() on the main thread, so its query callbacks
			// are delivered on the main thread.
			mLoadContactsAsync = new LoadContactsAsync(getContentResolver());
			init2();
		}
		
		private void init2() {
			// The dialog is built once and reused; the number it sends is read from the phone
			// field, which onClick sets just before showing it.
			iDialog = new BlueAlertDialogBuilder(PhoneContactsActivity.this)
			.setTitle("发送添加请求")
			.setTitleBackgroundRes(R.drawable.shape_dialog_head)
			.setOnItemClickListener(new BlueAlertDialogBuilder.OnItemClickerListener() {
				
				@Override
				public void onOkClick(final BlueAlertDialogBuilder dialog) {
					pDialog.show();
					// The request is sent with the number stored by onClick and an empty string as
					// the second argument.
					mFriendController.add(phone, "", new WebCallback<JSONObject>() {
						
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
                    	public void onProgress(AsyncHttpResponse resp,
                    			long uploaded, long total) {
                    		
                    	}

                    	@Override
                    	public void onCompleted(final Exception e,
                    			final AsyncHttpResponse resp, final int ret, final JSONObject data) {
                    		runOnUiThread(new Runnable() {
                				
                				@Override
                				public void run() {
                    			    // Result 0 shows a success toast and 1 an unregistered-user
                    			    // toast; an exception or any other result shows no toast, but
                    			    // the progress dialog is dismissed in every case.
                    			    if(e == null){
                    			        if(ret == 0){
                    			            ToastUtil.showToast(PhoneContactsActivity.this, "添加请求发送成功");
                    			        }else if(ret == 1){
                    			            ToastUtil.showToast(PhoneContactsActivity.this, "该用户未注册");
                    			        }
                    			    }
                    			    
				    				pDialog.dismiss();
                				}
                			});
                    		
                    		runOnUiThread(new Runnable() {
                				
                				@Override
                				public void run() {
                					// The confirmation dialog is closed in a second posted
                					// runnable, after the result has been handled.
                					dialog.dismiss();
                				}
                			});
                    	}
                    });
				}
				
				@Override
				public void onCancelClick(BlueAlertDialogBuilder dialog) {
					dialog.dismiss();
				}
			})
			.create();
			dialog.setClickable(true);
		}

		public void startQueryContacts() {
			mLoadContactsAsync.startQueryContacts();
		}
		
		@Override
		public int getCount() {
			// The count comes from mChildList, so the list is empty until the query completes.
			return mChildList.size();
		}

		@Override
		public Object getItem(int position) {
			return mChildList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MChildHolder holder = null;
			// A recycled view is reused only when it carries a holder tag; otherwise a new row
			// view and holder are built.
			if (convertView != null && convertView.getTag() != null) {
				holder = (MChildHolder) convertView.getTag();
			} else {
				convertView = initChildLayout(parent);
				holder = buildChildHolder(convertView);
				convertView.setTag(holder);
			}
			bindChildViewData(holder, position);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The clicked button's tag is its row holder, whose bean is rebound on every getView,
			// so a recycled row still yields the number it currently shows.
			String phone = (String) ((MChildHolder)v.getTag()).bean.get(ITEM_KEY_NUMBER);
			// The number is compared with the SIM stored in user preferences; a match shows a
			// toast and the dialog is not opened.
			if(mUserPreference.getSIM().equals(phone)){
				ToastUtil.showToast(PhoneContactsActivity.this, "不能添加自己为好友");
			}else{
			    this.phone = phone;
			    LogUtil.d(LTAG, "add phone-->"+phone);
			    iDialog.show();
			}
		}
		
		@Override
		public void onTouchingLetterChanged(String s) {
			Integer i = null;
			String mCurStr = s.toUpperCase();
			// When the touched letter has no group, the walk moves to earlier letters: with groups
			// "#", "A" and "C", touching "E" tries D, then finds C. If it passes "A" with no
			// match, the list jumps to position 0.
			while ((i = mStrPositionMap.get(mCurStr)) == null) {
				mCurStr = preStrMap.get(mCurStr);
				if (mCurStr == null) {
					i = 0;
					break;
				}
			}
			mListView.setSelection(i);
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			MParentHolder holder = null;
			if (convertView != null && convertView.getTag() != null) {
				holder = (MParentHolder) convertView.getTag();
			} else {
				convertView = initLayout(parent);
				holder = buildHolder(convertView);
				convertView.setTag(holder);
			}
			// The header is bound by group index, not by row position, using the id computed from
			// the item.
			bindViewData(holder, (int)getHeaderId(position));
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// The header id is the group index stored on the item, so every row of the third group
			// returns 2.
			return Integer.parseInt(
					((Map<String, String>)getItem(position)).get(ITEM_KEY_PARENTINDEX)
					);
		}

		private void bindChildOnTouchListener(View convertView,
				MChildHolder holder) {
			convertView.setOnClickListener(null);
			holder.btnAdd.setOnClickListener(this);
		}

		private MParentHolder buildHolder(View v) {
			MParentHolder holder = new MParentHolder();
			holder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
			return holder;
		}
		
		/**
		 * The position parameter is a group index into mConstansList, as passed from
		 * getHeaderView.
		 */
		private void bindViewData(MParentHolder holder, int position) {
			holder.tvTitle.setText(mConstansList.get(position).getKey());
		}
		
		private View initLayout(ViewGroup vg) {
			return mInflater.inflate(R.layout.item_phone_contacts_parent, vg,
					false);
		}

		private MChildHolder buildChildHolder(View v) {
			MChildHolder holder = new MChildHolder();
			holder.tvCont = (TextView) v.findViewById(R.id.tv_cont);
			holder.btnAdd = (ImageButton) v.findViewById(R.id.btn_add);
			// Both child views carry the holder as their tag so onClick can reach the bound row's
			// data.
			holder.tvCont.setTag(holder);
			holder.btnAdd.setTag(holder);
			return holder;
		}

		private void bindChildViewData(MChildHolder holder, int position) {
			holder.bean = (Map<String, String>) getItem(position);
			String name = holder.bean.get(ITEM_KEY_NAME);
			String phone = holder.bean.get(ITEM_KEY_NUMBER);
			holder.tvCont.setText(getString(R.string.phone_contacts_tv, name, phone));
			//已是好友或是自己时，禁用添加按钮
			if(mFriendController.getByFriendId(phone) != null || mUserPreference.getSIM().equals(phone)){
				holder.btnAdd.setOnClickListener(null);
				holder.btnAdd.setClickable(false);
				holder.btnAdd.setBackgroundResource(R.drawable.btn_add2);
			}else{
				holder.btnAdd.setOnClickListener(this);
				holder.btnAdd.setBackgroundResource(R.drawable.sel_add_phone);
			}
			
		}
		private View initChildLayout(ViewGroup vg) {
			return mInflater.inflate(R.layout.item_phone_contacts, vg, false);
		}
		
	}

	/**
	 * Cached in each row view's tag; bean is replaced with the row's map on every bind.
	 */
	private static class MChildHolder {
		TextView tvCont;
		ImageButton btnAdd;
		int groupPosition;
		int childPosition;
		Map<String, String> bean;
	}
	private static class MParentHolder {
		TextView tvTitle;
	}

	private static final int TOKEN_CONTACTS = 1;

    /**
     * These indexes follow the projection order in startQueryContacts and must change with it.
     */
    public static final int CURSOR_INDEX_NAME = 0;
	public static final int CURSOR_INDEX_PHONE = 1;
	private static final String ITEM_KEY_NAME = "display_name";
	private static final String ITEM_KEY_NUMBER = "data1";
	//所在组(parent index)
	private static final String ITEM_KEY_PARENTINDEX = "parentIndex";
	
	/**
	 * Shared state written only by onQueryComplete and read by the adapter; the empty initial
	 * values let the list render before the query finishes.
	 */
	TreeMap<String, Set<Map<String, String>>> mConstansMap = new TreeMap<String, Set<Map<String,String>>>();
	List<Map.Entry<String, List<Map<String, String>>>> mConstansList = new ArrayList<Map.Entry<String,List<Map<String,String>>>>();
	Map<String, Integer> mStrPositionMap = new HashMap<String, Integer>();
	List<Map<String, String>> mChildList = new ArrayList<Map<String,String>>();
}
