/*
 * Shows a full-screen drop-down list of three sort orders with the current one marked and reports
 * the index of the tapped row. The constructor stores the incoming order index before showing the
 * popup, because initView reads it to mark the checked row. Tapping a row closes the popup and
 * then passes the row position, 0, 1 or 2 in list order, to the listener, while tapping the
 * dismiss view only closes it.
 */
package com.quavozo.app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.util.ViewUtil;
import support.vx.widget.ArrayAdapterSupport;

public class SelectOrderUtil {
    private Context mContext;
    private SeleciOrderPionListener positionListener;
    private PopupWindow popupWindow;
    /**
     * Index of the current order, matching the adapter's row positions; a value outside 0–2 marks
     * no row.
     */
    private int order;
    public class SearchPositionOptions{

    }

    public interface SeleciOrderPionListener {
        void onSelectListener(int order);
    }

    public SelectOrderUtil(View v, Context mContext,int order) {
        this.mContext = mContext;
        this.order = order;
        showPopupWindow(v);
    }

    public SeleciOrderPionListener getPositionListener() {
        return positionListener;
    }

    /**
     * Must be set before a row can be tapped, since the item handler calls the listener directly.
     */
    public void setPositionListener(SeleciOrderPionListener positionListener) {
        this.positionListener = positionListener;
    }

    private void showPopupWindow(View v) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.select_order_popupwindow_view, null);
        // -1 is MATCH_PARENT for both width and height, and true makes the window focusable.
        popupWindow = new PopupWindow(contentView, -1, -1, true);
        popupWindow.setTouchable(true);
        initView(contentView, popupWindow);
        // Returning false only logs each touch and leaves normal touch handling in place.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("popuptest", "onTouch : ");
                return false;
            }
        });

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(v);
    }

    private void initView(View contentView, final PopupWindow mPopupWindow) {
        ListView mRightListView = (ListView) SupportActivity.findViewByID(contentView, R.id.listview);
        View dismissPopupwind = SupportActivity.findViewByID(contentView,R.id.dismiss);
        dismissPopupwind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ChildrenAdapter mAdapter = new ChildrenAdapter();
        // Set before the adapter is attached to the list, so the first layout already shows the
        // mark.
        mAdapter.setPositionChecked(order);
        mRightListView.setAdapter(mAdapter);
        mRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                dismiss();
                // The position is the label's index in the adapter, the same scale as the order
                // passed into the constructor.
                positionListener.onSelectListener(position);
            }
        });
    }

    private class ChildrenAdapter extends ArrayAdapterSupport<String> {
        /**
         * -1 means no row is checked until setPositionChecked gives a valid index.
         */
        private int mPositionChecked = -1;
        private LayoutInflater mInflater;

        public ChildrenAdapter() {
            super(mContext, 0);
            mInflater = LayoutInflater.from(mContext);
            addAll(new String[]{"推荐顺序","价格 高-低","价格 低-高"});
        }

        public void setPositionChecked(int positionChecked) {
            // Equal values are skipped, so the list is redrawn only when the mark moves.
            if (mPositionChecked != positionChecked) {
                mPositionChecked = positionChecked;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.house_list_dialog_search_option_more_children_list_item,
                        parent, false);
                holder = new Holder();
                holder.root = convertView;
                holder.text = (TextView) findViewByID(convertView, R.id.text);
                holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                // The holder is stored under the R.id.text tag key, and recycled views are read
                // back with that same key.
                convertView.setTag(R.id.text, holder);
            } else {
                holder = (Holder) convertView.getTag(R.id.text);
            }

            final boolean isCheckedPosition = position == mPositionChecked;
            if (isCheckedPosition) {
                ViewUtil.setBackgroundWidthPadding(holder.root,
                        R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                holder.checkedImage.setVisibility(View.VISIBLE);
            } else {
                ViewUtil.setBackgroundWidthPadding(holder.root,
                        R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                // INVISIBLE rather than GONE keeps the check image's space, so the text stays
                // aligned across rows.
                holder.checkedImage.setVisibility(View.INVISIBLE);
            }

            holder.text.setText(getItem(position));

            return convertView;
        }

        class Holder {
            View root;
            TextView text;
            ImageView checkedImage;
        }
    }

    private void dismiss() {
        // Checked so a call after the window has already closed does nothing.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

}
