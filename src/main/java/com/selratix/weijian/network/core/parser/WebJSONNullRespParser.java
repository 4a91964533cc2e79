/*
 * Handles a response whose body is not needed. The whole body is read as UTF-8 text through a
 * StringParser and then dropped. The returned future completes with a null Void once the body has
 * fully arrived.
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

public class WebJSONNullRespParser implements AsyncParser<Void> {

    private StringParser parser = new StringParser(Charsets.UTF_8);

    @Override
    public Future<Void> parse(DataEmitter emitter) {
        return parser.parse(emitter)
                .then(new TransformFuture<Void, String>(){
                    @Override
                    protected void transform(String result) throws Exception {
                        // result is never read; completing without a value hands the caller null,
                        // whatever the body held.
                        setComplete();
                    }
                });
    }

    @Override
    public void write(DataSink sink, Void value, CompletedCallback completed) {
        // Nothing from the Void value is sent; the string parser is given null as the body.
        parser.write(sink, null, completed);
    }

    @Override
    public java.lang.reflect.Type getType() {
        return Void.class;
    }
}
