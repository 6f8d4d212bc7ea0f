/*
 * Shows a full-screen drop-down popup with three linked lists for picking a location filter: fixed
 * categories on the left, their entries (subway lines or city areas) in the middle, and the
 * stations of a chosen line on the right. SelectLeftList wires the lists together. A left click
 * refills the middle list, and a middle click on a subway line fills the right list. A click on an
 * area or a station closes the popup and hands the shared SearchPositionOptions to the registered
 * listener. That object keeps the three chosen positions, so passing it into a new instance
 * restores the earlier check marks.
 */
package com.quavozo.app.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.util.area.AreaData;
import com.quavozo.app.util.area.AreaEntry;
import com.quavozo.app.util.area.SubWayData;
import com.quavozo.app.util.area.SubWayEntry;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.util.EmptyUtil;
import support.vx.util.ViewUtil;
import support.vx.widget.ArrayAdapterSupport;

public class SelectPositionUtil {
    private Context mContext;
    /**
     * Shared by all list handlers: they read saved positions from it when rebuilding lists, write
     * the final choice into it and pass this same instance to the listener.
     */
    private SearchPositionOptions mSearchOptions;

    private PopupWindow popupWindow;
    private SeleciPositionListener positionListener;


    /**
     * Builds and shows the popup below view before returning, so setPositionListener has to be
     * called before the user finishes a choice.
     */
    public SelectPositionUtil(View view, Context context, SearchPositionOptions options) {
        mContext = context;
        mSearchOptions = options;
        // mContext is assigned first because the inner SearchPositionOptions constructor reads it
        // and casts it to SupportActivity.
        if (EmptyUtil.isEmpty(mSearchOptions)) {
            mSearchOptions = new SearchPositionOptions();
        }
        showPopupWindow(view);
    }

    /**
     * Called once per final pick, with the options object mutated in place rather than a new one.
     */
    public interface SeleciPositionListener {
        public void onSelectListener(SearchPositionOptions options);
    }

    public SeleciPositionListener getPositionListener() {
        return positionListener;
    }

    public void setPositionListener(SeleciPositionListener positionListener) {
        this.positionListener = positionListener;
    }

    private void showPopupWindow(View asDropDownView) {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.select_position_popupwindow_view, null);
        // Full-screen and focusable, so the popup takes input focus and covers the area below the
        // anchor.
        popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        initView(popView, popupWindow);

        // Only logs; returning false lets every touch continue through normal dispatch.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("popupdebug", "onTouch : ");
                return false;
            }
        });
        // Zero alpha makes the background fully transparent, so whatever lies under the popup's
        // empty areas stays visible.
        ColorDrawable dw = new ColorDrawable(0x0000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.showAsDropDown(asDropDownView);
    }

    private void initView(View popView, final PopupWindow popupWindow) {
        ListView mLeftListView = (ListView) SupportActivity.findViewByID(popView, R.id.listLeft);
        ListView mMiddleListView = (ListView) SupportActivity.findViewByID(popView, R.id.listMiddle);
        ListView mRightListView = (ListView) SupportActivity.findViewByID(popView, R.id.listRight);
        View dismiss = SupportActivity.findViewByID(popView, R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Not stored in a field: the object stays reachable through the click listeners it
        // registers on the three lists.
        SelectLeftList mSelectLeftList = new SelectLeftList(mLeftListView, mMiddleListView, mRightListView);
    }

    /**
     * Guarded by isShowing so a second call does nothing.
     */
    private void dismiss(){
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
    /**
     * Fixed six-label category list; in setOnLeftListListener position 0 loads subway lines, 1
     * loads areas, and every other position loads subway lines as well.
     */
    public class LeftListAdapter extends ArrayAdapter<String> {
        private LayoutInflater mInflater;
        private int mPositionChecked;

        public LeftListAdapter() {
            super(mContext, 0);
            // -1 means no row is checked.
            mPositionChecked = -1;
            mInflater = LayoutInflater.from(mContext);
            addAll(new String[] { "地铁线路", "行政区域", "车站机场", "商圈", "景点", "医院"});
        }

        public void setPositionChecked(int position) {
            // Redraws only when the checked row actually changes.
            if (mPositionChecked != position) {
                mPositionChecked = position;
                notifyDataSetChanged();
            }
        }

        public int getPositionChecked() {
            return mPositionChecked;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_parent_list_item, parent, false);
                holder = new Holder();
                holder.root = convertView;
                holder.text = (TextView) SupportActivity.findViewByID(convertView, R.id.text);
                // The holder is kept under the R.id.text tag key so recycled rows skip the view
                // lookups.
                convertView.setTag(R.id.text, holder);
            } else {
                holder = (Holder) convertView.getTag(R.id.text);
            }

            final boolean isCheckedPosition = position == getPositionChecked();
            if (isCheckedPosition) {
                // Both branches set a drawable because a recycled row keeps whatever background it
                // last had.
                ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_hl);
            } else {
                ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_normal);
            }

            holder.text.setText(getItem(position));

            return convertView;
        }

        class Holder {
            View root;
            TextView text;
        }
    }

    /**
     * Owns the three lists and their adapters and implements the cascade; all selection state it
     * restores or saves lives in mSearchOptions.
     */
    public class SelectLeftList {
        ListView mLeftListView;
        ListView mMiddleListView;
        ListView mRightListView;

        LeftListAdapter leftListAdapter;
        ChildrenAdapter middleListAdapter;
        ChildrenAdapter rightListAdapter;

        public SelectLeftList(ListView leftListView, ListView mMiddleListView, ListView rightListView) {
            this.mLeftListView = leftListView;
            this.mMiddleListView = mMiddleListView;
            this.mRightListView = rightListView;
            leftListAdapter = new LeftListAdapter();
            middleListAdapter = new ChildrenAdapter();
            rightListAdapter = new ChildrenAdapter();
            // Runs before the adapters are attached so the middle list is already filled on first
            // show; with default options (left 0, middle -1) it loads subway lines and checks no
            // middle row.
            setOnLeftListListener(mSearchOptions.mLeftposition);
            mLeftListView.setAdapter(leftListAdapter);
            mMiddleListView.setAdapter(middleListAdapter);
            mRightListView.setAdapter(rightListAdapter);

            mLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setOnLeftListListener(position);
                }
            });

            mMiddleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setOnmiddleListener(position);
                }
            });

            mRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A station is the deepest choice: close first, then record all three
                    // positions and notify.
                    dismiss();
                    mSearchOptions.mLeftposition = leftListAdapter.getPositionChecked();
                    mSearchOptions.mMiddleposition = middleListAdapter.getPositionChecked();
                    mSearchOptions.mRigthposition = position;
                    positionListener.onSelectListener(mSearchOptions);
                }
            });
        }

        /**
         * A subway line expands into its stations on the right; any other entry is a final choice.
         * Negative positions, such as the initial -1, are ignored, so restoring an empty selection
         * does nothing.
         */
        private void setOnmiddleListener(int position) {
            if (position >= 0) {
                if (middleListAdapter.getItem(position) instanceof SubWayEntry) {
                    rightListAdapter.clear();
                    mRightListView.setVisibility(View.VISIBLE);
                    // Stations are loaded by the line entry's i value, not by the row position.
                    rightListAdapter.addAll(mSearchOptions.getSubwayList(((SubWayEntry) middleListAdapter.getItem(position)).i));
                    middleListAdapter.setPositionChecked(position);
                    // Restores the right check only when the same middle row as the saved one is
                    // opened; with saved middle 2 and right 4, opening row 2 checks station 4 and
                    // opening row 3 checks none.
                    if (position == mSearchOptions.mMiddleposition) {
                        rightListAdapter.setPositionChecked(mSearchOptions.mRigthposition);
                    } else {
                        rightListAdapter.setPositionChecked(-1);
                    }
                } else {
                    // Area pick: closes and reports the left and middle positions; mRigthposition
                    // is not changed here.
                    dismiss();
                    mSearchOptions.mLeftposition = leftListAdapter.getPositionChecked();
                    mSearchOptions.mMiddleposition = position;
                    positionListener.onSelectListener(mSearchOptions);
                }
            }
        }

        /**
         * Refills the middle list for the clicked category and hides the right list until a subway
         * line is chosen.
         */
        private void setOnLeftListListener(int position) {
            middleListAdapter.clear();
            mRightListView.setVisibility(View.GONE);
            if (position == 0) {
                middleListAdapter.addAll(mSearchOptions.getSubwayLineList());
            } else if (position == 1) {
                middleListAdapter.addAll(mSearchOptions.getAreasByID());
            } else {
                middleListAdapter.addAll(mSearchOptions.getSubwayLineList());
            }
            //设置 Check状态, 如果再次进来 mMiddleListView需要设置Check选中位置
            if (position == mSearchOptions.mLeftposition) {
                // Scrolls to the saved middle row as well as checking it.
                mMiddleListView.setSelection(mSearchOptions.mMiddleposition);
                middleListAdapter.setPositionChecked(mSearchOptions.mMiddleposition);
                // Only the subway category replays the middle click, because for an area
                // setOnmiddleListener would close the popup and report again.
                if (position == 0) {
                    setOnmiddleListener(mSearchOptions.mMiddleposition);
                }
            } else {
                // Another category was picked, so the saved middle position does not apply to the
                // new data.
                middleListAdapter.setPositionChecked(-1);
            }

            // Set last, after the middle list has been refilled.
            leftListAdapter.setPositionChecked(position);
        }
    }

    /**
     * Serves both the middle and right lists; items are SubWayEntry or AreaEntry objects and their
     * n field is shown as the label.
     */
    private class ChildrenAdapter extends ArrayAdapterSupport<Object> {

        private int mPositionChecked;
        private LayoutInflater mInflater;

        public ChildrenAdapter() {
            super(mContext, 0);
            mPositionChecked = -1;
            mInflater = LayoutInflater.from(mContext);
        }

        public void setPositionChecked(int position) {
            if (mPositionChecked != position) {
                mPositionChecked = position;
                notifyDataSetChanged();
            }
        }

        public int getPositionChecked() {
            return mPositionChecked;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);
                holder = new Holder();
                holder.root = convertView;
                holder.text = (TextView) findViewByID(convertView, R.id.text);
                holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                convertView.setTag(R.id.text, holder);
            } else {
                holder = (Holder) convertView.getTag(R.id.text);
            }

            final boolean isCheckedPosition = position == mPositionChecked;
            if (isCheckedPosition) {
                ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                holder.checkedImage.setVisibility(View.VISIBLE);
            } else {
                ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                // INVISIBLE rather than GONE keeps the check mark's space, so labels line up
                // whether or not a row is checked.
                holder.checkedImage.setVisibility(View.INVISIBLE);
            }
            if (getItem(position) instanceof SubWayEntry) {
                holder.text.setText(((SubWayEntry) getItem(position)).n);
            } else if (getItem(position) instanceof AreaEntry) {
                holder.text.setText(((AreaEntry) getItem(position)).n);
            }

            return convertView;
        }

        class Holder {
            View root;
            TextView text;
            ImageView checkedImage;
        }
    }

    /**
     * Holds the three saved positions and the data sources; being an inner class, it uses the
     * enclosing popup's context and must be created through a SelectPositionUtil instance.
     */
    public class SearchPositionOptions {
        private int mLeftposition;
        private int mMiddleposition;
        private int mRigthposition;

        private MainData mData;
        private AreaData mAreaData;
        private SubWayData mSubwayData;
        private List<AreaEntry> mAreaList;
        private List<SubWayEntry> mSubwayList;
        private List<SubWayEntry> mSubwayLineList;

        public SearchPositionOptions() {
            // Defaults: first category, no middle or right choice.
            mLeftposition = 0;
            mMiddleposition = -1;
            mRigthposition = -1;
            mData = (MainData) MainData.getInstance();
            mSubwayData = new SubWayData((SupportActivity) mContext);
        }

        /**
         * Reloads lines for the currently selected city on each call. It also creates mAreaData,
         * which getAreasByID needs, so it must run before the first area lookup.
         */
        private List<SubWayEntry> getSubwayLineList() {
            mSubwayLineList = mSubwayData.getLines(mData.getCitySelectedId());
            mAreaData = new AreaData((SupportActivity) mContext);
            // Returns an empty list instead of null so the adapters' addAll always receives a
            // list.
            return (mSubwayLineList != null ? mSubwayLineList : (mSubwayLineList = new ArrayList<SubWayEntry>()));
        }

        /**
         * lineId is the i value of a line entry.
         */
        private List<SubWayEntry> getSubwayList(int lineId) {
            mSubwayList = mSubwayData.getSubWays(lineId);
            return mSubwayList != null ? mSubwayList : (mSubwayList = new ArrayList<SubWayEntry>());
        }

        private List<AreaEntry> getAreasByID() {
            mAreaList = mAreaData.getAreasByCid(mData.getCitySelectedId());
            return mAreaList != null ? mAreaList : (mAreaList = new ArrayList<AreaEntry>());

        }
    }
}
