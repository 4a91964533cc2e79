/*
 * Feeds a sticky-header list of the phone's contacts, grouped under an initial letter taken from
 * the pinyin of each name, and lets the user send a friend request for a contact.
 * startQueryContacts runs an asynchronous query on the contacts provider, and onQueryComplete
 * sorts and deduplicates the rows, numbers the groups, records where each letter starts and swaps
 * the new collections in before notifyDataSetChanged. Rows come from mChildList, headers come from
 * mConstansList through each row's parentIndex, and the side bar jumps through mStrPositionMap.
 * Tapping a row's add button posts a request through XCloudApiUtil, and the shared resp callback
 * updates the last tapped button and may offer an SMS invite or an info dialog.
 */
package com.selratix.weijian.ui.adapter;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.network.xcloud.XCloudApiUtil;
import com.selratix.weijian.network.xcloud.callback.async.JSONArrayBeanXCloudResponseHandlerInterface;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.pref.UserPreferences;
import com.selratix.weijian.ui.user.LoginActivity;
import com.selratix.weijian.ui.widget.SideBar;
import com.selratix.weijian.common.HanziToPinyin;
import com.selratix.weijian.util.LogUtil;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.util.ViewUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.http.Header;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PhoneContactsListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SideBar.OnTouchingLetterChangedListener, View.OnClickListener{
	private static final String LTAG = PhoneContactsListAdapter.class.getName();
	
	/**
	 * Section letters in side-bar order; # collects names whose initial is not one of the
	 * capitals.
	 */
	private static final String ALL_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	private static final String ITEM_KEY_NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;	// 联系人姓名key
	private static final String ITEM_KEY_NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;	// 号码key
	/**
	 * Row map key holding the group number as a decimal string, written in onQueryComplete and
	 * read by getHeaderId.
	 */
	private static final String ITEM_KEY_PARENTINDEX = "parentIndex";
	
	/**
	 * Maps each section letter to the one before it in ALL_STRING, for example C to B and # to Z;
	 * A has no entry, which ends the fallback walk in onTouchingLetterChanged.
	 */
	private static Map<String, String> preStrMap = new HashMap<String, String>() {
		{
			for (int i = 1; i < ALL_STRING.length(); i++) {
				put(String.valueOf(ALL_STRING.charAt(i)), String.valueOf(ALL_STRING.charAt(i - 1)));
			}
		}
	};
	
	/**
	 * Column positions in the projection passed by startQueryContacts: name first, number second.
	 */
	public static final int CURSOR_INDEX_NAME = 0;
	public static final int CURSOR_INDEX_PHONE = 1;
	private static final int TOKEN_CONTACTS = 1;
	
	TreeMap<String, Set<Map<String, String>>> mConstansMap = new TreeMap<String, Set<Map<String, String>>>();	// 排序和去重
	/**
	 * One entry per section in TreeMap key order, holding its letter and its rows; an entry's
	 * index here equals the parentIndex of its rows.
	 */
	List<Map.Entry<String, List<Map<String, String>>>> mConstansList = new ArrayList<Map.Entry<String, List<Map<String, String>>>>();	// 对应listview效果
	/**
	 * Letter to the flat list position of that section's first row.
	 */
	Map<String, Integer> mStrPositionMap = new HashMap<String, Integer>();	// 根据字母表位置，moveToPosition
	LoadContactsAsync mLoadContactsAsync;	// 加载联系人
	
	/**
	 * Flat list of every row in section order; getCount, getItem and getView all read from it.
	 */
	List<Map<String,String>> mChildList = new ArrayList<Map<String,String>>();	// 不添加父，只显示子
	
	Context context;
	LayoutInflater inflater;
	
	StickyListHeadersListView listView;
	/**
	 * resp updates the button stored here, which is the one in the most recently tapped row.
	 */
	private Button button;
	/**
	 * Number of the most recently tapped contact; the invite dialog's SMS goes to whatever number
	 * this holds when the user confirms.
	 */
	private String phone;

	private AlertDialog naviteDialog;
	private AlertDialog inviteDialog;
	private AlertDialog errorDialog;
	private AlertDialog existDialog;

	
	public PhoneContactsListAdapter(Context context, StickyListHeadersListView listView)
	{
		this.context = context;
		this.listView = listView;
		this.mLoadContactsAsync = new LoadContactsAsync(context.getContentResolver());
		this.inflater = LayoutInflater.from(context);
		// The dialogs are built once here and only shown later, so they keep this context.
		createDialog();
	}
	
	private void createDialog() {
		inviteDialog = new  AlertDialog.Builder(context)
			.setMessage(R.string.send_invite_title)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.send_invite_message, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// An smsto: URI with the stored number opens an SMS composer addressed to that
					// contact, with the invite text prefilled.
					Uri uri = Uri.parse("smsto:"+phone);
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
					sendIntent.putExtra("sms_body", new StringBuilder().append(context.getString(R.string.send_invite_content)).append("http://a.app.qq.com/o/simple.jsp?pkgname=com.selratix.weijian").toString());
					context.startActivity(sendIntent);
				}
			})
			.create();
		
		errorDialog = new  AlertDialog.Builder(context)
		.setMessage(R.string.not_login)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(context, LoginActivity.class));
			}
		})
		.create();
		
		naviteDialog = new  AlertDialog.Builder(context)
		.setMessage(R.string.not_add_myself)
		.setPositiveButton(R.string.comfirm, null)
		.create();
		
		existDialog = new  AlertDialog.Builder(context)
		.setMessage(R.string.already_is_friendship)
		.setPositiveButton(R.string.comfirm, null)
		.create();
	}

	public void startQueryContacts() {
		// The result arrives later in onQueryComplete; until then the list is empty.
		mLoadContactsAsync.startQueryContacts();	
	}
	
	private static class ViewHolder{
		TextView title;
	}
	
	private ViewHolder buildHolder(View convertView ){
		ViewHolder holder = new ViewHolder();
		holder.title = ViewUtils.findViewById(convertView,R.id.tvTitlePre);
		return holder;
	}
	
	private void bindViewData(ViewHolder holder,int groupPosition) {
		holder.title.setText(mConstansList.get(groupPosition).getKey());
	}

	private View initLayout(ViewGroup parent) {
		View convertView = inflater.inflate(R.layout.screen_item_phone_contacts,parent, false);
		return convertView;
	}
	
	static class ChildViewHolder{
		int groupPosition;
		int childPosition;
		Button btnAdd;
		TextView tName;
		TextView tPhone;
		Map<String,String> bean;
	}
	
	private void bindChildViewData(ChildViewHolder holder, int childPosition) {
		holder.bean = (Map<String, String>) mChildList.get(childPosition);
		
		holder.tName.setText(holder.bean.get(ITEM_KEY_NAME));
		holder.tPhone.setText(holder.bean.get(ITEM_KEY_NUMBER));
		// A recycled row drops the applied state it showed for another contact.
		holder.btnAdd.setText("添加");
		holder.btnAdd.setBackgroundResource(R.drawable.sel_add_phone);
	}
	
	private ChildViewHolder buildChildHolder(View convertView ){
		ChildViewHolder holder = new ChildViewHolder();
		
		holder.tName = ViewUtils.findViewById(convertView,R.id.txtName);
		holder.tPhone = ViewUtils.findViewById(convertView,R.id.txtPhone);
		holder.btnAdd = ViewUtils.findViewById(convertView, R.id.btnAddFri);
		
		// Every view carries the holder so onClick can recover the row's bean and button from
		// whichever view was clicked.
		holder.tName.setTag(holder);
		holder.tPhone.setTag(holder);
		holder.btnAdd.setTag(holder);
		return holder;
	}
	
	private View initChildLayout(ViewGroup parent) {
		View convertView = inflater.inflate(R.layout.screen_item_phone_contacts_child,parent, false);
		return convertView;
	}
	
	private void bindChildOnTouchListener(View convertView, ChildViewHolder holder) {
		// Clicks on the row itself are cleared; only the add button reacts.
		convertView.setOnClickListener(null);
		holder.btnAdd.setOnClickListener(this);
	}

	
	@Override
	public int getCount() {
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
		ChildViewHolder holder;
		if (convertView == null || convertView.getTag() == null)
		{ 
			convertView = initChildLayout(parent);
			holder = buildChildHolder(convertView);
			convertView.setTag(holder);
			
			// Listeners are set only on new views; recycled views keep theirs, and the holder tag
			// makes them act on the current row.
			bindChildOnTouchListener(convertView,holder);
		} else
		{
			holder = (ChildViewHolder) convertView.getTag();
		}
		
		bindChildViewData(holder, position);

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null)
		{ 
			convertView = initLayout(parent);
			holder = buildHolder(convertView);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The header id is the group number, which indexes mConstansList to give the section
		// letter.
		bindViewData(holder, (int)getHeaderId(position));

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows of one section share the same parentIndex, so the sticky list groups them under one
		// header; groups are numbered in list order, so the ids also rise down the list.
		return Integer.parseInt((String) ((Map)getItem(position)).get(ITEM_KEY_PARENTINDEX));
	}
	
	@Override
	public void onTouchingLetterChanged(String s) {
		// Worked walk: touching E with no E section tries D and then C, and if C starts at
		// position 3 the list jumps there; walking past A finds no entry and falls back to
		// position 0.
		String preString = s.toUpperCase();
		Integer pos = mStrPositionMap.get(preString);
		while (pos == null) {
			preString = preStrMap.get(preString);
			if (preString == null) {
				pos = 0;
			} else {
				pos = mStrPositionMap.get(preString);
			}
		}
		
		listView.setSelection(pos);
	}

	@Override
	public void onClick(View v) {
		// The tag set in buildChildHolder gives the bean the row showed when it was tapped.
		Map data = ((ChildViewHolder) v.getTag()).bean;
		
		String phone_number = (String)data.get(ITEM_KEY_NUMBER);
		
		// The user's own number is refused with a dialog, and no request is sent.
		if(UserPreferences.getInstance().getUserPhone().equals(phone_number)){
			naviteDialog.show();
			return;
		}
		
		clickHandle(v,phone_number);
	}
	
	private void clickHandle(View view, String phone_number) {
		phone = phone_number;
		LogUtil.i(LTAG, "clickHandle-->phone:"+phone);
		button = ((ChildViewHolder) view.getTag()).btnAdd;
		
		// The second argument is empty, and the reply goes to the shared resp handler.
		XCloudApiUtil.Friend.add(phone_number, "", resp);
	}
	
	JSONArrayBeanXCloudResponseHandlerInterface<String> resp = new JSONArrayBeanXCloudResponseHandlerInterface<String>() {

		@Override
		public void onStart() {
			button.setText(R.string.applying);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public String getResponseDataItem(JSONObject jsonItem)
				throws Throwable {
			return jsonItem.toString();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,	IXCloudApiBean<List<String>> bean) {
			LogUtil.i(LTAG, "onsuccess-->bean:"+ bean.getStatus()+","+String.valueOf(bean.getData()));
			
			// Status 1 in a success reply leads to the invite dialog, and the button returns to
			// its add label.
			if(bean.getStatus() == 1){
				button.setText("添加");
				inviteDialog.show();
			}else{
				// Any other status counts as applied: a toast, the applied label and a different
				// background.
				ToastUtil.showToast(context, R.string.apply_for_friend);
				button.setText(R.string.applied);
				button.setBackgroundResource(R.drawable.btn_add);
			} 
		}
	
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, IXCloudApiBean<List<String>> bean) {
			
			String desc = bean.getDesc();
			LogUtil.i(LTAG, "onfailure--->desc:"+desc);
			
			// Status values other than -1 get a generic connection error toast.
			switch(bean.getStatus())
			{
				
				case -1: // 已经有好友啦
					existDialog.show();
					break;
				
				default:
					ToastUtil.showToast(context, R.string.error_wrong_conn);
					break;
			}
			// The button label is reset after every failure, whichever dialog or toast showed.
			button.setText("添加");
		}
	};
	
	// 异步加载联系人
	private class LoadContactsAsync extends AsyncQueryHandler {
		public LoadContactsAsync(ContentResolver cr) {
			super(cr);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Only TOKEN_CONTACTS results are handled; other tokens are ignored.
			switch (token) {
			case TOKEN_CONTACTS:
				TreeMap<String, Set<Map<String, String>>> constansMap = new TreeMap<String, Set<Map<String, String>>>();
				List<Map.Entry<String, List<Map<String, String>>>> constansList = new ArrayList<Map.Entry<String, List<Map<String, String>>>>();
				Map<String, Integer> strPositionMap = new HashMap<String, Integer>();

				List<Map<String,String>> childList = new ArrayList<Map<String,String>>();
				
				while (cursor.moveToNext()) {
					String name = cursor.getString(CURSOR_INDEX_NAME);
					String phone = cursor.getString(CURSOR_INDEX_PHONE);
					// Dashes and spaces are stripped, so 12-34 56 becomes 123456 and differently
					// formatted copies of one number compare equal in the set below.
					phone = phone.replaceAll("[- ]", "");
					
					// The initial comes from the pinyin of the name's first character; any result
					// not found in ALL_STRING goes under #.
					String firstWord = HanziToPinyin.getInstance().convert(name.substring(0, 1), false).substring(0, 1);
					if (!ALL_STRING.contains(firstWord)) {
						firstWord = "#";
					}
					
					Set<Map<String, String>> set = constansMap.get(firstWord);
					if (set == null) {
						set = new TreeSet<Map<String, String>>(new Comparator<Map<String, String>>() {

							@Override
							public int compare(Map<String, String> arg0,
									Map<String, String> arg1) {
								// Rows order by name and then by number, and a row equal in both
								// is dropped by the TreeSet, which removes duplicate contacts.
								int ret = arg0.get(ITEM_KEY_NAME).compareTo(arg1.get(ITEM_KEY_NAME));
								if (ret == 0) {		// 重名
									ret =  arg0.get(ITEM_KEY_NUMBER).compareTo(arg1.get(ITEM_KEY_NUMBER));
								}
								return ret;
							}
						});
						constansMap.put(firstWord, set);
					}
					
					Map<String, String> item = new HashMap<String, String>();
					item.put(ITEM_KEY_NAME, name);
					item.put(ITEM_KEY_NUMBER, phone);
					
					set.add(item);
				}
				cursor.close();
				
				// TreeMap iterates its keys in string order, so # sorts before the letters,
				// becomes group 0 and comes first, followed by A to Z.
				Integer index = 0;
				for (Map.Entry<String, Set<Map<String, String>>> entry : constansMap.entrySet()) {
					for (Map<String, String> item : entry.getValue()) {
						item.put(ITEM_KEY_PARENTINDEX, String.valueOf(index));
					}
					constansList.add(new AbstractMap.SimpleEntry(entry.getKey(), new ArrayList(entry.getValue())));
					childList.addAll(entry.getValue());
					index++;
				}
				
				// Worked example: sections # with 1 row, A with 2 and C with 3 give # at 0, A at 1
				// and C at 3.
				int pos = 0;
				for (int i = 0; i < constansList.size(); i++) {
					strPositionMap.put(constansList.get(i).getKey(), pos);
					pos += constansList.get(i).getValue().size();
				}
				
				Map oldConstansMap = mConstansMap;
				
				List oldConstansList = mConstansList;
				
				Map oldStrPositionMap = mStrPositionMap;
				
				List oldChildList = mChildList;
				
				// The new collections are fully built before the fields take them, and the old
				// ones are cleared only after the fields point elsewhere.
				mConstansMap = constansMap;
				mConstansList = constansList;
				mStrPositionMap = strPositionMap;
				mChildList = childList;
				
				oldConstansMap.clear();
				oldConstansList.clear();
				oldStrPositionMap.clear();
				oldChildList.clear();
				
				notifyDataSetChanged();
				break;
			}
		}
		
		public void startQueryContacts() {
			// Projection order must match CURSOR_INDEX_NAME and CURSOR_INDEX_PHONE; no selection
			// or sort order is passed, because grouping and sorting happen in onQueryComplete.
			startQuery(TOKEN_CONTACTS, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ITEM_KEY_NAME, ITEM_KEY_NUMBER}, null, null, null);
		
		}
	}

}
