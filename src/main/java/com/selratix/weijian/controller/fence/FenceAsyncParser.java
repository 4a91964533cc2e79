/*
 * Reuses WebArrParser behaviour unchanged, adding only a lookup name constant.
 */
package com.selratix.weijian.controller.fence;

import com.selratix.weijian.network.core.parser.WebArrParser;

public class FenceAsyncParser extends WebArrParser{
	public static final String PARSER_NAME = "FenceAsyncParser";
}
