/*
 * Fetches a list of people from the lookFriends endpoint once, when the screen is created, and
 * shows it in a ListView, or shows an error text when the list is empty or the call fails.
 * onCreate binds the views and builds the loading dialog before the request is sent, because the
 * response callbacks show and dismiss that dialog and fill the list. A successful non-empty
 * response creates the adapter, and only then attaches the scroll listener that tells the adapter
 * whether scrolling has stopped.
 */
package com.selratix.weijian.ui.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.bean.LookFriendsBean;
import com.selratix.weijian.global.BaseActivity;
import com.selratix.weijian.network.xcloud.XCloudApiUtil;
import com.selratix.weijian.network.xcloud.callback.async.JSONArrayBeanXCloudResponseHandlerInterface;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;
import com.selratix.weijian.ui.adapter.LookFriendsListAdapter;
import com.selratix.weijian.util.DialogUtil;
import com.selratix.weijian.util.JsonParseUtils;
import com.selratix.weijian.util.LogUtil;
import com.selratix.weijian.common.ToastUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/***
 *
 * 查找朋友
 *
 *
 */
public class LookFriendsActivity extends BaseActivity {

	private final static String LTAG = LookFriendsActivity.class.getName();

	private Context context;
	private LookFriendsListAdapter adapter;
	private ListView listView;
	private TextView errorView;
	private ProgressDialog pDialog;

	/**
	 * Passes true to the adapter only when scrolling is idle, and false while touching or
	 * flinging, then refreshes the rows so they redraw in the new state; the adapter is not null
	 * here because this listener is attached only after the adapter is created.
	 */
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView absListView, int i) {
			switch (i) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 滚动闲置
				adapter.setScrollState(true);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// 触摸滚动
				adapter.setScrollState(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				// 滚动快速
				adapter.setScrollState(false);
				break;
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView absListView, int i, int i1, int i2) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_look_friends_listview);
		context = this;
		initView();
		getLookFriendsData();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listview_look_friend);
		errorView = (TextView) findViewById(R.id.error_view);
		pDialog = DialogUtil.createLoadingDialog(this, pDialog, "", context.getString(R.string.loading));
	}

	/**
	 * Sets the message and registers the text view as the list's empty view, which ListView shows
	 * while it has no adapter or the adapter has no items.
	 */
	private void addErrorView(String error) {
		errorView.setText(error);
		listView.setEmptyView(errorView);
	}

	private void getLookFriendsData() {
		String areaCode = "";
		String cityCode = "";
		String keyName = "";
		String pageSize = "";

		// onStart and onFinish wrap the call with the loading dialog, while onSuccess and
		// onFailure choose between the list and the error text.
		XCloudApiUtil.Pos.lookFriends(areaCode, cityCode, keyName,pageSize,
				new JSONArrayBeanXCloudResponseHandlerInterface<LookFriendsBean>() {
					@Override
					public void onStart() {
						pDialog.show();
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, IXCloudApiBean<List<LookFriendsBean>> bean) {
						LogUtil.i(LTAG,
								"getLookFriendsData-->bean:" + bean.getStatus() + ", " + String.valueOf(bean.getData()));

						// An empty result list gets the no-message text instead of an adapter.
						if (bean.getData().size() != 0) {
							LogUtil.i(LTAG, "getLookFriendsData setAdapter");
							adapter = new LookFriendsListAdapter(context, listView, bean.getData());
							listView.setAdapter(adapter);
							listView.setOnScrollListener(mOnScrollListener);
						} else {
							LogUtil.d(LTAG, "bean is null or zero");
							addErrorView(getString(R.string.error_not_message));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
										  IXCloudApiBean<List<LookFriendsBean>> bean) {
						LogUtil.e(LTAG, "getLookFriendsData onfailure-->" + bean.getStatus() + ","
								+ String.valueOf(bean.getData()));
						// Every failure shows the connection error text; status -5 also raises a
						// toast with the same string.
						addErrorView(getString(R.string.error_wrong_conn));
						switch (bean.getStatus()) {
						case -5:
							ToastUtil.showToast(context, R.string.error_wrong_conn);
							break;
						default:
							break;
						}
					}

					@Override
					public void onFinish() {
						pDialog.dismiss();
						super.onFinish();
					}

					@Override
					public LookFriendsBean getResponseDataItem(JSONObject jsonItem) throws Throwable {
						// Converts each JSON item of the response array into one bean.
						return JsonParseUtils.json2Look(jsonItem);
					}

				});
	}
}
