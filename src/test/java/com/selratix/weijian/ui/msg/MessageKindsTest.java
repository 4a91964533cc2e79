package com.selratix.weijian.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selratix.weijian.R;
import com.selratix.weijian.controller.image.ImageHelp;
import com.selratix.weijian.controller.msg.MsgNewController;
import com.selratix.weijian.dbmodel.LocationMsg;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The position message kinds the alert code branches on: Oper 1 SOS, Oper 2 fence with Action 6
 * entered / 5 left / 4 stayed, Oper 3 risk area, any other Oper a timed report.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageKindsTest {

	/**
	 * One message of a kind. _id joins Oper and Action, so item(2, 6) is "m26". Oper 2 adds the
	 * fence fields, and Oper 3 adds the area name.
	 */
	private static JSONObject item(int oper, int action) throws Exception {
		JSONObject o = new JSONObject().put("Oper", oper).put("_id", "m" + oper + action).put("Str", "中关村大街").put("Dist", "海淀区")
				.put("ImgID", "").put("Name", "乙").put("Time", "2024-05-01 10:00:00").put("Lat", 39.98).put("Lon", 116.30)
				.put("UFID", "2").put("Addr", "北京市海淀区中关村大街");
		if (oper == 2)
			o.put("Action", action).put("BName", "家").put("BLat", 39.98).put("BLon", 116.30).put("BindID", "7").put("BRadius", 500.0);
		if (oper == 3)
			o.put("AreaName", "网吧");
		return o;
	}

	@Test
	public void eachKindIsReadAndShownAsItsOwn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Order: 0 SOS, 1 entered, 2 left, 3 stayed, 4 risk area, 5 timed report (Oper 4).
		JSONArray data = new JSONArray().put(item(1, 0)).put(item(2, 6)).put(item(2, 5)).put(item(2, 4)).put(item(3, 0)).put(item(4, 0));
		List<LocationMsg> msgs = MsgNewController.getInstance(app).msgFromStr(new JSONObject().put("data", data));
		assertEquals(6, msgs.size());
		// SOS carries no Action, so it stays null.
		assertNull(msgs.get(0).getAction());
		assertEquals("家", msgs.get(1).getBname());
		assertEquals(500f, msgs.get(1).getBradius(), 0f);
		assertEquals("网吧", msgs.get(4).getAreaName());
		// A risk-area message gets no fence fields.
		assertNull(msgs.get(4).getBname());

		// a kind missing its own fields is skipped, and what follows it is read
		data.put(2, item(2, 6).put("Oper", 3));
		assertEquals(5, MsgNewController.getInstance(app).msgFromStr(new JSONObject().put("data", data)).size());

		ImageHelp<ImageView> images = new ImageHelp<ImageView>();
		// A fetcher that does nothing, so binding a row loads no image.
		images.init(app, (onlyStrs, cookies, imgid) -> { });
		MsgPostionAdapter adapter = new MsgPostionAdapter(app, msgs, images);
		int[] titles = { R.string.msg_main_sos_info, R.string.msg_main_in_info, R.string.msg_main_out_info,
				R.string.msg_main_stay_info, R.string.msg_main_sensitive_info, R.string.msg_main_ontime_info };
		// Only the SOS row shows the call button, and only the risk-area row shows the filter
		// button.
		int[] call = { View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE };
		int[] filter = { View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE };
		for (int i = 0; i < msgs.size(); i++) {
			// A holder is made for each row from its own view type, as the list would.
			RecyclerView.ViewHolder h = adapter.onCreateViewHolder(new FrameLayout(app), adapter.getItemViewType(i));
			adapter.onBindViewHolder(h, i);
			assertEquals(app.getString(titles[i]), ((TextView) h.itemView.findViewById(R.id.tv_Title_Msg)).getText().toString());
			assertEquals(call[i], h.itemView.findViewById(R.id.bt_call).getVisibility());
			assertEquals(filter[i], h.itemView.findViewById(R.id.bt_filter).getVisibility());
		}
	}
}
