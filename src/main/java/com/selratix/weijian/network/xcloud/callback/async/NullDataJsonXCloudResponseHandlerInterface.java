/*
 * Handler for calls whose reply carries no useful data. The bean gets null data, and only status
 * and desc decide and describe the outcome.
 */
package com.selratix.weijian.network.xcloud.callback.async;

import android.os.Looper;

import org.json.JSONArray;

/**
 * 抽象XCloud数据返回接口，并把返回结果中的data设为Null
 * <p>只需获取XCloud返回的状态即可，请求执行完毕后调用
 * {@link #onSuccess(int, org.apache.http.Header[], com.selratix.weijian.network.xcloud.model.IXCloudApiBean)}
 * ，如果服务设置状态错误，调用
 * {@link #onFailure(int, org.apache.http.Header[], Throwable, com.selratix.weijian.network.xcloud.model.IXCloudApiBean)}
 * </p>
 *
 */
abstract public class NullDataJsonXCloudResponseHandlerInterface extends JsonToBeanXCloudResponseHandlerInterface<Void> {

    public NullDataJsonXCloudResponseHandlerInterface() {
        super();
    }

    public NullDataJsonXCloudResponseHandlerInterface(Looper looper) {
        super(looper);
    }

    public NullDataJsonXCloudResponseHandlerInterface(String encoding, Looper looper) {
        super(encoding, looper);
    }

    public NullDataJsonXCloudResponseHandlerInterface(String encoding) {
        super(encoding);
    }

    @Override
    public Void getResponseData(JSONArray dataJsonArray) throws Throwable {
        // The array is ignored here, but the superclass has already parsed data as a JSONArray
        // before calling this method, so a reply without an array data field still fails.
        return null;
    }
}
