/*
 * Builds and immediately shows a two-pane location picker dialog over an activity. The user picks
 * either an area and one of its business districts, or a subway line and one of its stations, and
 * the choice is reported through OnOptionsSelectedListener. The constructor copies the caller's
 * last selection into a SearchOptions instance, which also loads the selected city's areas,
 * districts, lines and stations. Both selector classes read and update that shared state while
 * wiring adapters to the dialog's parent and child ListViews. A radio group switches modes, and
 * tapping a child row dismisses the dialog and fires the callback.
 */
package com.quavozo.app.util;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.util.area.AreaData;
import com.quavozo.app.util.area.AreaEntry;
import com.quavozo.app.util.area.BussinessData;
import com.quavozo.app.util.area.SubWayData;
import com.quavozo.app.util.area.SubWayEntry;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.util.EmptyUtil;
import support.vx.util.ViewUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;

/**
 * Creating an instance is what shows the dialog; callers keep no handle to it and learn the result
 * only through the listener.
 */
public class PositionDialogUtil {

    private SupportActivity mContext;
    /**
     * Shared selection state, written by the click handlers in both selectors and read back by the
     * result callbacks built in onSelectArea.
     */
    private SearchOptions mSearchOptions;
    private OnOptionsSelectedListener listener;

    /**
     * Positions use -1 for nothing chosen. areaParentPosition counts the leading "no limit" row,
     * so 0 also means no area. A subwayStationId of 0 or less makes the subway selector ignore
     * subwayParentPosition. The dialog is shown before this returns, so listener must already be
     * usable.
     */
    public PositionDialogUtil(SupportActivity mContext, int areaParentPosition, int subwayChildrenPosition, int subwayParentPosition, String businessId, String areaId, int subwayStationId, boolean isArea, OnOptionsSelectedListener listener) {
        this.mContext = mContext;
        this.listener = listener;
        mSearchOptions = new SearchOptions(mContext);
        mSearchOptions.mAreaParentPosition = areaParentPosition;
        mSearchOptions.mSubwayChildrenPosition = subwayChildrenPosition;
        mSearchOptions.mSubwayParentPosition = subwayParentPosition;
        mSearchOptions.mBusinessId = businessId;
        mSearchOptions.mAreaId = areaId;
        mSearchOptions.mSubwayStationId = subwayStationId;
        mSearchOptions.isArea = isArea;
        onSelectArea();
    }

    private void onSelectArea() {
        // The anonymous dialog builds its content in onCreate, which runs when show() is called
        // below.
        FreeDialog dialog = new FreeDialog(mContext, R.layout.house_list_dialog_search_option_more) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                final ListView list0 = findViewByID(R.id.listParent);
                final ListView list1 = findViewByID(R.id.listChildren);

                RadioGroup isArea = findViewByID(R.id.isArea);
                //设置RadioGroup check事件
                isArea.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each tab switch records the mode in isArea and builds a fresh selector
                        // over the same two ListViews, replacing their adapters and click
                        // listeners.
                        switch (checkedId) {
                            case R.id.quyu:
                                mSearchOptions.isArea = true;
                                selectQY(list0, list1);
                                break;
                            case R.id.ditie:
                                mSearchOptions.isArea = false;
                                selecctDT(list0, list1);
                                break;

                        }
                    }
                });
                RadioButton quyu = findViewByID(R.id.quyu);
                RadioButton ditie = findViewByID(R.id.ditie);
                quyu.setChecked(mSearchOptions.isArea);

                // Restores the saved mode on open: checks its button and fills both lists for it.
                if (mSearchOptions.isArea) {
                    quyu.setChecked(true);
                    selectQY(list0, list1);
                } else {
                    ditie.setChecked(true);
                    selecctDT(list0, list1);
                }
            }

            private void selecctDT(ListView parent0, ListView child0) {
                SearchOptionsSubwaySelector1 selector1 = new SearchOptionsSubwaySelector1(parent0, child0);
                selector1.setOnSelectedListener(new OnOptionsSubwaySelectedListener() {
                    @Override
                    public void onOptionsSubwaySelected(SubWayEntry station) {
                        dismiss();
                        // Subway results carry null business and area ids; the positions passed
                        // are the ones the station click handler has just stored in
                        // mSearchOptions.
                        listener.onOptionsSelected(mSearchOptions.mAreaParentPosition, mSearchOptions.mSubwayChildrenPosition, mSearchOptions.mSubwayParentPosition, null, null, station.i, mSearchOptions.isArea, station.n);
                    }
                });
                // Scrolls both lists to the remembered line and station only when a station
                // position was saved; -1 means none.
                if (mSearchOptions.mSubwayChildrenPosition != -1) {
                    parent0.setSelection(mSearchOptions.mSubwayParentPosition);
                    child0.setSelection(mSearchOptions.mSubwayChildrenPosition);
                }

            }

            private void selectQY(ListView parent, ListView children) {
                SearchOptionsSubwaySelector selector = new SearchOptionsSubwaySelector(parent, children);
                selector.setOnSelectedListener(new OnOptionsAreaSelectedListener() {
                    @Override
                    public void onOptionsAreaSelected(AreaEntry area, AreaEntry city) {
                        dismiss();
                        // Clears the subway part of the shared state so an area choice does not
                        // carry an older station along.
                        mSearchOptions.mSubwayParentPosition = -1;
                        mSearchOptions.mSubwayChildrenPosition = -1;
                        mSearchOptions.mSubwayStationId = 0;
                        // Positions 0 (the "no limit" row) and -1 (never chosen) report null ids
                        // and the "no limit" label. Otherwise the district entry supplies the
                        // business id and display name, and the area entry supplies the area id.
                        // Example: tapping area row 2, then district row 1, reports mAreaList[1]
                        // as the area and mBusinessList[1] as the district.
                        if (mSearchOptions.mAreaParentPosition != 0 && mSearchOptions.mAreaParentPosition != -1) {
                            listener.onOptionsSelected(mSearchOptions.mAreaParentPosition, -1, -1, city.getStrId(), area.getStrId(), 0, mSearchOptions.isArea, city.n);
                        } else {
                            listener.onOptionsSelected(mSearchOptions.mAreaParentPosition, -1, -1, null, null, 0, mSearchOptions.isArea, "不限");
                        }
                    }
                });

            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Opens the dialog only when the selected city has at least one subway line; otherwise a short
     * toast says the city has no subway.
     */
    private void onSelectSubway() {
        if (mSearchOptions.getSubwayLineList() != null && mSearchOptions.getSubwayLineList().size() != 0) {
            FreeDialog dialog = new FreeDialog(mContext, R.layout.house_list_dialog_search_option_more) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final ListView parent0 = findViewByID(R.id.listParent);
                    final ListView child0 = findViewByID(R.id.listChildren);
                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            ToastUtil.showShort("该城市暂无地铁");
        }

    }

    /**
     * area is the entry from the parent list and city is the business district from the child
     * list; the selector passes null for both when no real area row is chosen.
     */
    private interface OnOptionsAreaSelectedListener {
        void onOptionsAreaSelected(AreaEntry area, AreaEntry city);
    }

    private interface OnOptionsSubwaySelectedListener {
        void onOptionsSubwaySelected(SubWayEntry station);
    }

    /**
     * Area selector. The parent list holds a "no limit" row plus the city's areas, and the child
     * list holds the highlighted area's business districts. The saved area is restored on
     * construction.
     */
    private class SearchOptionsSubwaySelector {

        private Context mContext;
        private LayoutInflater mInflater;
        private ListView mListParent;
        private ListView mListChildren;
        private ParentAdapter mParentAdapter;
        private ChildrenAdapter mChildrenAdapter;
        private OnOptionsAreaSelectedListener mListener;

        public SearchOptionsSubwaySelector(ListView parent, ListView children) {
            mContext = parent.getContext();
            mInflater = LayoutInflater.from(mContext);
            mListParent = parent;
            mListChildren = children;


            // aid stays -1 unless an area is restored below, and that decides whether districts
            // are loaded.
            int aid = -1;
            int childPositionChecked = 0;

            mParentAdapter = new ParentAdapter();
            // An area is restored only when a business id was saved and the position points past
            // the "no limit" row; e.g. position 3 reads mAreaList index 2.
            if (!EmptyUtil.isEmpty(mSearchOptions.mBusinessId) && mSearchOptions.mAreaParentPosition != -1 && mSearchOptions.mAreaParentPosition != 0) {
                mParentAdapter.setPositionChecked(mSearchOptions.mAreaParentPosition);
                childPositionChecked = 0;
                // parent list starts with the "no limit" entry, so area positions are shifted by one
                aid = mSearchOptions.mAreaList.get(mSearchOptions.mAreaParentPosition - 1).i;
            } else {
                mParentAdapter.setPositionChecked(0);
            }
            mListParent.setAdapter(mParentAdapter);

            // ChildrenAdapter ignores its argument and starts empty; the rows are added below.
            mChildrenAdapter = new ChildrenAdapter(mParentAdapter.getPositionChecked());

            // Row 0 is highlighted on open whatever mBusinessId held, since the saved id is only
            // tested for emptiness.
            mChildrenAdapter.setPositionChecked(childPositionChecked);
            if (mSearchOptions.mAreaParentPosition == -1 || mSearchOptions.mAreaParentPosition == 0) {
                mChildrenAdapter.clear();
                AreaEntry c = new AreaEntry();
                c.i = 0;
                c.n = "不限";
                mChildrenAdapter.add(c);
            }
            mListChildren.setAdapter(mChildrenAdapter);

            // When the restored area has no business districts, the child list stays empty; the
            // item click listeners below are still attached, so another area can be picked.
            if (aid != -1) {
                mChildrenAdapter.setPositionChecked(0);
                // Each getBussinessList call queries again and stores the result in mBusinessList,
                // which the child click handler indexes. This keeps the rows shown and
                // mBusinessList in step.
                if (mSearchOptions.getBussinessList(aid) != null && mSearchOptions.getBussinessList(aid).size() > 0) {
                    mChildrenAdapter.addAll(mSearchOptions.getBussinessList(aid));
                } else {
                    ToastUtil.showShort("该区域下暂无商圈");
                    mChildrenAdapter.clear();
                    mListChildren.setAdapter(mChildrenAdapter);
                }
            }

            mListParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stored first so the child click handler and selectQY's callback see the area
                    // the user last tapped.
                    mSearchOptions.mAreaParentPosition = position;
                    mParentAdapter.setPositionChecked(position);
                    // The "no limit" row edits the current adapter in place, while an area row
                    // swaps in a fresh adapter filled with that area's districts.
                    if (position == 0) {
                        mChildrenAdapter.setPositionChecked(0);
                        mChildrenAdapter.clear();
                        AreaEntry c = new AreaEntry();
                        c.i = 0;
                        c.n = "不限";
                        mChildrenAdapter.add(c);
                    } else {
                        mChildrenAdapter = new ChildrenAdapter(position);
                        // position - 1 skips the "no limit" row; tapping row 1 reads the first
                        // loaded area.
                        int aid = mSearchOptions.mAreaList.get(position - 1).i;
                        mChildrenAdapter.setPositionChecked(0);
                        if (mSearchOptions.getBussinessList(aid) != null && mSearchOptions.getBussinessList(aid).size() > 0) {
                            mChildrenAdapter.clear();
                            mChildrenAdapter.addAll(mSearchOptions.getBussinessList(aid));
                            mListChildren.setAdapter(mChildrenAdapter);
                        } else {
                            mChildrenAdapter.clear();
                            mListChildren.setAdapter(mChildrenAdapter);
                            ToastUtil.showShort("该区域下暂无商圈");
                        }
                    }
                }
            });

            mListChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mChildrenAdapter.setPositionChecked(position);
                    // Falls back to (null, null) when the lists are missing or no real area is
                    // chosen. mBusinessList is null here only if no districts were ever loaded, as
                    // when the dialog opens on "no limit".
                    if (mSearchOptions.mAreaList == null || mSearchOptions.mBusinessList == null || mSearchOptions.mAreaParentPosition == -1 || mSearchOptions.mAreaParentPosition == 0 || mSearchOptions.mAreaList.size() < mParentAdapter.getPositionChecked() - 1) {
                        mListener.onOptionsAreaSelected(null, null);
                    } else {
                        // The parent position is shifted by one against mAreaList because of the
                        // "no limit" row. The child position indexes mBusinessList directly, which
                        // holds the districts last loaded for the highlighted area.
                        mListener.onOptionsAreaSelected(mSearchOptions.mAreaList.get(mParentAdapter.getPositionChecked() - 1), mSearchOptions.mBusinessList.get(position));
                    }

                }
            });


        }

        /**
         * Must be set before the user taps a child row, because the click handler calls mListener
         * without a null check.
         */
        public void setOnSelectedListener(OnOptionsAreaSelectedListener listener) {
            mListener = listener;
        }

        private class ParentAdapter extends ArrayAdapterSupport<AreaEntry> {

            class ViewHolder {
                View root;
                TextView text;
            }


            /**
             * -1 highlights no row until a position is set.
             */
            private int mPositionChecked = -1;

            public ParentAdapter() {
                super(SearchOptionsSubwaySelector.this.mContext, 0);
                AreaEntry e0 = new AreaEntry();
                e0.i = 0;
                e0.n = "不限";
                add(e0);
                // getAreasByID also caches mAreaList, which the offset lookups in the click
                // handlers index, so these rows and that list share one order.
                addAll(mSearchOptions.getAreasByID());
            }

            /**
             * Redraws only when the position changes, so tapping the highlighted row again
             * triggers no refresh.
             */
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
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // Recycled rows keep their holder under the R.id.text tag key, so child views are
                // looked up only once per inflated row.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_parent_list_item, parent, false);
                    holder = new ViewHolder();
                    holder.root = convertView;
                    holder.text = findViewByID(convertView, R.id.text);

                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (ViewHolder) convertView.getTag(R.id.text);
                }
                // The highlighted row gets the "hl" background drawable and every other row the
                // normal one; recycled rows are reset either way.
                boolean isCheckedPosition = position == getPositionChecked();
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_hl);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_normal);
                }
                holder.text.setText(getItem(position).n);
                return convertView;
            }
        }

        private class ChildrenAdapter extends ArrayAdapterSupport<AreaEntry> {

            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }

            private int mPositionChecked = -1;

            /**
             * parentPosition is not used; the rows are added by the caller.
             */
            public ChildrenAdapter(int parentPosition) {
                super(SearchOptionsSubwaySelector.this.mContext, 0);
            }

            public void setPositionChecked(int position) {
                if (mPositionChecked != position) {
                    mPositionChecked = position;
                    notifyDataSetChanged();
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = findViewByID(convertView, R.id.text);
                    holder.checkedImage = findViewByID(convertView, R.id.checkedImage);

                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }
                // The check image is made INVISIBLE rather than GONE, so unchecked rows keep the
                // same layout as the checked one.
                boolean isCheckedPosition = position == mPositionChecked;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    holder.checkedImage.setVisibility(View.INVISIBLE);
                }
                holder.text.setText(getItem(position).n);
                return convertView;
            }
        }
    }

    /**
     * Subway selector. The parent list holds the city's lines and the child list the stations of
     * the highlighted line. Each line change loads a new station list.
     */
    private class SearchOptionsSubwaySelector1 {
        private Context mContext;

        private LayoutInflater mInflater;
        private ListView mListParent;
        private ListView mListChildren;
        private ParentAdapter mParentAdapter;
        private ChildrenAdapter mChildrenAdapter;
        private OnOptionsSubwaySelectedListener mListener;

        public SearchOptionsSubwaySelector1(ListView parent, ListView children) {
            mContext = parent.getContext();
            mInflater = LayoutInflater.from(mContext);
            mListParent = parent;
            mListChildren = children;

            mParentAdapter = new ParentAdapter();
            int childPositionChecked;
            if (mSearchOptions.mSubwayStationId <= 0 || mSearchOptions.mSubwayChildrenPosition < 0) {
                mParentAdapter.setPositionChecked(0);
                childPositionChecked = mSearchOptions.mSubwayChildrenPosition;
            } else {
                mParentAdapter.setPositionChecked(mSearchOptions.mSubwayParentPosition);
                childPositionChecked = mSearchOptions.mSubwayChildrenPosition;
            }
            mListParent.setAdapter(mParentAdapter);

            // Loads stations for the highlighted line. With no lines, getSubwayLineId returns
            // null, and that null id is what getSubwayStationList receives.
            mChildrenAdapter = new ChildrenAdapter(mParentAdapter.getPositionChecked());
            mChildrenAdapter.setPositionChecked(childPositionChecked);
            mListChildren.setAdapter(mChildrenAdapter);

            mListParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mParentAdapter.setPositionChecked(position);
                    mChildrenAdapter = new ChildrenAdapter(position);
                    // No station is highlighted after switching lines until the user taps one.
                    mChildrenAdapter.setPositionChecked(-1);
                    mListChildren.setAdapter(mChildrenAdapter);
                }
            });

            mListChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mChildrenAdapter.setPositionChecked(position);
                    // Saved before the callback so selecctDT's listener reports these positions.
                    mSearchOptions.mSubwayParentPosition = mParentAdapter.getPositionChecked();
                    mSearchOptions.mSubwayChildrenPosition = position;
                    // mSubwayStationList holds the list loaded by the most recent ChildrenAdapter,
                    // which is the one on screen, so position indexes the tapped station.
                    mListener.onOptionsSubwaySelected(mSearchOptions.mSubwayStationList.get(position));
                }
            });
        }

        public void setOnSelectedListener(OnOptionsSubwaySelectedListener listener) {
            mListener = listener;
        }

        private class ParentAdapter extends ArrayAdapterSupport<SubWayEntry> {

            class Holder {
                View root;
                TextView text;
            }

            private int mPositionChecked = -1;

            public ParentAdapter() {
                super(SearchOptionsSubwaySelector1.this.mContext, 0);
                addAll(mSearchOptions.getSubwayLineList());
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
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_parent_list_item, parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = findViewByID(convertView, R.id.text);

                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }
                boolean isCheckedPosition = position == getPositionChecked();
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_hl);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_normal);
                }
                holder.text.setText(getItem(position).n);
                return convertView;
            }
        }

        private class ChildrenAdapter extends ArrayAdapterSupport<SubWayEntry> {

            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }

            private int mPositionChecked = -1;

            /**
             * Loading here also replaces mSearchOptions.mSubwayStationList, which the station
             * click handler reads. A new adapter must therefore be built whenever the line
             * changes.
             */
            public ChildrenAdapter(int parentPosition) {
                super(SearchOptionsSubwaySelector1.this.mContext, 0);
                addAll(mSearchOptions.getSubwayStationList(mSearchOptions.getSubwayLineId(parentPosition)));
            }

            public void setPositionChecked(int position) {
                if (mPositionChecked != position) {
                    mPositionChecked = position;
                    notifyDataSetChanged();
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = findViewByID(convertView, R.id.text);
                    holder.checkedImage = findViewByID(convertView, R.id.checkedImage);

                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }
                boolean isCheckedPosition = position == mPositionChecked;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    holder.checkedImage.setVisibility(View.INVISIBLE);
                }
                holder.text.setText(getItem(position).n);
                return convertView;
            }
        }
    }

    /**
     * In area mode the subway positions arrive as -1 and the station id as 0; in subway mode
     * businessId and areaId are null. name is the picked district's or station's label, or "no
     * limit".
     */
    public interface OnOptionsSelectedListener {
        void onOptionsSelected(int areaParentPosition, int subwayChildrenPosition, int subwayParentPosition, String businessId, String areaId, int subwayStationId, boolean isArea, String name);
    }

    /**
     * Holds the caller's saved selection plus the data sources for the selected city. Each getter
     * re-queries its source, caches the result in a field that click handlers index later, and
     * replaces null with an empty list so callers may call size() without a null check.
     */
    public class SearchOptions {
        private List<AreaEntry> mAreaList;
        private List<AreaEntry> mBusinessList;
        /**
         * Subway and area positions default to -1, meaning nothing chosen.
         */
        private int mSubwayParentPosition = -1;
        private int mSubwayChildrenPosition = -1;
        private String mBusinessId;
        private String mAreaId;
        private int mAreaParentPosition = -1;
        /**
         * 0 or below means no station; area choices reset it to 0.
         */
        private int mSubwayStationId;
        private boolean isArea;

        private AreaData mAreaData;
        private SubWayData mSubwayData;
        private BussinessData mBussinessData;

        private MainData mData;
        private List<SubWayEntry> mSubwayLineList;
        private int mCityAreaListPosition;
        private List<SubWayEntry> mSubwayStationList;

        public SearchOptions(SupportActivity context) {
            // The cast requires the singleton to be a MainData; its selected city id drives the
            // area and line queries.
            mData = (MainData) MainData.getInstance();

            mAreaData = new AreaData(context);
            mSubwayData = new SubWayData(context);
            mBussinessData = new BussinessData(context);
        }

        private List<AreaEntry> getBussinessList(int aid) {
            mBusinessList = mBussinessData.getBusByAid(aid);
            return mBusinessList != null ? mBusinessList : (mBusinessList = new ArrayList<>());
        }

        private List<AreaEntry> getAreasByID() {
            mAreaList = mAreaData.getAreasByCid(mData.getCitySelectedId());
            return mAreaList != null ? mAreaList : (mAreaList = new ArrayList<>());
        }


        private List<SubWayEntry> getSubwayLineList() {
            mSubwayLineList = mSubwayData.getLines(mData.getCitySelectedId());
            return mSubwayLineList != null ? mSubwayLineList : (mSubwayLineList = new ArrayList<>());
        }

        /**
         * Converts a line position to that line's id as a string; e.g. position 1 gives the second
         * line's id. Out-of-range positions, including -1, give null.
         */
        private String getSubwayLineId(int position) {
            if (position >= 0 && position < getSubwayLineList().size()) {
                return getSubwayLineList().get(position).i + "";
            }
            return null;
        }

        /**
         * Each call overwrites mSubwayStationList, so the cached list always matches the line
         * queried last.
         */
        private List<SubWayEntry> getSubwayStationList(String id) {
            mSubwayStationList = mSubwayData.getSubWays(id);
            return mSubwayStationList != null ? mSubwayStationList : (mSubwayStationList = new ArrayList<>());
        }
    }


}
