/*
 * Converts a UTF-8 text body to and from a two-level string table, where & separates records and _
 * separates the values inside a record. Parsing collects the whole body through StringParser,
 * splits it on & and then each piece on _. Writing joins the table the same way and hands the
 * string to StringParser. A value holding & or _ comes back split further, so a table survives
 * writing and then parsing only when its values contain neither.
 */
package com.selratix.weijian.network.core.parser;

import android.text.TextUtils;

import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.DataSink;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TransformFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.koushikdutta.async.parser.StringParser;
import com.koushikdutta.async.util.Charsets;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录分隔符 &  ；值分割符 _
 *
 */
public class WebArrParser implements AsyncParser<String[][]> {
	StringParser strParser = new StringParser(Charsets.UTF_8);

	@Override
	public Future<String[][]> parse(DataEmitter emitter) {

		return strParser.parse(emitter).then(new TransformFuture<String[][], String>() {
			@Override
			protected void transform(String result) throws Exception {
                // An empty or null body yields zero records instead of one record holding one
                // empty value.
                if (TextUtils.isEmpty(result)) {
                    setComplete(new String[0][0]);
                    return;
                }

				String[] temp = split(result, "&");
				String[][] arrs = new String[temp.length][];
				for (int i = 0; i < temp.length; i++) {
					arrs[i] = split(temp[i], "_");
				}
				setComplete(arrs);
			}
		});
	}

	/**
	 * Splits on each occurrence of subStr and keeps empty pieces, so the result has one more
	 * element than there are matches; for example "a__b" with "_" gives a, empty, b, and "a_"
	 * gives a, empty.
	 */
	public static String[] split(String str, String subStr) {
		List<String> list = new ArrayList<String>();
		int start = 0;
		int lenth = subStr.length();
		int index;
		while (start <= str.length()) {
			index = str.indexOf(subStr, start);
			// 没有找到分割符，加入原字符串，并跳出
			if (index == -1) {
				list.add(str.substring(start));
				break;
			}
			list.add(str.substring(start, index));
			start = index + lenth;
		}
		String[] arr = new String[list.size()];
		list.toArray(arr);
		return arr;
	}
	
	

	/**
	 * Example: [[a, b], [c]] becomes a_b&c.
	 */
	@Override
	public void write(DataSink sink, String[][] value, CompletedCallback completed) {
		StringBuilder builder = new StringBuilder();
		// 遍历中括号,k&
		for (int i = 0; i < value.length; i++) {
			// 遍历小括号,v_
			for (int j = 0; j < value[i].length; j++) {
				builder.append(value[i][j]).append("_");
			}			
			// 如果有数据，去除最后一个_
			if (value[i].length != 0) {
				builder.deleteCharAt(builder.length() - 1);
			}
			builder.append("&");
		}
		// 如果有数据，去除最后一个&
		if (value.length != 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		strParser.write(sink, builder.toString(), completed);
	}

	@Override
	public java.lang.reflect.Type getType() {
		return String[][].class;
	}
}
