package com.selratix.weijian.network.xcloud;

import static org.junit.Assert.assertEquals;

import com.selratix.weijian.TestSupport;
import com.selratix.weijian.network.xcloud.callback.sync.JsonArrayRespCallback;
import com.selratix.weijian.network.xcloud.callback.sync.JsonRespCallback;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** fromResp: the HTTP code and the legacy `status` header decide the bean's status. */
@RunWith(RobolectricTestRunner.class)
public class XCloudApiUtilTest {

	/**
	 * A null status leaves out the header, and a null body leaves the response without an entity.
	 */
	private static HttpResponse resp(int code, String status, String body) throws Exception {
		BasicHttpResponse r = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, "");
		if (status != null) r.addHeader("status", status);
		if (body != null) r.setEntity(new StringEntity(body, "UTF-8"));
		return r;
	}

	@Test
	public void statusComesFromTheHeaderOrTheFailure() throws Exception {
		JsonRespCallback<Void> cb = JsonRespCallback.NULL_DATA;
		// -4 covers both no response and a response with no body.
		assertEquals(-4, XCloudApiUtil.fromResp(null, cb).getStatus());
		assertEquals(-4, XCloudApiUtil.fromResp(resp(204, null, null), cb).getStatus());
		// -5 covers a non-200 code, a body that is not JSON, and a status header that is not a
		// number.
		assertEquals(-5, XCloudApiUtil.fromResp(resp(500, "0", "{}"), cb).getStatus());
		assertEquals(-5, XCloudApiUtil.fromResp(resp(200, "0", "not json"), cb).getStatus());
		assertEquals(-5, XCloudApiUtil.fromResp(resp(200, "x", "{\"desc\":\"\",\"data\":[]}"), cb).getStatus());
		// With a numeric status header and a JSON body, the header's value becomes the status and
		// desc is carried over.
		IXCloudApiBean<Void> ok = XCloudApiUtil.fromResp(resp(200, "-1", "{\"desc\":\"密码错误\",\"data\":[]}"), cb);
		assertEquals(-1, ok.getStatus());
		assertEquals("密码错误", ok.getDesc());

		// the stand-in's legacy reply to FriendMessageService's msg/read without a session
		TestSupport.startServer();
		// A real request with no session: the reply is -2, and data is an empty list rather than
		// null.
		IXCloudApiBean<List<String>> read = XCloudApiUtil.fromResp(XCloudApiUtil.Msg.msgReadOnSync(),
				new JsonArrayRespCallback<String>() {
					@Override
					protected String getResponseDataItem(JSONObject item) {
						return item.toString();
					}
				});
		assertEquals(-2, read.getStatus());
		assertEquals(0, read.getData().size());
	}
}
