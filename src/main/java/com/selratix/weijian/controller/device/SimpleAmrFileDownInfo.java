/*
 * Holds one running voice download: the file id it is looked up by, the fan-out for waiting
 * callers, and its future.
 */
package com.selratix.weijian.controller.device;

import com.selratix.weijian.network.core.callback.MultiWebArrCallback;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.future.SimpleFuture;

/**
 * 简单的AMR文件下载信息
 */
public class SimpleAmrFileDownInfo {

    String fileId;
    MultiWebArrCallback<ByteBufferList> callbacks;
    SimpleFuture<ByteBufferList> future;

}
