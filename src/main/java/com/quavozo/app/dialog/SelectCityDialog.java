/*
 * Builds a three-wheel province, city and area picker and reports the confirmed choice as a
 * hyphen-joined name. The constructor loads the provinces. Each show creates a new dialog whose
 * onCreate finds the views, restores lists and indexes from the history text and builds the
 * wheels. Scrolling a province reloads the cities and the first city's areas, scrolling a city
 * reloads the areas, and OK reads all three lists at the wheels' current positions.
 */
package com.quavozo.app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.util.area.AreaData;
import com.quavozo.app.util.area.AreaEntry;
import com.quavozo.app.widget.wheel.SimpleDnameWheelView;
import com.quavozo.app.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.lang.Logx;
import support.vx.util.EmptyUtil;
import support.vx.widget.FreeDialog;

/**
 * 选择城市三级区域弹出框 供使用函数
 * 1.显示区域选择框 show()
 * 2.设置选择监听器 setmOnSelectCityListener
 */
public class SelectCityDialog implements SimpleDnameWheelView.OnSimpleScrollerWheelViewListener {

    private FreeDialog mDialog;

    private WheelView mWheelView1;

    private WheelView mWheelView2;

    private WheelView mWheelView3;

    private TextView mDialogTitleText;

    /**
     * Loaded once in the constructor and indexed on every OK, so it must not be empty when OK is
     * pressed.
     */
    private List<AreaEntry> mList1 = new ArrayList<AreaEntry>();

    /**
     * Replaced whenever showSimpleWheelView2 runs; both OK and the city wheel listener index into
     * the current list.
     */
    private List<AreaEntry> mList2 = new ArrayList<AreaEntry>();

    private List<AreaEntry> mList3 = new ArrayList<AreaEntry>();

    private FrameLayout mOkBtn;

    private FrameLayout mCancelBtn;

    private Context mContext;

    private OnSelectCityListener mOnSelectCityListener;

    private AreaData mAreaData;

    private String mHistoryText;

    /**
     * 省市区三级选择后的选择结果
     */
    private AreaEntry province, scity, area;

    /**
     * 省市区 上次选择的index
     */
    private int index1 = 0, index2 = 0, index3 = 0;


    /**
     * @param histroyText 上次的选择记录，例如：四川-成都 如果是第一次进入页面，传null 如果上次有留存的记录，就传过来
     */
    public SelectCityDialog(SupportActivity context, String histroyText) {
        mContext = context.getContext();
        mHistoryText = histroyText;
        mAreaData = new AreaData(context);
        mList1 = mAreaData.getOpenCityProvice();
    }

    public void show() {

        mDialog = new FreeDialog(mContext, R.layout.dialog_area_select) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                initView();

                // For history "四川-成都" the split gives two parts. The first loads that province's
                // cities and finds its index in mList1. The second loads areas for "成都市" and looks
                // up "成都" in mList2, and index3 stays 0. mList2 must be loaded before index2 is
                // looked up in it.
                if (!EmptyUtil.isEmpty(mHistoryText)) {
                    String[] s = mHistoryText.split("-");

                    if (s.length > 0) {
                        mList2 = mAreaData.getOpenListByPName(s[0]);
                        index1 = mAreaData.getIndex(s[0], mList1);
                    }
                    if (s.length > 1) {
                        mList3 = mAreaData.getAreasByCname(s[1] + "市");
                        index2 = mAreaData.getIndex(s[1], mList2);
                    }
                    if (s.length > 2) {
                        index3 = mAreaData.getIndex(s[2], mList3);
                        Logx.e(index3 + "-" + s[2] + "-" + mList3.toString());
                    }
                }
                // Registers this object as the province wheel's listener, which routes province
                // scrolling to OnScrolled below.
                SimpleDnameWheelView dialog = new SimpleDnameWheelView(mContext, mAreaData.getNameList(mList1), mWheelView1);
                dialog.setOnSimpleScrollerWheelViewListener(SelectCityDialog.this);

                mWheelView1.setCurrentItem(index1);

                // On a first show without history these lists are still the empty initial ones, so
                // the city and area wheels start empty.
                showSimpleWheelView2(mList2);
                showSimpleWheelView3(mList3);


            }
        };
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();

    }

    public void showSimpleWheelView2(List<AreaEntry> list) {

        mList2 = list;

        SimpleDnameWheelView simwheel = new SimpleDnameWheelView(mContext, mAreaData.getNameList(mList2), mWheelView2, index2);

        simwheel.setOnSimpleScrollerWheelViewListener(new SimpleDnameWheelView.OnSimpleScrollerWheelViewListener() {

            @Override
            public void OnScrolled(int index, String value) {

                // Looks up areas by the id field i of the city at the scrolled index and rebuilds
                // the area wheel with them.
                List<AreaEntry> list = mAreaData.getAreasByCid(mList2.get(index).i);
                showSimpleWheelView3(list);
            }
        });
    }

    public void showSimpleWheelView3(List<AreaEntry> list) {

        mList3 = list;

        SimpleDnameWheelView simwheel = new SimpleDnameWheelView(mContext, mAreaData.getNameList(mList3), mWheelView3, index3);

        // Area scrolling needs no action because OK reads the area wheel position directly.
        simwheel.setOnSimpleScrollerWheelViewListener(new SimpleDnameWheelView.OnSimpleScrollerWheelViewListener() {

            @Override
            public void OnScrolled(int index, String value) {
            }
        });
    }

    /**
     * 初始化界面
     */
    public void initView() {
        // Must run inside the dialog's onCreate, after its layout exists, since every view is
        // looked up on mDialog.
        mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
        mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
        mWheelView3 = (WheelView) mDialog.findViewByID(R.id.wheelView3);

        mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
        mDialogTitleText.setText("区域选择");

        mOkBtn = (FrameLayout) mDialog.findViewByID(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Joins the n fields with hyphens and skips empty levels. For example, province
                // "四川" with city "成都" and an empty area list gives "四川-成都". The listener is called
                // only if set, and the dialog is dismissed either way.
                String text = "";

                int provinceIndex = mWheelView1.getCurrentItem();
                AreaEntry tp = mList1.get(provinceIndex);
                text += tp.n;
                province = tp;

                int cityIndex = mWheelView2.getCurrentItem();
                if (mList2.size() > 0) {
                    text += "-" + mList2.get(cityIndex).n;
                    scity = mList2.get(cityIndex);
                }

                int areaIndex = mWheelView3.getCurrentItem();
                if (mList3.size() > 0) {
                    text += "-" + mList3.get(areaIndex).n;
                    area = mList3.get(areaIndex);
                }

                if (mOnSelectCityListener != null) {
                    mOnSelectCityListener.onSelectCity(province, scity, area, text);
                }
                mDialog.dismiss();
            }
        });

        mCancelBtn = (FrameLayout) mDialog.findViewByID(R.id.cancelBtn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }


    /**
     * 省份滚动后联动刷新城市和区域列表
     */
    @Override
    public void OnScrolled(int index, String value) {
        // 通过省份获取城市列表
        List<AreaEntry> list = mAreaData.getOpenListByPId(mList1.get(index).i);
        // showSimpleWheelView2 replaces mList2 before the size check, so the check and the cid
        // lookup both see the new cities. A province with no cities gets an empty area wheel.
        showSimpleWheelView2(list);

        if (mList2.size() > 0) {
            int cid = mList2.get(0).i;
            mList3 = mAreaData.getAreasByCid(cid);
            showSimpleWheelView3(mList3);
        } else {
            showSimpleWheelView3(new ArrayList<AreaEntry>());
        }
    }

    public void setmOnSelectCityListener(OnSelectCityListener l) {
        this.mOnSelectCityListener = l;
    }

    /**
     * 区域选择的监听器
     */
    public interface OnSelectCityListener {
        /**
         * city and area may be null, or may hold an earlier choice, when their lists were empty;
         * info is the joined text.
         */
        void onSelectCity(AreaEntry province, AreaEntry city, AreaEntry area, String info);
    }
}
