/*
 * State of one shared image download: its id, the running request's future, and the fan-out
 * callbacks of every caller waiting on it.
 */
package com.selratix.weijian.controller.image;

import com.selratix.weijian.network.core.callback.MultiWebArrCallback;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.future.SimpleFuture;

class SimpleImgDownInfo {
        String imgId;
        SimpleFuture<ByteBufferList> future;
        MultiWebArrCallback<ByteBufferList> callbacks;
    }
