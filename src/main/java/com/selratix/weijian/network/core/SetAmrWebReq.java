/*
 * Passes device, uploadAppAmr and method code 2 to WebReqImpl; code 2 makes NetWorkManager send a
 * POST whose multipart body holds the given file as the part appAmr.
 */
package com.selratix.weijian.network.core;

import com.koushikdutta.async.http.body.AsyncHttpRequestBody;
import com.koushikdutta.async.http.body.MultipartFormDataBody;

import java.io.File;
import java.util.Map;

public class SetAmrWebReq extends WebReqImpl {

    public static String PARAM_HEAD_AMR = "appAmr";

    private File file;

    private Map<String, String> mHeaders;

    public SetAmrWebReq(Map<String, String> headers, File file) {
        super("device", "uploadAppAmr", 2, false);
        this.file = file;
        this.mHeaders = headers;
    }

    @Override
    public AsyncHttpRequestBody getBody() {
        MultipartFormDataBody body = new MultipartFormDataBody();
        body.addFilePart(PARAM_HEAD_AMR, file);
        return body;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the caller's map as is; null adds no headers.
        return mHeaders;
    }
}
