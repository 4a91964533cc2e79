/*
 * Supplies an in-memory byte array as one multipart form part. The part's length is taken from the
 * array, and a filename attribute is added when one is given.
 */
package com.selratix.weijian.network.core.part;

import com.koushikdutta.async.http.body.StreamPart;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/***
 * 二进制格式
 */
public class BytePart extends StreamPart {

    private static final String TAG = "Part";

    byte[] mBytes;

    public BytePart(String name, byte[] bytes){
        this(name, null, bytes);

    }

    public BytePart(String name,
                String fileName,
                byte[] bytes){

        // The length is read from bytes before anything else, so bytes must not be null; the
        // filename pair is added only when fileName is given, so the two-argument constructor
        // sends none.
        super(name,bytes.length, new ArrayList<NameValuePair>(){
            {
                if (fileName != null)
                    add(new BasicNameValuePair("filename", fileName));
            }
        });

        mBytes = bytes;

    }

    @Override
    protected InputStream getInputStream() throws IOException {
        // A fresh stream is made on each call, so the same bytes can be read again.
        return new ByteArrayInputStream(mBytes);
    }
}
