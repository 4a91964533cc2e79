/*
 * Parses a UTF-8 response body into a ParserObject. StringParser collects the text, then the
 * transform checks it with WebJSONRespParser.validateResult and, only when that passes, stores
 * both the JSONObject and the list that WebJSONRespParser.parseData builds from it.
 */
package com.selratix.weijian.network.core.parser;

import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.DataSink;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TransformFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.koushikdutta.async.parser.StringParser;
import com.koushikdutta.async.util.Charsets;

import org.json.JSONObject;

public class WebJSONWrapperRespParser implements AsyncParser<ParserObject> {

	private StringParser parser = new StringParser(Charsets.UTF_8);

	@Override
	public void write(DataSink sink, ParserObject value, CompletedCallback completed) {
		parser.write(sink, value.toString(), completed);
	}

	@Override
	public Future<ParserObject> parse(DataEmitter emitter) {
		return parser.parse(emitter).then(new TransformFuture<ParserObject, String>() {

			@Override
			protected void transform(String result) throws Exception {
				
				// Created before the check, so a rejected body still completes the future with an
				// empty list and null JSON; an exception from the JSONObject constructor is thrown
				// out of transform instead.
				ParserObject ctlObj = new ParserObject();
				
				if (WebJSONRespParser.validateResult(result)) {
					JSONObject json = new JSONObject(result);
					ctlObj.setRespJson(json);
					ctlObj.setRespData(WebJSONRespParser.parseData(json));
				}				
				
				setComplete(ctlObj);
			}
		});
	}

	@Override
	public java.lang.reflect.Type getType() {
		return ParserObject.class;
	}
}
