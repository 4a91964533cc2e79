/*
 * Lets the user pick a route endpoint by typing a keyword, then hands the choice back to the
 * caller through setResult and finishes. Each text change sends the trimmed text and the stored
 * city code to the AMap Inputtips service. On a successful answer the listener drops tips that
 * have no point and shows the rest through InputPositionAdapter, which sets RESULT_OK with a
 * "where" Tip when a row is tapped. Three shortcut rows return other result codes: 1 with no data,
 * 2 with a "collect" extra from PositionCollectActivity, and 3 with a "position" extra from
 * NavigationMapActivity. The "what" extra only chooses the field's hint.
 */
package com.selratix.weijian.ui.me.collect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.selratix.weijian.R;
import com.selratix.weijian.model.CollectPosition;
import com.selratix.weijian.pref.UserPreference;
import com.selratix.weijian.ui.common.BaseActivity;
import com.selratix.weijian.ui.map.nav.NavigationMapActivity;

import java.util.ArrayList;
import java.util.List;

public class InputPistionActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	private static final String TAG = InputPistionActivity.class.getSimpleName();
	private EditText et_Search;
	private ImageButton ib_Del;
	private TextView tv_search;
	private RecyclerView rv_search;
	private InputPositionAdapter adapter;
	/**
	 * Holds the tips shown in the list, and the adapter receives this same list object. Each
	 * successful lookup replaces this field with the returned list, which removeEmpty then prunes
	 * before it is handed to the adapter.
	 */
	private List<Tip> listString = new ArrayList<Tip>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_route);
		initView();
		initData();
	}

	private void initData() {
		// The caller must supply the "what" extra. The value "START" selects the first hint string
		// and any other value selects the second.
		if(getIntent().getStringExtra("what").equals("START"))
			et_Search.setHint(getResources().getString(R.string.input_message));
		else
			et_Search.setHint(getResources().getString(R.string.input_message2));
	}

	private void initView() {
		et_Search = (EditText) findViewById(R.id.et_search);
		ib_Del = (ImageButton) findViewById(R.id.ib_remove);
		tv_search = (TextView) findViewById(R.id.tv_search_result);
		rv_search = (RecyclerView) findViewById(R.id.rv_search_list);
		rv_search.setHasFixedSize(true);
		rv_search.setLayoutManager(new LinearLayoutManager(this));
		rv_search.setItemAnimator(new DefaultItemAnimator());
		adapter = new InputPositionAdapter(this, listString);
		rv_search.setAdapter(adapter);

		ib_Del.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.rl_my_postion).setOnClickListener(this);
		findViewById(R.id.rl_pos_col).setOnClickListener(this);
		findViewById(R.id.rl_map_sel).setOnClickListener(this);
		
		// The clear button shows only while the field has focus and holds text; losing focus or an
		// empty field hides it.
		et_Search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (et_Search.getText().length() != 0) {
					ib_Del.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
				} else {
					ib_Del.setVisibility(View.GONE);
				}

			}
		});
		et_Search.addTextChangedListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    case R.id.iv_back:
	    	finish();
	      break;
	    case R.id.ib_remove:
	    	et_Search.setText("");
	      break;
	    case R.id.rl_my_postion:
	    	// The my-position row answers with result code 1 and no intent data.
	    	setResult(1);
	    	finish();
	    	break;
	    case R.id.rl_pos_col:
	    	// With isSel set, PositionCollectActivity returns the tapped entry instead of opening
	    	// it. The answer comes back in onActivityResult under REQUEST_CODE_COL.
	    	startActivityForResult(new Intent(this, PositionCollectActivity.class).putExtra("isSel", true), REQUEST_CODE_COL);
	    	break;
	    case R.id.rl_map_sel:
	    	startActivityForResult(new Intent(this, NavigationMapActivity.class), REQUEST_CODE_MAP);
	    	break;
	    default:
	      break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button follows the raw text, while the lookup below uses the trimmed text. A
		// field holding only spaces therefore still shows the button.
		ib_Del.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
		String newText = s.toString().trim();
		// Empty trimmed text shows the empty view, but the lookup below is still sent, and a later
		// successful answer switches the list back into view.
		if(TextUtils.isEmpty(newText)){
			showEmptyView(true);
		}
		Inputtips inputTips = new Inputtips(this, new Inputtips.InputtipsListener() {

			@Override
			public void onGetInputtips(List<Tip> tipList, int rCode) {
				// Only rCode 0 updates the list; on any other code the previous tips stay on
				// screen.
				if (rCode == 0) {// 正确返回
					// The returned list replaces the field, so removeEmpty prunes that list and
					// setList must point the adapter at it before notifying; without setList the
					// adapter would keep showing the previous list object.
					listString = tipList;
					showEmptyView(false);
					removeEmpty();
					adapter.setList(listString);
					adapter.notifyDataSetChanged();
				}
			}
		});
		try {
			// If sending the request throws, the exception is only printed and the list keeps its
			// current contents.
			inputTips.requestInputtips(newText,
					UserPreference.getInstance(getApplicationContext()).getLocCityCode());// 第一个参数表示提示关键字，第二个参数为城市区号
		} catch (AMapException e) {
			e.printStackTrace();
		}

	}

	private void removeEmpty() {
		// iterate backwards so removals do not skip entries
		for (int i = listString.size() - 1; i >= 0; i--) {
			// Tips without a point are dropped, so every row the adapter shows can display a
			// distance.
			if(listString.get(i).getPoint()==null)
				listString.remove(i);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		

	}

	/**
	 * true shows the empty message in place of the list and false does the reverse, so the two
	 * views are never visible together.
	 */
	private void showEmptyView(boolean b) {
		rv_search.setVisibility(b ? View.GONE : View.VISIBLE);
		tv_search.setVisibility(b ? View.VISIBLE : View.GONE);
	}
	/**
	 * Request codes that onActivityResult uses to tell the collection picker's answer from the map
	 * picker's.
	 */
	public static final int REQUEST_CODE_COL = 4;
	public static final int REQUEST_CODE_MAP = 5;
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; any other result leaves this activity open for another
        // choice.
        switch (resultCode) {
        case RESULT_OK:
    		// For example, an entry picked in PositionCollectActivity arrives under
    		// REQUEST_CODE_COL with a "collect" parcelable. It is copied into a new intent under
    		// the same key and answered with code 2 before finishing.
    		if(requestCode == REQUEST_CODE_COL){
    			Bundle extras = data.getExtras();
    	        CollectPosition col = extras.getParcelable("collect");
    			Intent intent = new Intent();
    	    	intent.putExtra("collect", col);
    	    	setResult(2,intent);
    		}else if(requestCode == REQUEST_CODE_MAP){
    			Bundle extras = data.getExtras();
    	        CollectPosition col = extras.getParcelable("position");
    			Intent intent = new Intent();
    	    	intent.putExtra("position", col);
    	    	setResult(3,intent);
    		}
    		// finish runs for any RESULT_OK, even for a request code other than the two above, in
    		// which case no result is set here.
    		finish();
            break;
        default:
            break;
        }
    }
}
