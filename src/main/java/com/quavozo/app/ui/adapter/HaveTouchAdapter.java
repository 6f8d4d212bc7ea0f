/*
 * An ArrayAdapter that shows a list of landlord-contact records, one row per CallLandlordRecord
 * and its House, with the price, the contract-upload status and actions to dial, complain, review,
 * delete and use a 闪租券 coupon. getView inflates or reuses a row, caches its views in a Holder and
 * rebinds every listener for the current record. The delete checkbox writes the record's isDelete
 * flag and reports an all, none or some selection code through IsSingleSelected. A coupon tap
 * stores that row's holder, house and record in adapter fields, and then getShanCouponList asks
 * the server for coupons. The server result either opens SubmitRetalContactActivity with the first
 * coupon or shows a dialog saying there is none. The dialogs and the callback read these shared
 * fields later, so they must be set before getShanCouponList runs, and mContext must be an
 * Activity (a SupportActivity for the coupon request) or the casts fail.
 */
package com.quavozo.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.ConstantValues;
import com.quavozo.app.api.impl.entity.CallLandlordRecord;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.ShanCoupon;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.ui.CheckCommentActivity;
import com.quavozo.app.ui.CheckRetalContactActivity;
import com.quavozo.app.ui.HouseDetailPreviewActivity;
import com.quavozo.app.ui.SubmitRetalContactActivity;
import com.quavozo.app.ui.SubmitReviewActivity;
import com.quavozo.app.ui.UserOneMoneyTouSuActivity;
import com.quavozo.app.ui.VipKyjActivity;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.imageloader.ImageLoader;
import support.vx.util.EmptyUtil;
import support.vx.util.NetworkUtil;
import support.vx.widget.FreeDialog;

public class HaveTouchAdapter extends ArrayAdapter<CallLandlordRecord> {
    /**
     * Backing data for getItem and getCount. The rows come from this field, not from
     * ArrayAdapter's own store, which the constructor leaves empty by passing only a context and
     * resource 0.
     */
    private List<CallLandlordRecord> list;
    private Context mContext;
    private LayoutInflater layoutInflater;
    private float density;
    private Resources res;
    private RadioGroup.LayoutParams radiolayParams;
    private DeleteInter deInter;
    private IsSingleSelected isSingleSelected;
    private User loginUser;
    /**
     * The next four fields record which row last tapped "使用闪租券" and which coupon was found. They
     * are written in the click handler and read later by the coupon callback and the dialogs, so
     * they reflect the most recent tap only.
     */
    private Holder currentHolder;
    private House currentHouse;
    private ShanCoupon shanCoupon = null;
    private CallLandlordRecord callLandlordRecord;

    public HaveTouchAdapter(Context context, List<CallLandlordRecord> data, User loginUser) {
        super(context, 0);
        list = data;
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        res = mContext.getResources();
        density = res.getDisplayMetrics().density;
        this.loginUser = loginUser;
        radiolayParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        // Converts 10dp margins to pixels with the screen density; for example, at density 3.0
        // each margin is 30px.
        radiolayParams.setMargins((int) (10 * density), 0, (int) (10 * density), (int) (10 * density));
    }

    /**
     * Replaces the list reference rather than copying into it, then asks the view to rebind every
     * visible row from the new data.
     */
    public void setLandDetail(List<CallLandlordRecord> data) {
        list = data;
        notifyDataSetChanged();
    }

    public void setDeleteListener(DeleteInter deInter) {
        this.deInter = deInter;
    }

    public void setIsSingleSelected(IsSingleSelected isSingleSelected) {
        this.isSingleSelected = isSingleSelected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Resolved through the overridden getItem, so it reads from the list field.
        final CallLandlordRecord item = getItem(position);
        Holder holder = null;
        final Holder itemHolder;
        // Rows are recycled: findViewById runs only when a row is first inflated, and the Holder
        // is kept as the view's tag so a reused row skips the lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.havetouch_item, parent, false);
            holder = new Holder();
            holder.demand_time = (TextView) convertView.findViewById(R.id.demand_top_left);
            holder.demand_del = (ImageView) convertView.findViewById(R.id.demand_del);
            holder.ll_house_info = (LinearLayout) convertView.findViewById(R.id.ll_house_info);
            holder.my_sub_icon = (ImageView) convertView.findViewById(R.id.my_sub_icon);
            holder.my_sub_item_title = (TextView) convertView.findViewById(R.id.my_sub_item_title);
            holder.my_sub_item_square = (TextView) convertView.findViewById(R.id.my_sub_item_square);
            holder.my_sub_item_price = (TextView) convertView.findViewById(R.id.my_sub_item_price);
            holder.my_sub_item_type = (TextView) convertView.findViewById(R.id.my_sub_item_type);
            holder.demand_bottom_left_tv = (TextView) convertView.findViewById(R.id.demand_bottom_left_tv);
            holder.phone_text = (TextView) convertView.findViewById(R.id.phone_text);
            holder.complaint_text = (TextView) convertView.findViewById(R.id.complaint_text);
            holder.delete_text = (TextView) convertView.findViewById(R.id.delete_text);
            holder.toprice = (TextView) convertView.findViewById(R.id.toprice);
            holder.delete_sign = (TextView) convertView.findViewById(R.id.delete_sign);
            holder.iscontract_text = (TextView) convertView.findViewById(R.id.iscontract_text);
            holder.isshow_contract_text = (TextView) convertView.findViewById(R.id.isshow_contract_text);
            holder.show_note = (TextView) convertView.findViewById(R.id.show_note);
            holder.isshow_coupon = (TextView) convertView.findViewById(R.id.isshow_coupon);
            holder.comment_text = (TextView) convertView.findViewById(R.id.comment_text);
            holder.comment_sign = (TextView) convertView.findViewById(R.id.comment_sign);
            holder.delete_checkbox = (CheckBox) convertView.findViewById(R.id.delete_checkbox);
            holder.isVip = (ImageView) convertView.findViewById(R.id.isVip);
            holder.show_contract_layout = (LinearLayout) convertView.findViewById(R.id.show_contract_layout);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Nearly every line below dereferences house, so each record is expected to carry its
        // houseInfo.
        final House house = item.houseInfo;
        // A final copy of the holder so the anonymous click listeners below can capture it.
        itemHolder = holder;
        // createTime is taken as epoch milliseconds through new Date(long).
        holder.demand_time.setText(mContext.getString(R.string.house_call_time, DateUtil.format(new Date(item.createTime))));
        // propertyType is stored as text and parsed here and again below; a non-numeric value
        // throws NumberFormatException and the row cannot be drawn.
        holder.my_sub_item_type.setText(ConstantValues.getpropertyTypeStr(Integer.parseInt(house.propertyType)));
        // Reset to the placeholder first so a recycled row does not keep the previous record's
        // picture until ImageLoader sets the new one.
        holder.my_sub_icon.setImageResource(R.drawable.default_loading);
        ImageLoader.display(house.pictureUrl, holder.my_sub_icon);
        holder.my_sub_item_title.setText(house.title);
        holder.my_sub_item_square.setText(HouseUtil.getTip9(house));
        holder.my_sub_item_price.setText(formatPrice(house));
        // Listeners are replaced on every bind so the captured position and item always belong to
        // the record now shown in this row.
        holder.delete_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (deInter != null) {
                    deInter.detelePosition(position);
                }
            }
        });
        // The listener is attached before setChecked below on purpose. If a recycled checkbox
        // changes state there, the event goes to this row's item and not to the record the view
        // showed before.
        holder.delete_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.isDelete = isChecked;
                // Recounts the whole list after each toggle; for example, 1 checked out of 3 gives
                // code 2.
                int isSelected = CheckOutSelected();
                if (isSingleSelected != null) {
                    isSingleSelected.isSingleSelected(isSelected);
                }
            }
        });
        holder.delete_checkbox.setChecked(item.isDelete);
        // A positive cost shows the currency string, the amount and 元, for example 5 becomes the
        // RMB prefix followed by 5元. Zero or less shows 免费.
        if (item.costPrice > 0) {
            holder.toprice.setText(mContext.getString(R.string.RMB) + item.costPrice + "元");
        } else {
            holder.toprice.setText("免费");
        }
        // Complaints are offered only for non-platform records that have no complaint yet
        // (hasComplaint 0 or less); the separator is shown and hidden with the button.
        if (!item.isPlat && item.hasComplaint <= 0) {
            holder.complaint_text.setVisibility(View.VISIBLE);
            holder.delete_sign.setVisibility(View.VISIBLE);
        } else {
            holder.complaint_text.setVisibility(View.GONE);
            holder.delete_sign.setVisibility(View.GONE);
        }

        holder.complaint_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserOneMoneyTouSuActivity.open(mContext, house.title, house.houseId);
            }
        });
        final String propertyType = house.propertyType;
        int type = Integer.parseInt(propertyType);
        // Only property types 1 and 2 get the review action. The separator becomes INVISIBLE, so
        // it keeps its space, while the button becomes GONE.
        if (type == 1 || type == 2) {
            holder.comment_sign.setVisibility(View.VISIBLE);
            holder.comment_text.setVisibility(View.VISIBLE);
            if (item.hasComment > 0) {
                holder.comment_text.setText("查看点评");
            } else {
                holder.comment_text.setText("看房点评");
            }
        } else {
            holder.comment_text.setVisibility(View.GONE);
            holder.comment_sign.setVisibility(View.INVISIBLE);
        }
        holder.comment_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Decided again at click time from the same item: an existing comment opens the
                // viewer, and otherwise the review form opens.
                if (item.hasComment > 0) {
                    CheckCommentActivity.open(mContext, house);
                } else {
                    SubmitReviewActivity.open(mContext, house);
                }
            }
        });
        // Platform records show the business contact's mobile; others show the number stored on
        // the house.
        if (item.isPlat) {
            holder.phone_text.setText(item.buseinessManMobile);
        } else {
            holder.phone_text.setText(house.mobile);
        }
        holder.phone_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call. The number is read from the row's TextView when the user taps, not
                // when the row is bound.
                Intent mIntent = new Intent("android.intent.action.DIAL");
                // The shown text is passed to the dialer as it is, trimmed.
                mIntent.setData(Uri.parse("tel:" + itemHolder.phone_text.getText().toString().trim()));
                mContext.startActivity(mIntent);
            }
        });
        // Maps the upload status to a label and action text: 0 not submitted; 1, 2 and 4 pending
        // review; 3 and 6 rejected; 5 submitted. Every nonzero status offers to view the contract.
        if (item.uploadConcatStatus == 0) {
            holder.iscontract_text.setText("未提交");
            holder.isshow_contract_text.setText("提交租房合同");
        } else if (item.uploadConcatStatus == 1) {
            holder.iscontract_text.setText("待审核");
            holder.isshow_contract_text.setText("查看租房合同");
        } else if (item.uploadConcatStatus == 2) {
            holder.iscontract_text.setText("待审核");
            holder.isshow_contract_text.setText("查看租房合同");
        } else if (item.uploadConcatStatus == 3) {
            holder.iscontract_text.setText("审核未通过");
            holder.isshow_contract_text.setText("查看租房合同");
        } else if (item.uploadConcatStatus == 4) {
            holder.iscontract_text.setText("待审核");
            holder.isshow_contract_text.setText("查看租房合同");
        } else if (item.uploadConcatStatus == 5) {
            holder.iscontract_text.setText("已提交");
            holder.isshow_contract_text.setText("查看租房合同");
        } else if (item.uploadConcatStatus == 6) {
            holder.iscontract_text.setText("审核未通过");
            holder.isshow_contract_text.setText("查看租房合同");
        }
        holder.isVip.setImageDrawable(mContext.getResources().getDrawable(house.getHouseListResTypeIcon()));
        // Both panels start hidden on every bind because rows are recycled; the branches below
        // show them again only where a rule allows.
        holder.show_note.setVisibility(View.GONE);
        holder.show_contract_layout.setVisibility(View.GONE);
        // A missing recommendation flag counts as "0", so parsing it further down does not meet
        // null.
        String isrecd = house.isRecommend == null ? "0" : house.isRecommend;
        boolean isshow = false;
        String openkyj = "";
        // When a guarantee payment time exists, the note starts with that time plus 30 days as
        // formatted by DateUtil; otherwise the prefix stays empty.
        if (!EmptyUtil.isEmpty(item.payGuaranteeTime)) {
            openkyj = DateUtil.dateAddDay(item.payGuaranteeTime, 30);
        }
        // Only the phrase 如何获得闪租券 within the note is made clickable and opens the membership
        // screen; the text is set even while the note is hidden.
        TextViewUtil.partTextViewClick(holder.show_note, openkyj
                + "前成功租房上传合同后可使用闪租券抵扣房租，如何获得闪租券", "如何获得闪租券", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipKyjActivity.open(mContext);
            }
        });
        // Once any contract status exists, the note and the contract panel are always shown, and
        // isshow becomes true.
        if (item.uploadConcatStatus != 0) {// 显示信息
            isshow = true;
            holder.show_note.setVisibility(View.VISIBLE);
            holder.show_contract_layout.setVisibility(View.VISIBLE);
            if (type == 1 || type == 2) {
                // useSpeedCoupon above 0 means a coupon was already used on this house, so the
                // button links to the contract viewer instead of starting another coupon use.
                if (item.useSpeedCoupon > 0) {
                    holder.isshow_coupon.setVisibility(View.VISIBLE);
                    holder.isshow_contract_text.setVisibility(View.VISIBLE);
                    holder.isshow_coupon.setText("此房源已使用闪租券");
                    holder.isshow_contract_text.setText("查看租房合同");
                    holder.isshow_contract_text.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CheckRetalContactActivity.open(mContext, house);
                        }
                    });
                } else {
                    holder.isshow_coupon.setVisibility(View.GONE);
                    holder.isshow_coupon.setText("");
                    if (type == 1 || type == 2) {
                        holder.isshow_contract_text.setVisibility(View.VISIBLE);
                        holder.isshow_contract_text.setText("使用闪租券");
                        holder.isshow_contract_text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // These fields remember the tapped row for the asynchronous lookup
                                // that getShanCouponList starts, because its callback gets no row
                                // of its own.
                                currentHolder = itemHolder;
                                currentHouse = house;
                                callLandlordRecord = item;
                                getShanCouponList();
                            }
                        });
                    } else {
                        holder.isshow_contract_text.setVisibility(View.GONE);
                    }
                }
            } else {
                if (type == 1 || type == 2) {
                    holder.isshow_coupon.setVisibility(View.GONE);
                    holder.isshow_coupon.setText("");
                    holder.isshow_contract_text.setVisibility(View.VISIBLE);
                    holder.isshow_contract_text.setText("使用闪租券");
                    holder.isshow_contract_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            currentHolder = itemHolder;
                            currentHouse = house;
                            callLandlordRecord = item;
                            getShanCouponList();
                        }
                    });
                } else {
                    holder.isshow_coupon.setVisibility(View.GONE);
                    holder.isshow_coupon.setText("");
                    holder.isshow_contract_text.setVisibility(View.GONE);
                }
            }
        } else {
            // With no contract yet, the panels can appear only for house type 2, or for type 3
            // that is not recommended (isRecommend other than 1).
            if (house.getHouseType() == 2
                    || (house.getHouseType() == 3 && Integer.parseInt(isrecd) != 1)) {
                // The current time is passed to DateUtil as a string of epoch milliseconds.
                long nowdate = System.currentTimeMillis();
                if (!EmptyUtil.isEmpty(item.payGuaranteeTime)) {
                    long differday = DateUtil.differValue(nowdate + "", item.payGuaranteeTime);
                    // Within that window the panels show; for example, a differday of 31 hides
                    // them and 30 shows them. With no payment time they stay hidden from the reset
                    // above, and isshow stays false.
                    if (differday > 30) {
                        isshow = false;
                        holder.show_note.setVisibility(View.GONE);
                        holder.show_contract_layout.setVisibility(View.GONE);
                    } else {
                        isshow = true;
                        holder.show_note.setVisibility(View.VISIBLE);
                        holder.show_contract_layout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                isshow = false;
                holder.show_note.setVisibility(View.GONE);
                holder.show_contract_layout.setVisibility(View.GONE);
            }
            // Types 1 and 2 get the coupon button even when the panel around it is hidden; other
            // types hide the button.
            if (type == 1 || type == 2) {
                holder.isshow_coupon.setVisibility(View.GONE);
                holder.isshow_coupon.setText("");
                holder.isshow_contract_text.setVisibility(View.VISIBLE);
                holder.isshow_contract_text.setText("使用闪租券");
                holder.isshow_contract_text.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        currentHolder = itemHolder;
                        currentHouse = house;
                        callLandlordRecord = item;
                        getShanCouponList();
                    }
                });
            } else {
                holder.isshow_contract_text.setVisibility(View.GONE);
            }
        }
        // A final copy of isshow for the listener, so the preview screen learns whether this row
        // showed its note and contract panel.
        final boolean finalishow = isshow;
        holder.ll_house_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Casts the context to Activity and passes the house id as a string.
                HouseDetailPreviewActivity.open((Activity) mContext, house.houseId + "", finalishow);
            }
        });
        return convertView;
    }

    /**
     * Tells the user there is no usable coupon. Cancel only closes the dialog; OK closes it and
     * opens the membership screen where coupons can be obtained.
     */
    private void showNoCoupon() {
        final FreeDialog dialog = new FreeDialog(mContext, R.layout.dialog_picture_upload) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView mTitle = (TextView) findViewByID(R.id.dialogTitle);
                TextView mMessage = (TextView) findViewByID(R.id.message);
                TextView okBtn = (TextView) findViewByID(R.id.okBtnText);
                mTitle.setText("提示");
                mMessage.setText("您还没有可用闪租券，加入快有家会员可得闪租券");
                okBtn.setText("立即赚取闪租券");
                findViewByID(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                okBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                        VipKyjActivity.open(mContext);
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Confirms a successful coupon use. On OK it marks the row held in currentHolder as
     * coupon-used and points its button at the contract viewer for currentHouse. It changes only
     * those views, not the record, so the next bind of that row redraws it from the record's own
     * fields.
     */
    private void useSuecssDialog() {
        final FreeDialog dialog = new FreeDialog(mContext, R.layout.usesucess_dialog) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                FrameLayout okBtn = (FrameLayout) findViewByID(R.id.btnOk);
                TextView msg = (TextView) findViewByID(R.id.text);
                msg.setText("房租已转入房东快有家账户");
                okBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                        currentHolder.isshow_coupon.setVisibility(View.VISIBLE);
                        currentHolder.isshow_coupon.setText("此房源已使用闪租券");
                        currentHolder.isshow_contract_text.setText("查看租房合同");
                        currentHolder.isshow_contract_text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CheckRetalContactActivity.open(mContext, currentHouse);
                            }
                        });
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shows a coupon picker with the first entry of the list preselected into shanCoupon and its
     * price in the label.
     */
    private void showCouponList(final List<ShanCoupon> shanCouponList) {
        final FreeDialog dialog = new FreeDialog(mContext, R.layout.selectcopondialog) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                FrameLayout okBtn = (FrameLayout) findViewByID(R.id.btnOk);
                FrameLayout btnCancel = (FrameLayout) findViewByID(R.id.btnCancel);
                TextView coupontext = (TextView) findViewByID(R.id.coupontext);
                ShanCoupon first = shanCouponList.get(0);
                // The coupon is stored only when EmptyUtil accepts the first entry; otherwise the
                // field keeps whatever coupon it held before.
                if (!EmptyUtil.isEmpty(first)) {
                    shanCoupon = first;
                    coupontext.setText("使用闪租券" + shanCoupon.price + "元");
                }
                okBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // OK opens the contract submission screen with the chosen coupon and the
                        // remembered house, or shows a toast when no coupon is held; the dialog
                        // closes in both cases.
                        if (!EmptyUtil.isEmpty(shanCoupon)) {
                            SubmitRetalContactActivity.open((Activity) mContext, currentHouse, shanCoupon);
                        } else {
                            ToastUtil.showShort("闪租券为空");
                        }
                        dismiss();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public CallLandlordRecord getItem(int position) {

        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * A static nested class, so a Holder keeps no reference to the adapter; one is created per
     * inflated row and stored as that row's tag.
     */
    static class Holder {
        public LinearLayout ll_house_info;// 房源信息
        public ImageView my_sub_icon;// 预定 房源 图片
        public TextView my_sub_item_title;// 预定房源标题
        public TextView my_sub_item_square;// 预定房源数据
        public TextView my_sub_item_price;// 预定房源价格
        public TextView my_sub_item_type;// 预定房产/租房
        public TextView demand_bottom_left_tv;// 联系房东
        public ImageView demand_del; // 删除
        public TextView demand_time;// 时间
        public TextView delete_text;
        public CheckBox delete_checkbox;
        public TextView phone_text;
        public TextView delete_sign;
        public TextView complaint_text;
        public TextView toprice;
        public ImageView isVip;
        public TextView iscontract_text;
        public TextView isshow_contract_text;
        public TextView show_note;
        public TextView isshow_coupon;
        public TextView comment_text;
        public TextView comment_sign;
        public LinearLayout show_contract_layout;
    }

    /**
     * Receives the position of the row whose delete text was tapped; the adapter itself removes
     * nothing.
     */
    public interface DeleteInter {
        void detelePosition(int position);
    }

    /**
     * Receives the selection code from CheckOutSelected after each checkbox change: 1 for all, 2
     * for some, 3 for none.
     */
    public interface IsSingleSelected {
        void isSingleSelected(int trueno);
    }

    /**
     * Returns 1 when every record is checked for deletion, 3 when none is, 2 otherwise.
     */
    private int CheckOutSelected() {
        // Counts checked and unchecked records in one pass; for example, 3 records with 1 checked
        // give truenum 1 and falsenum 2, and so return 2.
        int truenum = 0;
        int falsenum = 0;
        for (CallLandlordRecord cRecord : list) {
            if (cRecord.isDelete) {
                truenum += 1;
            } else {
                falsenum += 1;
            }
        }
        // For an empty list truenum equals the size 0, so the result is 1 and not 3.
        return (truenum == list.size()) ? 1 : ((falsenum == list.size()) ? 3 : 2);
    }

    private String formatPrice(House house) {
        // Property type "5" is priced per square meter per day, for example 3 becomes 3元/平米/天;
        // every other type is priced per month.
        if ("5".equals(house.propertyType)) {
            return house.quotedPrice + "元/平米/天";
        } else {
            return house.quotedPrice + "元/月";
        }
    }

    private void getShanCouponList() {
        // Login and an active network are required; without either, a toast is shown and no
        // request is sent.
        if (loginUser == null) {
            Toast.makeText(mContext, "请登录之后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtil.hasConnectedActiveNetwork()) {
            Toast.makeText(mContext, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        // Asks for the user's coupons with a start of "1" and up to 1000 rows, filtered by
        // useState "0" and the activity id noted below.
        Map<String, Object> mParams = new HashMap<String, Object>();
        mParams.put("userId", loginUser.userId);
        mParams.put("start", "1");
        mParams.put("rows", "1000");
        mParams.put("useState", "0");
        mParams.put("activeId", "107");// 107:闪租券
        // The request runs through SubmitDataLoaderDialog on the host SupportActivity, so the
        // context must be one; the callback below receives the response.
        SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(((SupportActivity) mContext).getContext(), mParams, 6030, true);
        su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {

            @Override
            public void onShowEnd(ApiResponse result) {
                // A null, failed or entity-less response is dropped with no message and no dialog.
                if (result != null && result.isOk() && result.getEntity() != null) {
                    // This local list shadows the adapter's list field within the callback.
                    ApiResponse.Entity<Page<ShanCoupon>> list = DataLoaderGoBackUtil.getShanCouponList(result.getEntity().result.toString());
                    List<ShanCoupon> shanCouponList = list.result.list;
                    if (!EmptyUtil.isEmpty(shanCouponList)) {
                        // The first returned coupon is kept in the shared field and submitted
                        // together with the house remembered from the last tapped row; an empty
                        // result shows the no-coupon dialog instead.
                        shanCoupon = shanCouponList.get(0);
                        SubmitRetalContactActivity.open((Activity) mContext, currentHouse, shanCoupon);
                    } else {
                        showNoCoupon();
                    }
                }
            }
        });
        su.execute();
    }

}
