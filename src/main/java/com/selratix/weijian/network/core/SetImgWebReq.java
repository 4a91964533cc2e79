/*
 * Passes user, the caller's imgPrex and method code 2 to WebReqImpl, so NetWorkManager sends a
 * POST whose multipart body is the image bytes in one part named a.
 */
package com.selratix.weijian.network.core;

import com.selratix.weijian.network.core.part.BytePart;
import com.koushikdutta.async.http.body.AsyncHttpRequestBody;
import com.koushikdutta.async.http.body.MultipartFormDataBody;

public class SetImgWebReq extends WebReqImpl {

    public static String PARAM_HEAD_IMAGE = "a";

    private String mSIM;
    private String mLt;
    boolean mIsBackground;
    private byte[] mBytesImg;


    public SetImgWebReq(String sim, String imgPrex, String lt, boolean isBackground, byte[] bytesImg) {
        super("user", imgPrex, 2, false);
        mSIM = sim;
        mLt = lt;
        mIsBackground = isBackground;
        mBytesImg = bytesImg;
    }

    @Override
    public AsyncHttpRequestBody getBody() {
        MultipartFormDataBody body = new MultipartFormDataBody();
        // The file name is the SIM, plus back for background images; for example, abc gives
        // abcback.png, or abc.png otherwise.
        body.addPart(new BytePart(PARAM_HEAD_IMAGE, mSIM + (mIsBackground ? "back" : "") + ".png", mBytesImg));
        return body;
    }


}
