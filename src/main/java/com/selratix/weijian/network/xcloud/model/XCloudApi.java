package com.selratix.weijian.network.xcloud.model;

import com.selratix.weijian.App;
import com.selratix.weijian.R;
import com.selratix.weijian.network.IWebApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * XCloud接口请求：地址为 server_url/collection/action，GET 参数放在查询串，POST 参数放在表单中
 * <p>flag 标记帐号类请求（登录、注册等），两种请求使用同一个服务器地址</p>
 */
public class XCloudApi implements IWebApi {

	private String collection;
	private String action;
	private int method;
	private Map<String, String> params = new LinkedHashMap<String, String>();

	public XCloudApi(String collection, String action, int method, boolean flag) {
		this.collection = collection;
		this.action = action;
		this.method = method;
	}

	public void setParam(String key, String value) {
		params.put(key, value);
	}

	public void setParam(Map<String, String> params) {
		this.params.putAll(params);
	}

	static String getUrl(String collection, String action) {
		return App.self().getString(R.string.server_url) + "/" + collection + "/" + action;
	}

	@Override
	public String getApiGetUrl() {
		if (params.isEmpty()) {
			return getUrl(collection, action);
		}
		StringBuilder sb = new StringBuilder(getUrl(collection, action)).append('?');
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
			}
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
		return sb.substring(0, sb.length() - 1);
	}

	@Override
	public String getApiPostUrl() {
		return getUrl(collection, action);
	}

	@Override
	public HttpEntity getEntity() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> param : params.entrySet()) {
			pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		try {
			return new UrlEncodedFormEntity(pairs, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public int getMethod() {
		return method;
	}
}
