package com.selratix.weijian.network.xcloud.callback.sync;

import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;

/**
 * XCloud数据返回callback接口
 */
public interface XCloudRespCallback<Result> extends IFromRespCallback<byte[],IXCloudApiBean<Result>> {
}
