/*
 * Base for synchronous parsers that decode the reply bytes with a configurable charset and pass
 * the text to parseResp.
 */
package com.selratix.weijian.network.xcloud.callback.sync;

import com.selratix.weijian.network.xcloud.ParseException;
import com.selratix.weijian.network.xcloud.model.IXCloudApiBean;

import java.io.UnsupportedEncodingException;

/**
 * 抽象的XCloud字符串数据返回类，数据以字符串形式传给子类
 */
abstract public class TextRespCallback<Result> implements XCloudRespCallback<Result> {

    public static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * Charset name used by onParse. It is UTF-8 unless a different name is given to the
     * constructor or set later through setCharset.
     */
    private String encoding;

    public TextRespCallback() {
        this(DEFAULT_CHARSET);
    }

    public TextRespCallback(String encoding) {
        this.encoding = encoding;
    }

    /**
     * 解析字符串响应结果
     * @param data 字符串类型的服务器响应结果数据
     * @return 数据模型化的结果
     */
    protected abstract IXCloudApiBean<Result> parseResp(String data) throws ParseException;

    public void setCharset(final String charset) {
        this.encoding = charset;
    }

    public String getCharset() {
        return this.encoding;
    }

    @Override
    public IXCloudApiBean<Result> onParse(byte[] data) throws ParseException {
        // Attempts to encode response bytes as string of set encoding
        try {
            // An unknown charset name surfaces as a ParseException, the same type that parse
            // failures use. Unlike the async handlers, no byte-order mark is stripped here, so a
            // BOM reaches parseResp.
            return parseResp(new String(data, getCharset()));
        } catch (UnsupportedEncodingException e) {
            throw new ParseException("encoding error", e);
        }
    }
}
