/*
 * Record for one template: its id, num, name, bwh, height, pictures, checked flag, apply dates and
 * further descriptive strings. Only toString has logic.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

/**
 * 模板对象
 */
public class HouseModel {
		public String modelId;
		public String	num;
		public String modelName;
		public String	bwh;
		public String	modelHeight;
		
		public String pictureUrl;
		public List<Picture> pictureList;
		
		public String	houseTitle;

		public  String
			 stylePictureUrl;
		
		/**
		 * Starts false until set.
		 */
		public boolean isChecked;

		public  String []
			 applyDate;

		public  String
			 blood;
		public  String
			 constellation;
		public String weight;
    /**
     * stylePictureUrl, applyDate, blood, constellation and weight are left out of the string.
     */
    public @Override
    String toString() {
        return "HouseModel [modelId=" + modelId + ", num=" + num + ", modelName=" + modelName + ", bwh=" + bwh + ", modelHeight=" + modelHeight + ", pictureList="
                + pictureList + ", pictureUrl=" + pictureUrl + ", houseTitle=" + houseTitle + ", isChecked=" + isChecked + "]";
    }
}
