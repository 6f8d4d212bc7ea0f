/*
 * Turns a list of LandMoneyFY entries into order rows inflated from activity_house_item. Each row
 * keeps a Holder in its view tag, so a recycled row skips the findViewById lookups. The list field
 * is the only data source: getItem and getCount read it directly, and setLandDetail replaces it
 * and asks the list view to redraw. Two private helpers build confirmation dialogs from the shared
 * selectcitydialog layout. They differ only in the question text, and both buttons just close the
 * dialog.
 */
package com.quavozo.app.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.LandMoneyFY;

import java.util.List;

import support.vx.widget.FreeDialog;

public class HouseOrderAdapter extends ArrayAdapter<LandMoneyFY> {
    private LayoutInflater layoutInflater;
    /**
     * Backing list for getItem and getCount, held by reference, so changes the caller makes to it
     * show after notifyDataSetChanged.
     */
    private List<LandMoneyFY> list;
    private Context mContext;
    
    public HouseOrderAdapter(Context context, List<LandMoneyFY> list) {
        // Resource id 0 and no objects leave ArrayAdapter's internal list empty, which is why
        // getItem and getCount are overridden below.
        super(context, 0);
        this.list = list;
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference and triggers a redraw; a null list would make getCount throw on
     * the next layout pass.
     */
    public void setLandDetail(List<LandMoneyFY> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LandMoneyFY item = getItem(position);
        Holder holder = null;

        // With no row to recycle, inflate with attachToRoot false so the parent adds the view
        // itself, then cache every child lookup in a new Holder.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.activity_house_item, parent, false);
            holder = new Holder();
            holder.iv_pic = (ImageView)convertView.findViewById(R.id.iv_pic);
            holder.ordertitle = (TextView)convertView.findViewById(R.id.ordertitle);
            holder.browsecount = (TextView)convertView.findViewById(R.id.browsecount);
            holder.orderprice = (TextView)convertView.findViewById(R.id.orderprice);
            holder.orderTime = (TextView)convertView.findViewById(R.id.orderTime);
            holder.orderrentname = (TextView)convertView.findViewById(R.id.orderrentname);
            convertView.setTag(holder);
            holder.orderrentphone = (TextView)convertView.findViewById(R.id.orderrentphone);
            holder.orderrentmoney = (TextView)convertView.findViewById(R.id.orderrentmoney);
            holder.orderrentcontract = (TextView)convertView.findViewById(R.id.orderrentcontract);
            holder.orderrealityrent = (TextView)convertView.findViewById(R.id.orderrealityrent);
            holder.btnSure = (TextView)convertView.findViewById(R.id.btnSure);
            holder.btnCancel = (TextView)convertView.findViewById(R.id.btnCancel);
            holder.isVip = (ImageView)convertView.findViewById(R.id.isVip);
            convertView.setTag(holder);
        } else {
            // A recycled row's tag holds the Holder built when that row was first inflated.
            holder = (Holder) convertView.getTag();
        }
        // Every text view is set on each call, so a recycled row never shows text left from the
        // position it was bound to before.
        holder.ordertitle.setText("国贸-永安里东区1号院-2室1厅1卫-100平米");
        holder.browsecount.setText("有0人浏览");
        holder.orderprice.setText("3000元/月");
        holder.orderTime.setText("订单日期:2015-02-03");
        holder.orderrentname.setText("租客姓名：张三");
        holder.orderrentphone.setText("租客电话：13800000000");
        holder.orderrentmoney.setText("预付订金：660元");
        holder.orderrentcontract.setText("租房合同：无");
        holder.orderrealityrent.setText("实际房租：2567元");
        
       // Each bind installs a new listener in place of the previous one, so a recycled row carries
       // one listener per button.
       holder.btnSure.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	});
       
       holder.btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

        return convertView;
    }
    
    /**
     * Builds and shows a dialog asking whether to accept the tenant's uploaded rental contract;
     * its views are looked up in onCreate, after super.onCreate has run.
     */
    private void agreeContract() {
		FreeDialog dialog = new FreeDialog(mContext, R.layout.selectcitydialog) {
			@Override
			protected void onCreate(final Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
			    FrameLayout okBtn = (FrameLayout)findViewByID(R.id.btnOk);
			    FrameLayout btnCancel = (FrameLayout)findViewByID(R.id.btnCancel);
				TextView location_title = (TextView)findViewByID(R.id.location_title);
				TextView dialogtitle = (TextView)findViewByID(R.id.dialogtitle);
				TextView btn_ok = (TextView)findViewByID(R.id.btn_ok);
				TextView btn_cancel = (TextView)findViewByID(R.id.btn_cancel);
				// Fills the shared layout's labels with OK and Cancel button texts, a
				// contract-confirmation title and the acceptance question.
				btn_ok.setText("确定");
				btn_cancel.setText("取消");
				dialogtitle.setText("合同确认");
				location_title.setText("您确定同意租客上传的租房合同吗？");
				// Confirm and cancel both only dismiss the dialog.
				okBtn.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				
				btnCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});
				
              }
		};
	    
		// Touching outside the dialog cancels it too.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
    
	/**
	 * Same dialog as agreeContract, except the question asks whether to refuse the contract.
	 */
	private void refuseContract() {
		FreeDialog dialog = new FreeDialog(mContext, R.layout.selectcitydialog) {
			@Override
			protected void onCreate(final Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
			    FrameLayout okBtn = (FrameLayout)findViewByID(R.id.btnOk);
			    FrameLayout btnCancel = (FrameLayout)findViewByID(R.id.btnCancel);
				TextView location_title = (TextView)findViewByID(R.id.location_title);
				TextView dialogtitle = (TextView)findViewByID(R.id.dialogtitle);
				TextView btn_ok = (TextView)findViewByID(R.id.btn_ok);
				TextView btn_cancel = (TextView)findViewByID(R.id.btn_cancel);
				btn_ok.setText("确定");
				btn_cancel.setText("取消");
				dialogtitle.setText("合同确认");
				location_title.setText("您确定拒绝租客上传的租房合同吗？");
				okBtn.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						dismiss();		
					}
				});
				
				btnCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});
              }
		};
	    
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
    
    @Override
    public LandMoneyFY getItem(int position) {
        // Reads the adapter's own list; a position outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return list.get(position);
    }
    
    @Override
    public int getCount() {
        return list.size();
    }
    
    /**
     * Caches a row's child views so getView finds them once per inflated row.
     */
    static class Holder {
      ImageView iv_pic;
      ImageView isVip;
      TextView ordertitle;
      TextView browsecount;
      TextView orderprice;
      TextView orderTime;
      TextView orderrentname;
      TextView orderrentphone;
      TextView orderrentmoney;
      TextView orderrentcontract;
      TextView orderrealityrent;
      TextView btnSure;
      TextView btnCancel;
    }

}
