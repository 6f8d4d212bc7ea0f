/*
 * Calls update() on a new AreaData, SubWayData and BussinessData, in that order.
 */
package com.quavozo.app.util.area;

import support.vx.app.SupportActivity;

public class AreaTest {
	
	public void AreaTest(SupportActivity con){//地域获取更新
		new AreaData(con).update();//获取更新地区
	    new SubWayData(con).update();//获取更新地铁
	    new BussinessData(con).update();//商圈更新
	}
}
