/*
 * Lists the houses awaiting payment and lets the user tick which ones to pay for, keeping an
 * external total-price label and a selected-count label in step. getView binds each row from a
 * House. Ticking a row stores the choice in that House's isDelete flag and calls CheckOutSelected,
 * which walks the whole list, sums orderPrice over ticked houses, rewrites both labels and reports
 * a 1/2/3 selection code to the IsALLSelected listener. Houses marked deleted, or with state 0,
 * show a notice and get a disabled checkbox. Deleting a row is handed to the DeleteInter listener
 * by position, and the adapter itself never removes items.
 */
package com.quavozo.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.impl.ConstantValues;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.ui.HouseDetailPreviewActivity;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.OneMoneyUtil;

import java.util.Date;
import java.util.List;

import support.vx.imageloader.ImageLoader;

public class ToPayAdapter extends ArrayAdapter<House> {

    /**
     * getItem and getCount read this list. The superclass is given no items, so this list, not
     * ArrayAdapter's own storage, decides what is shown. Each row's selection state lives on the
     * House objects in it.
     */
    private List<House> list;
    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * External label that CheckOutSelected rewrites with the summed orderPrice of ticked houses;
     * select_fy likewise gets the ticked count.
     */
    private TextView total_price;// 总价格

    private IsALLSelected iAllSelected;
    private DeleteInter deInter;
    private TextView select_fy;

    public ToPayAdapter(Context context, List<House> list, TextView total_price, TextView select_fy) {
        // Resource id 0 and no items are passed up. Every row is inflated in getView, and getItem
        // and getCount are overridden to read the list field.
        super(context, 0);
        this.list = list;
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
        this.total_price = total_price;
        this.select_fy = select_fy;
    }

    /**
     * Swaps in a new list and redraws. The new House objects carry whatever isDelete values they
     * already hold, so selection comes from them.
     */
    public void setLandDetail(List<House> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Receives the bind-time position of a row whose delete text was tapped. Removing the item and
     * refreshing are left to the implementer.
     */
    public interface DeleteInter {
        public void detelePosition(int position);
    }

    public void setDeleteListener(DeleteInter deleteInter) {
        this.deInter = deleteInter;
    }

    /**
     * Receives the code from CheckOutSelected. It is 1 when the ticked count equals the selectable
     * count, 3 when the unticked count equals the unselectable count, and 2 otherwise.
     */
    public interface IsALLSelected {
        public void isALLSelected(int isSelect);
    }

    public void setIsALLSelected(IsALLSelected iAllSelected) {
        this.iAllSelected = iAllSelected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final House house = getItem(position);
        final Holder holder;
        // The findViewById lookups run only when a row is first inflated. A recycled row reuses
        // its tagged Holder, so every field it shows must be set again on each bind.
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.topay_item, parent, false);
            holder = new Holder();
            holder.demand_time = (TextView) convertView.findViewById(R.id.house_createTime);
            holder.demand_del = (ImageView) convertView.findViewById(R.id.demand_del);
            holder.ll_house_info = (LinearLayout) convertView.findViewById(R.id.ll_house_info);
            holder.my_sub_icon = (ImageView) convertView.findViewById(R.id.my_sub_icon);
            holder.my_sub_item_title = (TextView) convertView.findViewById(R.id.my_sub_item_title);
            holder.my_sub_item_square = (TextView) convertView.findViewById(R.id.my_sub_item_square);
            holder.my_sub_item_price = (TextView) convertView.findViewById(R.id.my_sub_item_price);
            holder.my_sub_item_type = (TextView) convertView.findViewById(R.id.my_sub_item_type);
            holder.demand_bottom_left_tv = (TextView) convertView.findViewById(R.id.demand_bottom_left_tv);
            holder.phone_text = (TextView) convertView.findViewById(R.id.phone_text);
            holder.delete_text = (TextView) convertView.findViewById(R.id.delete_text);
            holder.toprice = (TextView) convertView.findViewById(R.id.toprice);
            holder.houseisgone = (TextView) convertView.findViewById(R.id.houseisgone);
            holder.delete_checkbox = (CheckBox) convertView.findViewById(R.id.delete_checkbox);
            holder.isVip = (ImageView) convertView.findViewById(R.id.isVip);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // createDate must be a decimal string of epoch milliseconds. A non-numeric value throws
        // NumberFormatException during getView.
        holder.demand_time.setText(mContext.getString(R.string.house_call_time,
                DateUtil.fullFormat(new Date(Long.parseLong(house.createDate)))));
        holder.phone_text.setText(OneMoneyUtil.getPatternName(house.mobile));// 需要隐藏的名字
        // propertyType is parsed as an int only when it is non-empty. When it is empty, the type
        // text keeps whatever the reused row last showed.
        if (!TextUtils.isEmpty(house.propertyType)) {
            holder.my_sub_item_type.setText(ConstantValues.getpropertyTypeStr(Integer.parseInt(house.propertyType)));
        }
        // The placeholder is set first so a reused row does not keep the previous house's picture
        // until ImageLoader fills in this one.
        holder.my_sub_icon.setImageResource(R.drawable.default_loading);
        ImageLoader.display(house.pictureUrl, holder.my_sub_icon);
        holder.my_sub_item_title.setText(house.title);
        holder.my_sub_item_square.setText(HouseUtil.getTip9(house));
        holder.my_sub_item_price.setText(formatPrice(house));

        holder.ll_house_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's Context must be an Activity, or this cast throws
                // ClassCastException on tap.
                HouseDetailPreviewActivity.open((Activity) mContext, (house.houseId + ""), false);
            }
        });

        holder.delete_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deInter != null) {
                    // position is the value captured when this row was bound.
                    deInter.detelePosition(position);
                }
            }
        });

        // A house counts as gone when isDel is 1 or state parses to 0, so state must be numeric.
        // CheckOutSelected applies the same test, so the two must change together.
        if (house.isDel == 1 || Integer.parseInt(house.state) == 0) {// 表示已下架或者已删除
            holder.houseisgone.setVisibility(View.VISIBLE);
            holder.delete_checkbox.setEnabled(false);// 不可点
            // Clearing the listener before setChecked below stops the listener left from the row's
            // previous house from firing and writing into that house.
            holder.delete_checkbox.setOnCheckedChangeListener(null);
        } else { // 可用状态
            holder.delete_checkbox.setEnabled(true);
            holder.houseisgone.setVisibility(View.GONE);
            // A listener bound to this house is installed before setChecked below, so the
            // programmatic check updates only this house. If that check changes the checkbox
            // state, it triggers a full recount.
            holder.delete_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    house.isDelete = isChecked;
                    int isSelect = CheckOutSelected();
                    if (iAllSelected != null) {
                        iAllSelected.isALLSelected(isSelect);
                    }
                }
            });
        }
        // isDelete holds the row's selection, so the tick survives scrolling and view reuse.
        holder.delete_checkbox.setChecked(house.isDelete);
        // Shows what this house adds to the total. For example, orderPrice "300" gives the RMB
        // string followed by 300元.
        String str = mContext.getString(R.string.RMB) + house.orderPrice+"元";
        holder.toprice.setText(str);
        holder.isVip.setVisibility(View.VISIBLE);
        holder.isVip.setImageDrawable(mContext.getResources().getDrawable(house.getHouseListResTypeIcon()));
        return convertView;
    }

    @Override
    public House getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    // 全选 返回 是否全选
    public int CheckOutSelected() {
        // Recounts from scratch on every call. Each house is classed as selectable or not, and as
        // ticked or not, and orderPrice is added for ticked houses, so it must parse as an int. A
        // ticked house is counted whether or not it is selectable.
        int p = 0;// 已选价格
        int num = 0;// 已选房源数目
        int nbe = 0;// 未选房源数目
        int canSel = 0;// 可点击的房源数目
        int canotSel = 0;// 不可点击的房源数目
        for (House cRecord : list) {
            if (cRecord.isDel == 1 || Integer.parseInt(cRecord.state) == 0) {// 表示已下架或者已删除
                canotSel++;
            } else {
                canSel++;
            }
            if (cRecord.isDelete) {
                num++;
                p += Integer.parseInt(cRecord.orderPrice);
            } else {
                nbe++;
            }
            System.out.println(num + "----------" + cRecord.houseId);
            String str = mContext.getString(R.string.RMB) + p + "元";
            // Both labels are rewritten on each pass with the running totals, so they end on the
            // full sums. With an empty list the loop never runs and the labels are left unchanged.
            total_price.setText(Html.fromHtml("应付：<font color='#ff6600'>" + str + "</font>"));
            select_fy.setText(Html.fromHtml("共<font color='#ff6600'>" + num + "</font>套房源"));
        }

        // Example with three houses, one of them gone. If both others are ticked, num 2 equals
        // canSel 2, so the result is 1. If none is ticked, num 0 differs from canSel 2 and nbe 3
        // differs from canotSel 1, so the result is 2. An empty list gives 0 == 0 and returns 1.
        if (num == canSel) {// 全选
            return 1;
        } else if (nbe == canotSel) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * propertyType "5" is priced per square metre per day, and every other type per month. For
     * example, quotedPrice 120 with type "5" gives 120元/平米/天.
     */
    private String formatPrice(House house) {
        if ("5".equals(house.propertyType)) {
            return house.quotedPrice + "元/平米/天";
        } else {
            return house.quotedPrice + "元/月";
        }
    }

    /**
     * Caches a row's child views and is stored as the row's tag in getView.
     */
    static class Holder {
        public TextView demand_time;// 时间
        public ImageView demand_del;// 删除
        public LinearLayout ll_house_info;// 包括房屋的信息
        public ImageView my_sub_icon;
        public TextView my_sub_item_title;// 标题
        public TextView my_sub_item_square;// 面积
        public TextView my_sub_item_price;// 价格
        public TextView my_sub_item_type;// 类型
        public TextView demand_bottom_left_tv;
        public TextView phone_text;// 电话
        public TextView toprice;// 实际花费的费用
        public TextView houseisgone;// 是否是下架的消息
        public CheckBox delete_checkbox;// 选择房源多选框
        public TextView delete_text;// 删除
        public ImageView isVip;
    }
}
