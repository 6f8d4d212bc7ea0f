package com.quavozo.app.api.impl.entity;

/**
 * Both fields are Strings; quantity may be empty when an item has no count.
 */
public class ServiceItems {
	
	/**
	*
	 "itemType": [string]  //用来区分福利类型,根据以往经验每一个数量为1
	 "quantity": [number]  //如果该item没有数量，字段值空
	 
	 itemType
	 "1520"-签约费减免；
	 "1520" 免费--免收服务费
	 "1522" 免费--免收租金发送费
	 "1523" 0.1%代金券--出租费减免
	 "1524" 2个月租金以内--证券担保
	 "1525" men 现场带看
	 "1526" 快有家会员
	 "1527" 随便看
	 "1528" 先免后付
	 "1529" 1
	 "1530" 一天
	 "1531" 签约顾问
	 "1532" 多人拍摄
	 "1533" 大V认证
	*/
	
  /**
   * 用来区分福利类型,根据以往经验每一个数量为1
   */
  public String itemType;
  /**
   * 如果该item没有数量，字段值空
   */
  public String quantity;  

}
