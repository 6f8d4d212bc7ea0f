/*
 * Three activity counts for a personal page, published, joined and pictures, held as strings, with
 * a debug text form.
 */
package com.quavozo.app.api.impl.entity;

public class PersonHome {
	public String publishNum ;   //: Integer 发表
	public String joinNum ;      //: Integer 参与
	public String picNum ;       //: Integer 图片
	@Override
	public String toString() {
		return "PersonHome [publishNum=" + publishNum + ", joinNum=" + joinNum
				+ ", picNum=" + picNum + "]";
	}


}
