/*
 * Turns a UTF-8 JSON response into a list of string-to-string maps. parse reads the body as text,
 * and validateResult screens out empty answers. parseData then decides the shape: an object with a
 * "data" key yields one map per element of that array, and any other object yields a single map. A
 * rejected body yields an empty list. parseItem flattens one object, so nested objects and arrays
 * arrive as their JSON text.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebJSONRespParser implements AsyncParser<List<Map<String, String>>> {

    StringParser parser = new StringParser(Charsets.UTF_8);

    @Override
    public Future<List<Map<String, String>>> parse(DataEmitter emitter) {
        return parser.parse(emitter)
                .then(new TransformFuture<List<Map<String, String>>, String>(){
                    @Override
                    protected void transform(String result) throws Exception {
                        JSONObject jsonObject = null;
                        // A body of null, "" or the two characters "" leaves jsonObject null,
                        // which parseData maps to an empty list rather than an error; malformed
                        // JSON throws from the JSONObject constructor instead.
                        if (validateResult(result)) {
                            jsonObject = new JSONObject(result);
                        }
                        setComplete(parseData(jsonObject));
                    }
                });
    }

    /**
     * Example: {"data":[{"id":1},{"id":2}]} gives [{id=1}, {id=2}], {"code":0,"msg":"ok"} gives
     * one map [{code=0, msg=ok}], and null gives [].
     */
    public static List<Map<String, String>> parseData(JSONObject jsonObject) throws Exception {
        List<Map<String, String>> list = new ArrayList<>();

        if (jsonObject != null) {

            if (jsonObject.has("data")) {

                JSONArray jsonArray;

                try {
                    jsonArray = jsonObject.getJSONArray("data");
                } catch (Exception e) {
                    // "data" may hold the array as a JSON string
                    jsonArray = new JSONArray(jsonObject.getString("data"));
                }
                int len = jsonArray.length();

                for (int i = 0; i < len; i++) {
                    // Every element must be an object; a number or string element makes
                    // getJSONObject throw, and no list is produced.
                    list.add(parseItem(jsonArray.getJSONObject(i)));
                }

            } else {
                list.add(parseItem(jsonObject));
            }

        }

        return list;

    }

    public static Map<String, String> parseItem(JSONObject jsonObject) throws Exception {
        Map<String, String> maps = new HashMap<>();
        // names() returns null for an object with no keys, so an empty object gives an empty
        // map.
        JSONArray jsonArray = jsonObject.names();
        int len = jsonArray == null ? 0 : jsonArray.length();
        String key;
        for (int i1 = 0; i1 < len; i1++) {
            key = jsonArray.getString(i1);
            // getString coerces non-string values to text, so 3 becomes "3", true becomes "true"
            // and JSON null becomes "null"; a repeated key cannot occur because names() lists each
            // key once.
            maps.put(key, jsonObject.getString(key));
        }
        return maps;
    }

    @Override
    public void write(DataSink sink, List<Map<String, String>> value, CompletedCallback completed) {

        // The list is sent as its Java toString form, for example [{id=1}], not as JSON text.
        parser.write(sink, value.toString(), completed);

    }

    public static boolean validateResult(String result) {
        // Rejects null, the empty string and a body that is only a pair of double quotes, which is
        // an empty JSON string.
        if(!TextUtils.isEmpty(result) && !result.equals("\"\"")){
            return true;
        }
        return false;
    }

    @Override
    public java.lang.reflect.Type getType() {
        // Only the raw List class is reported, so the map element type is not visible through
        // getType.
        return List.class;
    }
}
