/*
 * Indexes SimpleAmrFileDownInfo entries by fileId under the field name "fileId", for IndexList
 * lookups by file.
 */
package com.selratix.weijian.controller.device;

import com.selratix.weijian.common.IndexList;

public class AmrFileIdIndexInfo extends IndexList.IndexInfo<SimpleAmrFileDownInfo> {

	private static String FILENAME = "fileId";

	public AmrFileIdIndexInfo() {
		super(FILENAME);
	}

	@Override
	public String getFieldKey(SimpleAmrFileDownInfo t) {
		return t.fileId;
	}

}
