/*
 * Shows the details of a rental-house order and lets the owner accept or reject either a tenant's
 * reservation or an uploaded rental contract. onCreateSupport inflates the layout, binds the views
 * in findWidgets and attaches the two button listeners in setClick. The listeners read the status
 * label's current text. If it is 预定待确认 they open a confirmation dialog for the reservation,
 * otherwise one for the contract. Each dialog carries a numeric action code. agreeReservation and
 * agreeContract submit a request through SubmitDataLoaderDialog and show a toast when it fails.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.ui.adapter.PictureStringListAdapter;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import support.vx.widget.FreeDialog;

/**
 * Suppresses the lint check that flags a resource id passed where a color value is expected, for
 * the whole class.
 */
@SuppressLint("ResourceAsColor")
public class HouseOrderInfoActivity extends BaseActivity {
	private ImageView iv_pic;
	private TextView ordertitle;//订单的标题
	private TextView browsecount;//订单的浏览次数
	private TextView orderprice;//订单的租金
	private TextView orderTime;//订单的时间
	
	private TextView orderrentname;//租客姓名
	private TextView orderrentphone;//租客电话
	private TextView orderrentmoney;//预付订金
	private TextView orderrentcontract;//租房合同
	private TextView orderrealityrent;//实际租金

	/**
	 * Its text is shared state: both button listeners in setClick compare it with 预定待确认 to decide
	 * whether they act on a reservation or a contract.
	 */
	private TextView order_status;//订单当前状态
	private TextView btnSure;//同意
	private TextView btnCancel;//拒绝
    /**
     * setWidgetsData makes this row visible only in the 预定待确认 and 合同待确认 branches, the states where
     * the owner has a decision to make.
     */
    private LinearLayout oper_linearlayou;
    private PictureStringListAdapter pictureListAdapter;
    private GridView order_gridview;//申请合同图片
    /**
     * Holds the activity itself so the anonymous FreeDialog subclass in agreeOrNo can be built
     * with a Context.
     */
    private Context mContext;
    private ImageView isVip;
    
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_house_item);
		mContext=this;
		findWidgets();
		setClick();
	}
	
	//初始控件
	private void findWidgets(){
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		ordertitle=(TextView) findViewById(R.id.ordertitle);
		browsecount=(TextView) findViewById(R.id.browsecount);
		orderprice=(TextView) findViewById(R.id.orderprice);
		orderTime=(TextView) findViewById(R.id.orderTime);
		orderrentname=(TextView) findViewById(R.id.orderrentname);
		orderrentphone=(TextView) findViewById(R.id.orderrentphone);
		orderrentmoney=(TextView) findViewById(R.id.orderrentmoney);
		orderrentcontract=(TextView) findViewById(R.id.orderrentcontract);
		orderrealityrent=(TextView) findViewById(R.id.orderrealityrent);
		btnSure=(TextView) findViewById(R.id.btnSure);
		btnCancel=(TextView) findViewById(R.id.btnCancel);
		order_status=(TextView) findViewById(R.id.order_status);
		oper_linearlayou=(LinearLayout)findViewById(R.id.oper_linearlayou);
		isVip=(ImageView)findViewById(R.id.isVip);
		order_gridview=(GridView) findViewById(R.id.order_gridview);
	}

	//设置控件中的值
	private void setWidgetsData(){
		ordertitle.setText("国贸-永安里东区1号院-2室1厅1卫-100平米");
		browsecount.setText("有0人浏览");
		orderprice.setText("3000元/月");
		orderTime.setText("订单日期:2015-02-03");
		orderrentname.setText("租客姓名：张三");
		orderrentphone.setText("租客电话：13800000000");
		orderrentmoney.setText("预付订金：660元");
		orderrentcontract.setText("租房合同：无");
		orderrealityrent.setText("实际房租：2567元");
		
		if("预定待确认".equals("预定待确认")){//预定待确认
			order_status.setText("预定待确认");
			oper_linearlayou.setVisibility(View.VISIBLE);
			order_gridview.setVisibility(View.GONE);
			orderrentcontract.setText("租房合同：无");
			orderrealityrent.setText("实际房租：无");
		}else if("拒绝预订".equals("拒绝预订")){//拒绝预订
			order_status.setText("拒绝预订");
			orderrentcontract.setText("租房合同：无");
			orderrealityrent.setText("实际房租：无");
			oper_linearlayou.setVisibility(View.GONE);
			order_gridview.setVisibility(View.GONE);
		}else if("等待上传合同".equals("等待上传合同")){//等待上传合同
			order_status.setText("等待上传合同");
			orderrentcontract.setText("租房合同：无");
			orderrealityrent.setText("实际房租：无");
			order_gridview.setVisibility(View.GONE);
			oper_linearlayou.setVisibility(View.GONE);
		}else if("合同待确认".equals("合同待确认")){//合同待确认
			order_status.setText("等待上传合同");
			orderrentcontract.setText("租房合同："+"");
			orderrealityrent.setText("实际房租："+"2567元");
			order_gridview.setVisibility(View.VISIBLE);
			oper_linearlayou.setVisibility(View.VISIBLE);
		}else if("拒绝合同".equals("拒绝合同")){//拒绝合同
			order_status.setText("拒绝合同");
			orderrentcontract.setText("租房合同："+"");
			orderrealityrent.setText("实际房租："+"2567元");
			order_gridview.setVisibility(View.VISIBLE);
			oper_linearlayou.setVisibility(View.GONE);
		}else if("客服处理中".equals("客服处理中")){//客服处理中
			order_status.setText("客服处理中");
			orderrentcontract.setText("租房合同："+"");
			orderrealityrent.setText("实际房租："+"2567元");
			order_gridview.setVisibility(View.VISIBLE);
			oper_linearlayou.setVisibility(View.GONE);
		}else if("出租失败".equals("出租失败")){//出租失败
			order_status.setText("出租失败");
			orderrentcontract.setText("租房合同："+"");
			orderrealityrent.setText("实际房租："+"2567元");
			order_gridview.setVisibility(View.VISIBLE);
			oper_linearlayou.setVisibility(View.GONE);
		}else if("出租成功".equals("出租成功")){//出租成功
			order_status.setText("出租成功");
			orderrentcontract.setText("租房合同："+"");
			orderrealityrent.setText("实际房租："+"2567元");
			order_gridview.setVisibility(View.VISIBLE);
			oper_linearlayou.setVisibility(View.GONE);
		}
	}
	
	//操作按钮的事件监听 
	private void setClick() {
			// Agree button: with status 预定待确认 it opens the dialog with code 1. With any other
			// status text, including 合同待确认 or an empty label, it opens the dialog with code 3.
			btnSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/***
					 * 同意预定
					 */
					if("预定待确认".equals(order_status.getText().toString())){
						agreeOrNo("同意预订","您确定同意租客预订您的房吗？",1);
					}
					/**
					 * 合同确认
					 */
					else{
						agreeOrNo("合同确认","您确定同意租客上传的租房合同吗？",3);
					}
				}
			});

			// Reject button, the mirror of the agree button: code 2 for 预定待确认, code 4 for every
			// other status text.
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/**
					 * 拒绝预订
					 */
					if("预定待确认".equals(order_status.getText().toString())){
						agreeOrNo("拒绝预订","您确定拒绝租客预订您的房吗？",2);
					}
					/**
					 * 拒绝合同
					 */
					else{
						agreeOrNo("拒绝合同","您确定拒绝租客上传的租房合同吗？",4);
					}
				}
			});
	}
	//同意预定
	private void agreeReservation(){
		// Submits an empty parameter map using request code 8891; the final true is passed
		// straight to SubmitDataLoaderDialog. On success, the entity's result is converted to a
		// string and parsed as JSON, and the boolean "check" is read from its nested "result"
		// object. A missing key or malformed JSON raises JSONException, which is only printed.
		Map<String, Object> mParams = new HashMap<String, Object>();
		SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(this, mParams, 8891, true);
		su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
			@Override
			public void onShowEnd(ApiResponse result) {
				String jsonString=null;
				// Success needs all three conditions: a non-null response, isOk(), and a non-null
				// entity. A null response falls to the else branch and gets the generic failure
				// toast.
				if (result != null && result.isOk() && result.getEntity() != null) {
					jsonString = result.getEntity().result.toString();
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						JSONObject isCheckResultObject=jsonObject.getJSONObject("result");
						isCheckResultObject.getBoolean("check");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					if(result != null && result.getStatusCode()==-2016){//-2016：今日已经没有验证机会
						ToastUtil.showShort("您今日已经没有验证机会，请明日再试!");
					}else{
						ToastUtil.showShort("提交失败!");
					}
				}
			}
		});
		su.execute();

	}
	//合同确定
	private void agreeContract(){
		Map<String, Object> mParams = new HashMap<String, Object>();
		SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(this, mParams, 8891, true);
		su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
			@Override
			public void onShowEnd(ApiResponse result) {
				String jsonString=null;
				if (result != null && result.isOk() && result.getEntity() != null) {
					jsonString = result.getEntity().result.toString();
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						JSONObject isCheckResultObject=jsonObject.getJSONObject("result");
						isCheckResultObject.getBoolean("check");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					if(result != null && result.getStatusCode()==-2016){//-2016：今日已经没有验证机会
						ToastUtil.showShort("您今日已经没有验证机会，请明日再试!");
					}else{
						ToastUtil.showShort("提交失败!");
					}
				}
			}
		});
		su.execute();

	}
	//弹框确认同意或者拒绝
	private void agreeOrNo(final String title,final String content, final int reservationOrContract){
		FreeDialog dialog = new FreeDialog(mContext, R.layout.selectcitydialog) {// 初始弹出框信息
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				// These views come from the selectcitydialog layout given to the constructor. They
				// are looked up inside onCreate, after super.onCreate, rather than in agreeOrNo
				// itself.
				FrameLayout okBtn = (FrameLayout) findViewByID(R.id.btnOk);
				FrameLayout btnCancel=(FrameLayout) findViewByID(R.id.btnCancel);
				TextView location_title=(TextView) findViewByID(R.id.location_title);
				TextView dialogtitle=(TextView) findViewByID(R.id.dialogtitle);
				TextView btn_ok=(TextView) findViewByID(R.id.btn_ok);
				TextView btn_cancel=(TextView) findViewByID(R.id.btn_cancel);
				// The button labels are overwritten on every use, so the layout's own texts never
				// show.
				btn_ok.setText("确定");
				btn_cancel.setText("拒绝");
				dialogtitle.setText(title);
				location_title.setText(content);
				// The OK frame closes the dialog first and then checks the action code passed into
				// agreeOrNo.
				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						if(reservationOrContract==1){
						}
						if(reservationOrContract==2){

						}
						else if(reservationOrContract==3){
						}
						else if(reservationOrContract==4){

						}
					}
				});
				// The cancel frame only closes the dialog; no request is built or sent.
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});
			}
		};
		// Touching outside the dialog also closes it without any action. Android calls onCreate,
		// and so binds the views above, when the dialog is first shown.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
