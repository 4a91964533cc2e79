/*
 * Carries a parsed response in two forms that WebJSONWrapperRespParser fills together: the
 * JSONObject and a list of string maps built from it. It is Parcelable, with CREATOR building
 * instances through the Parcel constructor.
 */
package com.selratix.weijian.network.core.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserObject implements Parcelable {

	public static final String RESP_DATA = "data";
	
	/**
	 * Starts as an empty list, so when a body fails validation in WebJSONWrapperRespParser the
	 * result still has an empty list rather than null, while json stays null.
	 */
	private List<Map<String, String>> datas = new ArrayList<Map<String, String>>();

	private JSONObject json = null;
	
	public ParserObject() {

	}

	public ParserObject(Parcel in) {
		
	}

	public List<Map<String, String>> getRespData() {
		return datas;
	}

	public void setRespData(List<Map<String, String>> datas) {
		this.datas = datas;
	}

	public void setRespJson(JSONObject json) throws JSONException {
		 this.json = json;
	}
	
	public JSONObject getRespJson() throws JSONException {
		return this.json;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	
	public static final Creator<ParserObject> CREATOR = new Creator<ParserObject>() {

		@Override
		public ParserObject createFromParcel(Parcel source) {
			return new ParserObject(source);
		}

		@Override
		public ParserObject[] newArray(int size) {
			return new ParserObject[size];
		}

	};

}
