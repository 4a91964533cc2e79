/*
 * Describes an upload of a device image as a multipart request. The image bytes travel in one
 * part, and the caller's headers are passed through unchanged.
 */
package com.selratix.weijian.network.core.part;

import com.selratix.weijian.network.core.WebReqImpl;
import com.koushikdutta.async.http.body.AsyncHttpRequestBody;
import com.koushikdutta.async.http.body.MultipartFormDataBody;

import java.util.Map;

/**
 * 设备图片
 */
public class SetDImgWebReq extends WebReqImpl {

    public static String PARAM_HEAD_DEVICE_IMG = "dimg"; //设备图片

    private String deviceId;
    private byte[] mBytesImg;
    private Map<String,String> mHeaders;

    public SetDImgWebReq(String deviceId, byte[] bytesImg, Map<String, String> headers) {
        super("device", "setDeviceImg", 2, false);
        this.deviceId = deviceId;
        mBytesImg = bytesImg;
        mHeaders = headers;
    }

    @Override
    public AsyncHttpRequestBody getBody() {
        // A new body is built on each call; with deviceId "1001" the single part is named dimg and
        // carries filename "1001.png", whatever format the bytes are in.
        MultipartFormDataBody body = new MultipartFormDataBody();

        //params
        body.addPart(new BytePart(PARAM_HEAD_DEVICE_IMG, deviceId+".png", mBytesImg));

        return body;
    }


    @Override
    public Map<String, String> getHeaders() {
        // The map given to the constructor is returned as the same object, so later changes to it
        // show here.
        return mHeaders;
    }
}
