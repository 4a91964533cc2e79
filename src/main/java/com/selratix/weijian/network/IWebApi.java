package com.selratix.weijian.network;

import org.apache.http.HttpEntity;

/**
 * A request for the older loopj layer (WebApiUtil): method 1 is a GET of getApiGetUrl(), method 2
 * a POST of getEntity() to getApiPostUrl().
 */
public interface IWebApi {

	String getApiGetUrl();

	String getApiPostUrl();

	HttpEntity getEntity();

	int getMethod();
}
