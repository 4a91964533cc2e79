/*
 * Declares the hook that converts one JSON array item into a T.
 */
package com.selratix.weijian.network.core.parser;

public abstract class WebJSONArrRespParser<T> {

	/**
	 * parse JSONArray item
	 */
    public abstract T parseItem(Object item) throws Exception;
    
}
