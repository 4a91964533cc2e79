package com.selratix.weijian.network.xcloud.model;

import com.selratix.weijian.network.IWebApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 上传头像：以 multipart 表单 POST 到 user/setImg，文件域 "a"，文件名为 手机号.png
 */
public class XCloudSetImageApi implements IWebApi {

	private static final String BOUNDARY = "----XCloudSetImageBoundary";

	private byte[] bitmapByte;
	private String phone;

	public XCloudSetImageApi(byte[] bitmapByte, String phone) {
		this.bitmapByte = bitmapByte;
		this.phone = phone;
	}

	@Override
	public String getApiGetUrl() {
		return XCloudApi.getUrl("user", "setImg");
	}

	@Override
	public String getApiPostUrl() {
		return XCloudApi.getUrl("user", "setImg");
	}

	@Override
	public HttpEntity getEntity() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"a\"; filename=\"" + phone + ".png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			out.write(bitmapByte);
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
		return entity;
	}

	@Override
	public int getMethod() {
		return 2;
	}
}
