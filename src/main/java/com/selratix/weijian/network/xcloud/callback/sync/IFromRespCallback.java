package com.selratix.weijian.network.xcloud.callback.sync;

import com.selratix.weijian.network.xcloud.ParseException;

/**
 * 把请求的响应结果通过该接口转换为想要的格式
 */
public interface IFromRespCallback<Data, Result> {

    /**
     * 把data转为想要的结果格式
     * @param data 远程返回数据
     * @return 想要的数据格式
     * @throws ParseException
     */
    public Result onParse(Data data) throws ParseException;
}
