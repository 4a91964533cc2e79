package com.selratix.weijian.network.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.koushikdutta.async.http.Multimap;
import com.selratix.weijian.R;
import com.koushikdutta.async.http.body.AsyncHttpRequestBody;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The request line and body WebReqImpl builds from its collection, action and params.
 */
@RunWith(RobolectricTestRunner.class)
public class WebReqImplTest {

    /** The app's server setting. */
    private static String base() {
        return RuntimeEnvironment.getApplication().getString(R.string.server_url);
    }

    @Test
    public void getPutsEncodedParamsInTheQuery() {
        WebReqImpl req = new WebReqImpl("user", "search", IWebReq.METHOD_GET, true);
        req.setParam("SIM", "138 0013");
        req.setParam("Type", 2);

        // The space is encoded as '+', and the int param is sent as its decimal text.
        assertEquals(base() + "/user/search?SIM=138+0013&Type=2", req.getApiGetUrl());
    }

    @Test
    public void postSendsParamsAsAFormBody() {
        WebReqImpl req = new WebReqImpl("pos", "cachePos", IWebReq.METHOD_POST, false);
        req.setParam("PosList", new JSONArray().put(1));
        req.setParam("Name", "家");

        assertEquals(base() + "/pos/cachePos", req.getApiPostUrl());
        AsyncHttpRequestBody body = req.getBody();
        assertTrue(body.getContentType().startsWith("application/x-www-form-urlencoded"));
        Multimap form = (Multimap) body.get();
        // A JSONArray param is sent as its JSON text.
        assertEquals("[1]", form.getString("PosList"));
        assertEquals("家", form.getString("Name"));
        // PosList=%5B1%5D&Name=%E5%AE%B6
        assertEquals(30, body.length());
    }
}
