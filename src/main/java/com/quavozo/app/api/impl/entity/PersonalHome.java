package com.quavozo.app.api.impl.entity;

public class PersonalHome {

	public String userId;      //userId: Long 用户物理主键ID
	public String realName;   //: String 真实姓名 
	/**
	 * sex uses 0 for male and 1 for female; an absent value also reads as 0.
	 */
	public int sex ;        //: Integer 性别，（值为0：男；1：女）
	public String mobile ;    //: String 手机 
	public String qq;        //: String QQ 
	public String weChat ;    //: String 微信 
	public String age  ;        //: String 年龄 
	public String profession  ;  //: String 职业 
	public String hometown  ;   //: String 常住地 
	public String constellation ; //: String 星座 
	public boolean isShowMobile;
	public String headUrl ;      //: String 头像 
	/**
	 * Prints mobile, qq and weChat even when isShowMobile is false.
	 */
	@Override
	public String toString() {
		return "PersonalHome [userId=" + userId + ", realName=" + realName
				+ ", sex=" + sex + ", mobile=" + mobile + ", qq=" + qq
				+ ", weChat=" + weChat + ", age=" + age + ", profession="
				+ profession + ", hometown=" + hometown + ", constellation="
				+ constellation + ", isShowMobile=" + isShowMobile
				+ ", headUrl=" + headUrl + "]";
	}


}
