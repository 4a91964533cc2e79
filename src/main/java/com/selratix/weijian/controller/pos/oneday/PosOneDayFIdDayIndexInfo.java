/*
 * Index for PosOneDay records under field name "fb". Both key methods concatenate friend id and
 * day with no separator, so fid "ab" with day "cd" gives "abcd".
 */
package com.selratix.weijian.controller.pos.oneday;

import com.selratix.weijian.common.IndexList;
import com.selratix.weijian.dbmodel.PosOneDay;

public class PosOneDayFIdDayIndexInfo extends IndexList.IndexInfo<PosOneDay> {

	public PosOneDayFIdDayIndexInfo() {
		super("fb");
	}

	@Override
	public String getFieldKey(PosOneDay object) {
		return new StringBuilder(object.getFriendId()).append(object.getDay()).toString();
	}
	
	public String builderKey(String fid, String day){
		return new StringBuilder(fid).append(day).toString();
	}

}
