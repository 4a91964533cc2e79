/*
 * Index key for SimpleImgDownInfo lists: entries are found by imgId under the field name "imgId".
 */
package com.selratix.weijian.controller.image;

import com.selratix.weijian.common.IndexList;

public class ImgIdIndexInfo extends IndexList.IndexInfo<SimpleImgDownInfo>{
    private static String FILENAME = "imgId";
    public ImgIdIndexInfo() {
        super(FILENAME);
    }

    @Override
    public String getFieldKey(SimpleImgDownInfo object) {
        return object.imgId;
    }


}
