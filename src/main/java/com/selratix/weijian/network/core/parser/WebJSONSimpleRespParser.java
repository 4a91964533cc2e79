/*
 * Parses a UTF-8 response body into one JSONObject. The future completes with null instead when
 * the body is empty or is just an empty JSON string ("").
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

import org.json.JSONObject;

public class WebJSONSimpleRespParser implements AsyncParser<JSONObject> {

    private StringParser parser = new StringParser(Charsets.UTF_8);

    @Override
    public Future<JSONObject> parse(DataEmitter emitter) {
        return parser.parse(emitter)
                .then(new TransformFuture<JSONObject, String>(){
                    @Override
                    protected void transform(String result) throws Exception {
                        // Malformed JSON or a non-object value such as an array makes the
                        // JSONObject constructor throw, so no object is delivered.
                        if(validateResult(result))
                            setComplete(new JSONObject(result));
                        else
                            setComplete();
                    }
                });
    }

    /**
     * Same test as WebJSONRespParser.validateResult, kept private here: false for null, "" and the
     * two-character text "".
     */
    private boolean validateResult(String result) {
        return !TextUtils.isEmpty(result) && !result.equals("\"\"");
    }

    @Override
    public void write(DataSink sink, JSONObject value, CompletedCallback completed) {
        // value must be non-null because toString is called on it; its JSON text is written as
        // UTF-8 through the string parser.
        parser.write(sink, value.toString(), completed);
    }

    @Override
    public java.lang.reflect.Type getType() {
        return JSONObject.class;
    }
}
