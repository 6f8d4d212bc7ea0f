/*
 * Shows a paged, filterable list of villages for the selected city and opens a detail screen when
 * a row is tapped. Filter and paging state lives in one SearchOptions instance. The area, subway,
 * sort and property-type dialogs write into its fields and call notifyOptionsChanged, which
 * reloads page 1. Each load builds a new VillageListLoader, whose callbacks pass through
 * SearchOptions into ListContent; ListContent updates the sliding tip, the loading layout, the
 * rows and the has-more flag. Pull-to-refresh, retry and load-more also go through SearchOptions,
 * and the area and subway dialogs each reset the other's selection before reloading.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.SearchAutoCompleteApi;
import com.quavozo.app.api.impl.entity.SearchAutoComplete;
import com.quavozo.app.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.area.AreaData;
import com.quavozo.app.util.area.AreaEntry;
import com.quavozo.app.util.area.BussinessData;
import com.quavozo.app.util.area.SubWayData;
import com.quavozo.app.util.area.SubWayEntry;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBarFragment;
import support.vx.app.SupportFragment;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ViewUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class TenantMainVillageListFragment extends SupportFragment {
    /**
     * Full-screen status view. loadFirstPage switches it to loading only while the list is empty,
     * and onApiEnd sets success or failure only for page 1 responses.
     */
    private LoadingLayout mLoadingLayout;
    private MainSupportBar mSupportBar;
    private ListContent mListContent;
    /**
     * Holds all filter and paging state; the dialogs and selectors below read and write its fields
     * directly rather than through setters.
     */
    private SearchOptions mSearchOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_vallage_list, container, false);
        return root;
    }

    /**
     * Wires the views and starts the first load. mListContent must exist before loadFirstPage
     * runs, because loadFirstPage reads mListContent.mAdapter and the load callbacks write to
     * mListContent.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSupportBar = new MainSupportBar(this);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Retry reuses the pull-to-refresh path, so the tip text and page-1 reload match a manual
        // refresh. mListContent is read when retry fires, not when this listener is created, so
        // assigning it a few lines later is enough.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {

            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions(getSupportActivity());
        mSearchOptions.loadFirstPage();


        findViewByID(R.id.optionArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectArea();
            }
        });
        findViewByID(R.id.optionSubway).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectSubway();
            }
        });
        findViewByID(R.id.optionOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectOrder();
            }
        });
        findViewByID(R.id.optionPropertyType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectPropertyType();
            }
        });
        // Opens the map screen with a center point and a type tag taken from whichever filter is
        // active; with neither filter active both stay null.
        findViewByID(R.id.switchToMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LatLng location = null;
                String type = null;
                // Both subway positions are set only after a station was tapped in the subway
                // picker; the station's location is looked up again from the line at the stored
                // parent position.
                if (mSearchOptions.mSubwayParentPosition != -1 && mSearchOptions.mSubwayChildrenPosition != -1) {
                    location = mSearchOptions.getSubwayStationList(mSearchOptions.getSubwayLineId(mSearchOptions.mSubwayParentPosition))
                            .get(mSearchOptions.mSubwayChildrenPosition).getLocation();
                    int count = mListContent.mAdapter.getCount();
                    type = "subway";
                }

                // Checked after the subway branch, so if both were set the area location would
                // win; each dialog resets the other's positions to -1 before reloading.
                if (mSearchOptions.mAreaParentPosition != -1 && mSearchOptions.mLatlng != null) {
                    location = mSearchOptions.mLatlng;
                    type = "area";
                }
                // getPropertyType throws for any mPropertyType outside 0 to 2; the property-type
                // dialog offers exactly three rows, so it cannot store another value.
                HouseMapMainActivity.open(getSupportActivity(), location, type, mSearchOptions.mSubwayParentPosition,
                        mSearchOptions.mSubwayChildrenPosition, mSearchOptions.mSubwayStationId, mSearchOptions.getPropertyType());
            }
        });


    }


    /**
     * Builds a fresh dialog on every tap, so the selector picks up the current mPropertyType as
     * its highlighted row. Tapping outside dismisses the dialog without changing anything.
     */
    private void onSelectPropertyType() {
        FreeDialog dialog = new FreeDialog(getSupportActivity(), R.layout.house_list_dialog_search_option_area_like) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                ListView list = (ListView) findViewByID(R.id.list);
                SearchOptionsPropertyTypeSelector selector = new SearchOptionsPropertyTypeSelector(list);
                selector.setOnOptionsPropertyTypeSelectedListener(new OnOptionsPropertyTypeSelectedListener() {
                    @Override
                    public void onOptionsPropertyTypeSelected(int PropertyTypeIndex) {
                        dismiss();

                        // The index is the row position in the selector, so 0, 1 and 2 follow the
                        // string order used there and in getPropertyType.
                        mSearchOptions.mPropertyType = PropertyTypeIndex;
                        Logx.d("onSpaceSelected PropertyTypeIndex:%s", PropertyTypeIndex);

                        mSearchOptions.notifyOptionsChanged();
                    }
                });
            }
        };

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Same pattern as the property-type dialog, but the chosen row index is stored as mOrder,
     * whose codes 0 to 4 drive getOrderPrice and getOrderHouseNum.
     */
    private void onSelectOrder() {
        FreeDialog dialog = new FreeDialog(getSupportActivity(), R.layout.house_list_dialog_search_option_area_like) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                ListView list = (ListView) findViewByID(R.id.list);
                SearchOptionsSpaceSelector selector = new SearchOptionsSpaceSelector(list);
                selector.setOnOptionsSpaceSelectedListener(new OnOptionsSpaceSelectedListener() {
                    @Override
                    public void onOptionsSpaceSelected(int spaceIndex) {
                        dismiss();

                        mSearchOptions.mOrder = spaceIndex;
                        Logx.d("onSpaceSelected spaceIndex:%s", spaceIndex);

                        mSearchOptions.notifyOptionsChanged();
                    }
                });
            }
        };

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Opens the two-pane area and business-area picker. A pick clears any subway filter, stores
     * the area filter and reloads page 1.
     */
    private void onSelectArea() {
        FreeDialog dialog = new FreeDialog(getSupportActivity(), R.layout.house_list_dialog_search_option_more) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                ListView listParent = (ListView) findViewByID(R.id.listParent);
                ListView listChildren = (ListView) findViewByID(R.id.listChildren);
                SearchOptionsSubwaySelector selector = new SearchOptionsSubwaySelector(listParent, listChildren);
                selector.setOnSelectedListener(new OnOptionsAreaSelectedListener() {
                    @Override
                    public void onOptionsAreaSelected(AreaEntry area, AreaEntry businessArea) {
                        dismiss();
                        // Clearing the subway positions and station id keeps an older station from
                        // being sent together with the new area and from deciding the map switch.
                        mSearchOptions.mSubwayParentPosition = -1;
                        mSearchOptions.mSubwayChildrenPosition = -1;
                        mSearchOptions.mSubwayStationId = 0;

                        // The children click handler overwrites mAreaParentPosition before calling
                        // this listener, so this test reads the fresh choice. 0 is the leading
                        // unrestricted row, and -1 means nothing was picked.
                        if (mSearchOptions.mAreaParentPosition == 0 || mSearchOptions.mAreaParentPosition == -1) {
                            mSearchOptions.mAreaId = null;
                            mSearchOptions.mBusinessId = null;
                            mSearchOptions.mLatlng = null;
                        } else {
                            mSearchOptions.mSubwayStationId = 0;
                            // Here the selector has passed real entries, because the parent
                            // position is above 0. The business entry also supplies the location
                            // the map switch later uses as its center.
                            mSearchOptions.mAreaId = area.getStrId();
                            mSearchOptions.mBusinessId = businessArea.getStrId();
                            mSearchOptions.mLatlng = businessArea.getLocation();
                        }

                        mSearchOptions.notifyOptionsChanged();
                    }
                });
            }
        };

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Refuses to open the picker when the city has no subway lines. getSubwayLineList substitutes
     * an empty list for null, so the emptiness test decides this case.
     */
    private void onSelectSubway() {

        if (mSearchOptions.getSubwayLineList() == null || mSearchOptions.getSubwayLineList().size() == 0) {
            ToastUtil.showShort("该城市暂无地铁");
            return;
        }

        FreeDialog dialog = new FreeDialog(getSupportActivity(), R.layout.house_list_dialog_search_option_more) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                ListView listParent = (ListView) findViewByID(R.id.listParent);
                ListView listChildren = (ListView) findViewByID(R.id.listChildren);
                SearchOptionsSubwayStationSelector selector = new SearchOptionsSubwayStationSelector(listParent, listChildren);
                selector.setOnSelectedListener(new OnOptionsSubwaySelectedListener() {
                    @Override
                    public void onOptionsSubwaySelected(SubWayEntry subInfo) {
                        dismiss();

                        // The entry's i value becomes mSubwayStationId, which load sends as the
                        // station parameter whenever it is non-zero.
                        mSearchOptions.mSubwayStationId = subInfo.i;
                        // Clearing the area ids and setting mAreaParentPosition to -1 drops the
                        // area filter. The map switch then takes the subway branch, and the area
                        // picker reopens on its unrestricted row.
                        mSearchOptions.mAreaId = "";
                        mSearchOptions.mBusinessId = "";
                        mSearchOptions.mAreaParentPosition = -1;


                        mSearchOptions.notifyOptionsChanged();

                    }
                });

                // When a station was chosen before, scrolls both lists to the stored line and
                // station so the checked rows are in view.
                if(mSearchOptions.mSubwayChildrenPosition != -1) {
                    listParent.setSelection(mSearchOptions.mSubwayParentPosition);
                    listChildren.setSelection(mSearchOptions.mSubwayChildrenPosition);
                }

            }
        };

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();


    }


    /**
     * Support bar whose search field opens SearchActivity instead of taking text input on this
     * screen.
     */
    private class MainSupportBar extends SupportBarFragment {
        private View mSearch;

        public MainSupportBar(SupportFragment target) {
            super(target);
            mSearch = findViewByID(R.id.searchEdit);
            mSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TenantMainVillageListFragment.this.startActivity(new Intent(TenantMainVillageListFragment.this.getSupportActivity(), SearchActivity.class));
                }
            });
        }
    }

    /**
     * Receives the chosen area and business area, or two nulls when the unrestricted row or no
     * real area is chosen.
     */
    private interface OnOptionsAreaSelectedListener {
        void onOptionsAreaSelected(AreaEntry area, AreaEntry businessArea);
    }

    /**
     * Two-pane district picker. The left list holds an unrestricted row followed by the city's
     * areas, and the right list shows the business areas of the checked area. Because of that
     * leading row, left position p maps to mAreaList index p - 1; for example, left row 3 is area
     * index 2.
     */
    private class SearchOptionsSubwaySelector {
        private ListView mListParent;
        private ListView mListChildren;
        private LayoutInflater mInflater;
        private Context mContext;
        private ParentAdapter mParentAdapter;
        private ChildrenAdapter mChildrenAdapter;
        private OnOptionsAreaSelectedListener mListener;

        public SearchOptionsSubwaySelector(ListView listParent, ListView listChildren) {
            mContext = listParent.getContext();
            mInflater = LayoutInflater.from(mContext);
            mListParent = listParent;
            mListChildren = listChildren;
            mParentAdapter = new ParentAdapter();

            // id stays -1 unless an earlier business pick is being restored. In that case it takes
            // the i value of the restored area entry, which is used to fetch that area's business
            // areas.
            int id = -1;
            int childPositionChecked = 0;
            // Restores the earlier choice only when a business id is stored and the area row was a
            // real area; otherwise the left list opens on the unrestricted row.
            if (!EmptyUtil.isEmpty(mSearchOptions.mBusinessId)
                    && mSearchOptions.mAreaParentPosition != -1
                    && mSearchOptions.mAreaParentPosition != 0) {
                childPositionChecked = 0;
                mParentAdapter.setPositionChecked(mSearchOptions.mAreaParentPosition);
                id = mSearchOptions.mAreaList.get(mSearchOptions.mAreaParentPosition - 1).i;
            } else {
                childPositionChecked = 0;
                mParentAdapter.setPositionChecked(0);
            }

            mListParent.setAdapter(mParentAdapter);

            mChildrenAdapter = new ChildrenAdapter(mParentAdapter.getPositionChecked());
            mChildrenAdapter.setPositionChecked(childPositionChecked);
            // With no real area chosen, the right list shows only a single unrestricted row.
            if (mSearchOptions.mAreaParentPosition == -1 || mSearchOptions.mAreaParentPosition == 0) {
                mChildrenAdapter.clear();
                AreaEntry c = new AreaEntry();
                c.i = 0;
                c.n = "不限";
                mChildrenAdapter.add(c);
            }
            mListChildren.setAdapter(mChildrenAdapter);

            //前一次有选中子子项
            if (id != -1) {
                mChildrenAdapter.setPositionChecked(0);
                // getBussinessList never returns null, so the size test decides. An area with no
                // business areas shows a toast and an empty right list, and the constructor
                // returns there.
                if (mSearchOptions.getBussinessList(id) == null || mSearchOptions.getBussinessList(id).size() <= 0) {
                    ToastUtil.showShort("该区域下暂无商圈");
                    mChildrenAdapter.clear();
                    mListChildren.setAdapter(mChildrenAdapter);
                    return;
                } else {
                    mChildrenAdapter.addAll(mSearchOptions.getBussinessList(id));
                }
            }


            // Tapping a left row checks it and rebuilds the right list. It does not notify the
            // listener, which fires only on a right-row tap.
            mListParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    mParentAdapter.setPositionChecked(position);

                    // Row 0 reuses the current right adapter and resets it to the single
                    // unrestricted row.
                    if (position == 0) {
                        mChildrenAdapter.setPositionChecked(0);
                        mChildrenAdapter.clear();
                        AreaEntry c = new AreaEntry();
                        c.i = 0;
                        c.n = "不限";
                        mChildrenAdapter.add(c);
                    } else {
                        // A real area gets a new right adapter with its first row checked, filled
                        // from the business areas of mAreaList entry position - 1.
                        // getBussinessList also caches that list in mBusinessList, which the
                        // right-row handler indexes.
                        mChildrenAdapter = new ChildrenAdapter(position);
                        final int aid = mSearchOptions.mAreaList.get(position - 1).i;
                        mChildrenAdapter.setPositionChecked(0);
                        //该区域下不为空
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

            // A right-row tap is the only commit point: it copies the checked left position into
            // mAreaParentPosition, then reports either nulls or the picked pair.
            mListChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mChildrenAdapter.setPositionChecked(position);
                    mSearchOptions.mAreaParentPosition = mParentAdapter.getPositionChecked();
                    if (mSearchOptions.mAreaList == null || mSearchOptions.mBusinessList == null || mSearchOptions.mAreaParentPosition == -1 || mSearchOptions.mAreaParentPosition == 0) {
                        mListener.onOptionsAreaSelected(null, null);
                    } else {
                        // For example, left row 2 and right row 4 report mAreaList.get(1) and
                        // element 4 of mBusinessList, which is the list cached when left row 2 was
                        // tapped or restored.
                        mListener.onOptionsAreaSelected(mSearchOptions.mAreaList.get(mParentAdapter.getPositionChecked() - 1), mSearchOptions.mBusinessList.get(position));
                    }
                }
            });


        }

        public void setOnSelectedListener(OnOptionsAreaSelectedListener listener) {
            mListener = listener;
        }

        /**
         * Left-list adapter. Its constructor always adds the unrestricted row first and then the
         * city's areas; getAreasByID also refreshes mAreaList, so adapter positions equal list
         * indexes plus one.
         */
        private class ParentAdapter extends ArrayAdapterSupport<AreaEntry> {
            /**
             * -1 means no row is checked; the selector sets a value before the adapter is attached
             * to the list.
             */
            private int mPositionChecked = -1;

            public ParentAdapter() {
                super(mContext, 0);

                AreaEntry e = new AreaEntry();
                e.i = 0;
                e.n = "不限";
                add(e);
                addAll(mSearchOptions.getAreasByID());
            }

            /**
             * Redraws only when the checked row actually changes, so repeated taps on the same row
             * trigger no refresh.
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

            /**
             * Reuses recycled rows through a holder stored under the R.id.text tag key, and swaps
             * in the highlighted background for the checked row. The label is the entry's n value.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_parent_list_item, parent, false);
                    holder = new ViewHolder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (ViewHolder) convertView.getTag(R.id.text);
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

            class ViewHolder {
                View root;
                TextView text;
            }
        }

        /**
         * Right-list adapter that starts empty; the selector fills it with add or addAll after
         * construction. The checked row gets the highlighted background and a visible tick. Other
         * rows keep the tick INVISIBLE, which still reserves its layout space.
         */
        private class ChildrenAdapter extends ArrayAdapterSupport<AreaEntry> {
            private int mPositionChecked = -1;

            public ChildrenAdapter(int parentPosition) {
                super(mContext, 0);
            }

            public void setPositionChecked(int position) {
                if (mPositionChecked != position) {
                    mPositionChecked = position;
                    notifyDataSetChanged();
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder = null;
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

            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }

        }
    }

    /**
     * Two-pane subway picker: the left list holds the city's lines and the right list the stations
     * of the checked line. Unlike the area picker there is no unrestricted row, so positions index
     * the line and station lists directly.
     */
    private class SearchOptionsSubwayStationSelector {
        private ListView mListParent;
        private ListView mListChildren;
        private LayoutInflater mInflater;
        private Context mContext;
        private ParentAdapter mParentAdapter;
        private ChildrenAdapter mChildrenAdapter;
        private OnOptionsSubwaySelectedListener mListener;

        public SearchOptionsSubwayStationSelector(ListView listParent, ListView listChildren) {
            mContext = listParent.getContext();
            mInflater = LayoutInflater.from(mContext);
            mListParent = listParent;
            mListChildren = listChildren;
            mParentAdapter = new ParentAdapter();

            int childPositionChecked = -1;
            // With a station stored, the left list reopens on the stored line and the stored
            // station row is checked. Otherwise the first line is shown, and the stored child
            // position, -1 unless a station was stored, leaves no station checked.
            if(mSearchOptions.mSubwayStationId > 0 && mSearchOptions.mSubwayChildrenPosition >=0) {
                mParentAdapter.setPositionChecked(mSearchOptions.mSubwayParentPosition);
                childPositionChecked = mSearchOptions.mSubwayChildrenPosition;
            } else {
                childPositionChecked = mSearchOptions.mSubwayChildrenPosition;
                mParentAdapter.setPositionChecked(0);
            }

            mListParent.setAdapter(mParentAdapter);

            // The right adapter loads its stations by converting the checked left position into a
            // line id through getSubwayLineId.
            mChildrenAdapter = new ChildrenAdapter(mParentAdapter.getPositionChecked());
            mChildrenAdapter.setPositionChecked(childPositionChecked);
            mListChildren.setAdapter(mChildrenAdapter);


            mListParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    mParentAdapter.setPositionChecked(position);

                    // Tapping a line rebuilds the station list for that line with nothing checked.
                    // As in the area picker, only a station tap reports a choice.
                    mChildrenAdapter = new ChildrenAdapter(position);
                    mChildrenAdapter.setPositionChecked(-1);
                    mListChildren.setAdapter(mChildrenAdapter);
                }
            });

            // Records the line and station positions in SearchOptions before calling the listener,
            // so the next opening and the map switch can restore them.
            mListChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mChildrenAdapter.setPositionChecked(position);
                    mSearchOptions.mSubwayParentPosition = mParentAdapter.getPositionChecked();
                    mSearchOptions.mSubwayChildrenPosition = position;
                    mListener.onOptionsSubwaySelected(mSearchOptions.mSubwayStationList.get(position));
                }
            });


        }

        public void setOnSelectedListener(OnOptionsSubwaySelectedListener listener) {
            mListener = listener;
        }

        /**
         * Left adapter over getSubwayLineList, which also refreshes the cached mSubwayLineList on
         * each construction.
         */
        private class ParentAdapter extends ArrayAdapterSupport<SubWayEntry> {
            private int mPositionChecked = -1;

            public ParentAdapter() {
                super(mContext, 0);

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
                Holder holder = null;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_parent_list_item, parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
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

            class Holder {
                View root;
                TextView text;
            }
        }

        /**
         * Station adapter. Building it calls getSubwayStationList, which replaces the cached
         * mSubwayStationList with this line's stations.
         */
        private class ChildrenAdapter extends ArrayAdapterSupport<SubWayEntry> {
            private int mPositionChecked = -1;

            public ChildrenAdapter(int parentPosition) {
                super(mContext, 0);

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
                Holder holder = null;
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

            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }
        }
    }


    private interface OnOptionsSubwaySelectedListener {
        void onOptionsSubwaySelected(SubWayEntry subway);
    }

    private interface OnOptionsSpaceSelectedListener {
        void onOptionsSpaceSelected(int spaceIndex);
    }

    /**
     * Single-list sort picker; the tapped row position is reported unchanged and becomes mOrder.
     */
    private class SearchOptionsSpaceSelector {
        private ListView mList;
        private LayoutInflater mInflater;
        private Context mContext;
        private SpaceAdapter mSpaceAdapter;
        private OnOptionsSpaceSelectedListener mListener;

        public SearchOptionsSpaceSelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);


            mSpaceAdapter = new SpaceAdapter(mSearchOptions.mOrder);
            // Row order must match mOrder's codes 0 to 4, which getOrderPrice and getOrderHouseNum
            // translate into request parameters.
            mSpaceAdapter.addAll(new String[]{"不限", "按出租房源从多到少", "按出租房源从少到多", "按租赁均价从高到低", "按租赁均价从低到高"});

            mList.setAdapter(mSpaceAdapter);

            // Row 0 is already at the top, so only later rows need a scroll; values outside the
            // row count are ignored.
            int selection = mSearchOptions.mOrder;
            if (selection > 0 && selection < mSpaceAdapter.getCount()) {
                mList.setSelection(selection);
            }

            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mListener.onOptionsSpaceSelected(position);
                }
            });
        }


        public void setOnOptionsSpaceSelectedListener(OnOptionsSpaceSelectedListener listener) {
            mListener = listener;
        }

        /**
         * Highlights the row fixed at construction, the mOrder value when the dialog opened. Each
         * dialog builds a new adapter, so the highlight matches the current option.
         */
        private class SpaceAdapter extends ArrayAdapterSupport<String> {
            private final int mPositionSelected;

            public SpaceAdapter(int positionSelected) {
                super(mContext, 0);
                mPositionSelected = positionSelected;

            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder = null;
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
                boolean isCheckedPosition = mPositionSelected == position;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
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
    }


    private interface OnOptionsPropertyTypeSelectedListener {
        void onOptionsPropertyTypeSelected(int spaceIndex);
    }

    /**
     * Single-list property-type picker with the same flow as the sort picker.
     */
    private class SearchOptionsPropertyTypeSelector {
        private ListView mList;
        private LayoutInflater mInflater;
        private Context mContext;
        private PropertyTypeAdapter mPropertyTypeAdapter;
        private OnOptionsPropertyTypeSelectedListener mListener;

        public SearchOptionsPropertyTypeSelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);


            mPropertyTypeAdapter = new PropertyTypeAdapter(mSearchOptions.mPropertyType);
            // Row positions 0, 1 and 2 must stay in the order of the cases in getPropertyType,
            // which turns the stored index back into these strings for the request.
            mPropertyTypeAdapter.addAll(new String[]{"住宅", "公寓", "别墅"});

            mList.setAdapter(mPropertyTypeAdapter);

            int selection = mSearchOptions.mPropertyType;
            if (selection > 0 && selection < mPropertyTypeAdapter.getCount()) {
                mList.setSelection(selection);
            }

            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mListener.onOptionsPropertyTypeSelected(position);
                }
            });
        }


        public void setOnOptionsPropertyTypeSelectedListener(OnOptionsPropertyTypeSelectedListener listener) {
            mListener = listener;
        }

        /**
         * Highlights the row passed in at construction, the mPropertyType value when the dialog
         * opened.
         */
        private class PropertyTypeAdapter extends ArrayAdapterSupport<String> {
            private final int mPositionSelected;

            public PropertyTypeAdapter(int positionSelected) {
                super(mContext, 0);
                mPositionSelected = positionSelected;

            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder = null;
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
                boolean isCheckedPosition = mPositionSelected == position;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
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
    }



    /**
     * One-shot request for a single page of villages. It relays the socket API's loading, progress
     * and end callbacks to a listener, together with the page size and number the request was made
     * with. The fragment and the listener are held only through weak references, so the loader
     * itself does not keep them reachable.
     */
    private static class VillageListLoader
            extends ApiRequestSocketUiCallback.UiCallback<SearchAutoComplete> implements Available {

        /**
         * Shared by all loaders. Each constructor overwrites it with its own tag, so only the most
         * recently created loader still matches.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<TenantMainVillageListFragment> mActivityRef;
        private MainData mData = (MainData) MainData.getInstance();
        /**
         * Set by load so that each loader runs a single request.
         */
        private boolean mHasExecute;
        /**
         * -1 until load stores the request's page size and number, which every callback passes
         * back to the listener.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;


        public VillageListLoader(OnHouseListLoadListener listener, TenantMainVillageListFragment activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        /**
         * True only while this is the newest loader, the fragment is still reachable and reports
         * itself available, and the listener is still reachable.
         */
        @Override
        public boolean isAvailable() {
            TenantMainVillageListFragment activity = mActivityRef.get();
            return mLoadTag == mLoadTagPrivate && activity != null && activity.isAvailable() && mListenerRef.get() != null;
        }

        public interface OnHouseListLoadListener {

            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<SearchAutoComplete> result, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<SearchAutoComplete> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<SearchAutoComplete> result, Exception exception, SocketApiResponse.SARespFrom from);

        }


        /**
         * Sends the request. A second call on the same loader throws IllegalAccessError, so
         * SearchOptions creates a new loader for each page.
         */
        public void load(int pageSize, int pageNo, String cityId, SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

            SearchAutoCompleteApi api = new SearchAutoCompleteApi(this);
            // The city is sent by name, looked up from the open-city data for the selected city.
            api.setCityName(mData.getOpenCityData().getCity(mData.getCitySelected()).name);
            // The start parameter receives the page number itself, for example 2 for the second
            // page, not a row offset.
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.setAreaId(options.mAreaId);
            api.setBusinessId(options.mBusinessId);
            // These getters throw IllegalArgumentException for unsupported indexes, which would
            // abort the request before execute is reached.
            api.setPropertyType(options.getPropertyType());
            api.setOrderPrice(options.getOrderPrice());
            api.setOrderHouseNum(options.getOrderHouseNum());
            // A station id of 0 means no subway filter, so the station parameter is left unset.
            if(options.mSubwayStationId != 0) {
                api.setStationId(options.mSubwayStationId + "");
            }
            api.execute(this);
        }

        /**
         * The three overrides forward the result with the stored page size and number; once the
         * listener has been collected, the callback is dropped.
         */
        @Override
        protected void onShowLoading(ApiResponse<SearchAutoComplete> result, Exception exception, SocketApiResponse.SARespFrom from) {

            OnHouseListLoadListener houseListLoadListener = mListenerRef.get();
            if (houseListLoadListener != null) {
                houseListLoadListener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SearchAutoComplete> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener houseListLoadListener = mListenerRef.get();
            if (houseListLoadListener != null) {
                houseListLoadListener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SearchAutoComplete> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener houseListLoadListener = mListenerRef.get();
            if (houseListLoadListener != null) {
                houseListLoadListener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }


    }


    /**
     * Owns the result list, its pull-to-refresh and load-more behaviour, and the sliding tip under
     * the support bar that reports loading state. Load events arrive from SearchOptions, and
     * refresh and load-more requests go back to it.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener,
            AdapterView.OnItemClickListener {

        private TextView mSupportBarRefreshTip;
        private FrameLayout mListContent;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private ListContentAdapter mAdapter;

        public ListContent() {


            // Starts hidden. ensureRefreshTipShowing makes it visible and slides it in, and the
            // hide animation sets it back to GONE when it ends.
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(getSupportActivity(), R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            mAnimRefreshHide = AnimationUtils.loadAnimation(getSupportActivity(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });


            mListContent = (FrameLayout) TenantMainVillageListFragment.this.findViewByID(R.id.listContent);

            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            mSwipeAdapter = new SwipeAdapter<>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            // The ListView gets the row adapter directly, while mSwipeAdapter wraps the same
            // adapter and carries the has-more flag and the load-more listener.
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }


        /**
         * Chooses the tip text from the page number: page 1 is a fresh load, and higher pages are
         * load-more.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<SearchAutoComplete> result,
                                 Exception exception, SocketApiResponse.SARespFrom from) {
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多房源...");
            } else {
                mSupportBarRefreshTip.setText("正在加载房源...");
            }
            ensureRefreshTipShowing();
        }


        /**
         * Merges two progress phases into one percentage: the request phase fills 0 to 50 and the
         * response phase fills 50 to 100. For example, a response at 40% shows 50 + 20 = 70%, and
         * a request at 40% shows 20%.
         */
        public void onApiProgress(int pageSize, int pageNo, ApiResponse<SearchAutoComplete> result,
                                  ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;

            int progress = pi.getProgressPercentInt();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress /= 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = 50 + progress / 2;
            } else {
                // Any other progress source throws, so a new source must be mapped here before it
                // can be reported.
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }

            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多房源..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载房源..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * Handles a finished request. For page 1 it first updates the loading layout; then, for
         * the current page only, it updates the tip, the refresh spinners, the total and the rows.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<SearchAutoComplete> result,
                             Exception exception, SocketApiResponse.SARespFrom from) {
            // A page-1 failure shows the failed state only when the list is empty, so rows from an
            // earlier load stay on screen when a refresh fails.
            if (pageNo == 1) {
                if (exception == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    if (mAdapter.isEmpty()) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            }
            // Responses for any page other than the one SearchOptions now expects are ignored, so
            // an older request that finishes late cannot overwrite rows or page counts. The size
            // check matches SearchOptions' fixed page size of 10.
            if (pageSize == 10 && mSearchOptions.mPageNo == pageNo) {
                mSupportBarRefreshTip.setText("加载结束");
                mRefreshLayout.setRefreshing(false);
                mSwipeAdapter.setMoreLoading(false);
                ensureRefreshTipHiding();
                SearchAutoComplete page = null;
                // A missing response or entity leaves page null and takes the failure branch
                // below.
                if (result != null && result.getEntity() != null) {
                    page = result.getEntity().result;
                }

                try {
                    // Integer.parseInt throws on a non-numeric total; the catch below turns that
                    // into the same failure toast.
                    if (page != null) {
                        // 总页数
                        mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);

                        // Page 1 replaces the rows and later pages append to them.
                        if (pageNo <= 1) {
                            mAdapter.clear();
                        }

                        List<SearchAutoCompleteInfo> list = page.list;
                        int size = 0;
                        // A null list counts as empty.
                        if (list != null) {
                            size = list.size();
                        }

                        // An empty page keeps the existing rows and shows one of two toasts,
                        // depending on whether it was a load-more or a fresh search.
                        if (size > 0) {
                            mAdapter.addAll(list);
                        } else {
                            if (pageNo > 1) {
                                Toast.makeText(getSupportActivity(), "没有找到更多房源", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getSupportActivity(), "该条件下没找到房源，换个条件试试吧", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // A failed later page rolls mPageNo back, so the next load-more requests
                        // the same page again. For example, a failure on page 3 leaves mPageNo at
                        // 2, and the next loadNextPage asks for page 3 again.
                        if (pageNo > 1) {
                            mSearchOptions.mPageNo = pageNo - 1;
                        }
                        Toast.makeText(getSupportActivity(), "房源加载失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getSupportActivity(), "房源加载失败", Toast.LENGTH_LONG).show();
                }
            }
        }


        /**
         * Called by the swipe adapter for a load-more; SearchOptions decides whether another page
         * exists.
         */
        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        /**
         * Shows the tip only when the application flag mIsShowRefreshTip allows it, and only if
         * the tip is not already visible or sliding in, so repeated progress events do not restart
         * the animation.
         */
        private void ensureRefreshTipShowing() {


            MainApplication main = (MainApplication) getActivity().getApplication();

            if(main.mIsShowRefreshTip &&
                    mSupportBarRefreshTip.getVisibility() != View.VISIBLE &&  // 还没显示
                    mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow  // 没有显示动画
                    ) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }

        }

        /**
         * Starts the slide-out only when the tip is visible and not already sliding out; the
         * listener on mAnimRefreshHide hides it when the slide-out ends.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE &&  // 已经显示出来了
                    mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide  // 没有隐藏动画
                    ) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        /**
         * Pull-to-refresh and the loading layout's retry both reach this method and reload page 1
         * with the current filters.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        /**
         * Called while the list is being pulled; the tip shows a pull-to-refresh hint until the
         * drag either triggers onRefresh or is cancelled.
         */
        @Override
        public void onDrag(float diff, float max) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * Opens the village detail screen with the row's village id and the current property-type
         * index as a string, for example "1".
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SearchAutoCompleteInfo item = (SearchAutoCompleteInfo)parent.getAdapter().getItem(position);
            Intent intent = new Intent(getSupportActivity(), VillageDetailActivity.class);
            intent.putExtra("vallage_id", item.villageId);
            intent.putExtra("extra_house_map_search_housetype", ""+mSearchOptions.mPropertyType);
            startActivity(intent);

        }


        private class ListContentAdapter extends ArrayAdapterSupport<SearchAutoCompleteInfo> {
            public ListContentAdapter() {
                super(getSupportActivity(), 0);

            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Passes every row request to the swipe adapter before binding the row.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);

                final SearchAutoCompleteInfo item = getItem(position);
                Holder holder = null;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.vallage_list_activity_item, parent, false);
                    holder = new Holder();

                    holder.image = (ImageView) findViewByID(convertView, R.id.image);
                    holder.title = (TextView) findViewByID(convertView, R.id.title);
                    holder.price = (TextView) findViewByID(convertView, R.id.price);
                    holder.tip1 = (TextView) findViewByID(convertView, R.id.tip1);
                    holder.tip2 = (TextView) findViewByID(convertView, R.id.tip2);
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }

                holder.title.setText(TextViewUtil.toDBC(item.villageName));

                try {
                    // The average price is shown rounded to whole units by %.0f, so "2350.6"
                    // becomes 2351. Any parse failure, including a missing value, leaves the price
                    // blank.
                    float f = java.lang.Float.valueOf(item.avgPrice);
                    String s = String.format("%.0f", f);
                    holder.price.setText(s+"元/月");
                } catch (Exception e) {
                    holder.price.setText("");
                }

                // An empty address becomes a single space, and an empty count drops the number
                // from the label.
                if (!EmptyUtil.isEmpty(item.address)) {
                    holder.tip1.setText(item.address);
                } else {
                    holder.tip1.setText(" ");
                }
                if (!EmptyUtil.isEmpty(item.num)) {
                    holder.tip2.setText("在租房源：" + item.num + "套");
                } else {
                    holder.tip2.setText("在租房源：" );
                }

                ImageLoader.display(item.img, holder.image);

                return convertView;
            }

            class Holder {
                ImageView image;

                TextView title;
                TextView price;
                TextView tip1;
                TextView tip2;
            }
        }
    }

    /**
     * Single holder of the filter choices, the cached area, business and subway lists, and the
     * paging state. It also acts as the loader listener and forwards every load event to
     * ListContent. Changing a filter calls notifyOptionsChanged, which restarts paging from page
     * 1.
     */
    private class SearchOptions implements VillageListLoader.OnHouseListLoadListener {
        /**
         * Row positions last chosen in the subway picker; -1 means no station is chosen.
         */
        private int mSubwayParentPosition = -1;
        private int mSubwayChildrenPosition = -1;
        /**
         * Left-row position last committed in the area picker; 0 is the unrestricted row, and -1
         * means none or cleared by a subway pick.
         */
        private int mAreaParentPosition = -1;

        private MainData mData = (MainData) MainData.getInstance();


        private int mOrder = 1; //0:不限,1:按出租房源从多到少,2:按出租房源从少到多,3:按租赁均价从高到低,4:按租赁均价从低到高
        /**
         * Defaults to 0, the first property-type row.
         */
        private int mPropertyType;
        private AreaData mAreaData;
        private BussinessData mBussinessData;
        private SubWayData mSubWayData;
        /**
         * Area and business ids sent with the request; null or an empty string when no area filter
         * is set.
         */
        private String mAreaId;
        private String mBusinessId;
        /**
         * 0 means no station filter, and load then omits the station parameter.
         */
        private int mSubwayStationId;
        private List<AreaEntry> mAreaList;
        private List<SubWayEntry> mSubwayStationList;
        private List<SubWayEntry> mSubwayLineList;
        private List<AreaEntry> mBusinessList;
        /**
         * Location of the chosen business area, passed to the map screen as its center.
         */
        private LatLng mLatlng;

        /**
         * -1 until the first total is known; loadNextPage refuses while it is not positive.
         */
        private int mPageCount = -1;
        /**
         * Fixed at 10; onApiEnd ignores responses whose size differs.
         */
        private final int mPageSize = 10;
        private int mPageNo = 1;


        public SearchOptions(SupportActivity activity) {
            mAreaData = new AreaData(activity);
            mBussinessData = new BussinessData(activity);
            mSubWayData = new SubWayData(activity);
        }

        /**
         * Reloads the selected city's areas on every call and caches them in mAreaList,
         * substituting an empty list for null so callers never receive null.
         */
        private List<AreaEntry> getAreasByID() {
            mAreaList = mAreaData.getAreasByCid(mData.getCitySelectedId());
            if (mAreaList != null) {
                return mAreaList;
            } else {
                return mAreaList = new ArrayList<AreaEntry>();
            }

        }

        /**
         * Reloads the business areas for the given value on every call, caches them in
         * mBusinessList and substitutes an empty list for null.
         */
        private List<AreaEntry> getBussinessList(int aId) {
            mBusinessList = mBussinessData.getBusByAid(aId);
            if (mBusinessList != null) {
                return mBusinessList;
            } else {
                return mBusinessList = new ArrayList<AreaEntry>();
            }
        }

        /**
         * Reloads the selected city's lines on every call, caches them in mSubwayLineList and
         * substitutes an empty list for null.
         */
        private List<SubWayEntry> getSubwayLineList() {
            mSubwayLineList = mSubWayData.getLines(mData.getCitySelectedId());
            if (mSubwayLineList != null) {
                return mSubwayLineList;
            } else {
                return mSubwayLineList = new ArrayList<SubWayEntry>();
            }
        }


        /**
         * Converts a left-row position into the line entry's i value as text, or null outside the
         * list; for example, position 0 in a three-line city gives the first line's value.
         */
        private String getSubwayLineId(int position) {
            if (position < 0 || position >= getSubwayLineList().size()) {
                return null;
            }
            return getSubwayLineList().get(position).i+"";
        }

        /**
         * Caches the result in mSubwayStationList. The station click reads that field, so it
         * reflects the line whose adapter was built last. It never returns null.
         */
        private List<SubWayEntry> getSubwayStationList(String subWayId) {
            mSubwayStationList = mSubWayData.getSubWays(subWayId);

            if (mSubwayStationList != null) {
                return mSubwayStationList;
            } else {
                return mSubwayStationList = new ArrayList<SubWayEntry>();
            }
        }


        /**
         * Computes the page count by rounding up and updates the has-more flag. For example, a
         * total of 23 with page size 10 gives 23 % 10 = 3, so 2 + 1 = 3 pages; after page 1, 3 > 1
         * means more pages. Throws when the page number or size no longer matches the current
         * state.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize +
                        ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }

            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            boolean hasMore = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMore);
        }

        /**
         * Resets the page count so load-more stays blocked until a new total arrives, then
         * requests page 1. The full-screen loading state is shown only while the list is empty, so
         * a refresh keeps existing rows visible.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);

            if(mListContent.mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        private synchronized void loadPage(int pageNo) {
            // mPageNo is set before the request so onApiEnd can match the response against it.
            mPageNo = pageNo;
            loadData();
        }

        /**
         * Requests the next page only when a total is known and pages remain; for example, with 3
         * pages and mPageNo 3, it shows a toast that everything is loaded.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s",
                        mPageCount, mPageNo, mPageSize);
                Toast.makeText(getSupportActivity(), "已加载完所有房源", Toast.LENGTH_SHORT).show();
            }
        }


        /**
         * Creates a new loader for each request, since a loader runs only once; creating it also
         * marks every older loader unavailable.
         */
        private synchronized void loadData() {
            VillageListLoader loader = new VillageListLoader(this, TenantMainVillageListFragment.this);
            loader.load(mPageSize, mPageNo, mData.getCitySelectedId(), this);
        }

        /**
         * Maps the stored index to the request's property-type string; any index other than 0 to 2
         * throws.
         */
        public String getPropertyType() {
            String propertyType = null;
            switch (mPropertyType) {
                case 0: {
                    propertyType = "住宅";
                    break;
                }
                case 1: {
                    propertyType = "公寓";
                    break;
                }
                case 2: {
                    propertyType = "别墅";
                    break;
                }
                default: {
                    throw new IllegalArgumentException("unsupport query price money index " + mPropertyType);
                }
            }
            return propertyType;
        }

        /**
         * Only codes 3 and 4 sort by price; with the default code 1 this returns an empty string
         * while getOrderHouseNum returns "desc".
         */
        public String getOrderPrice() {
            String orderPrice = null;
            switch (mOrder) {
                case 0: {
                    orderPrice = "";
                    //不限
                    break;
                }
                case 1: {
                    orderPrice = "";
                    //按出租房源从多到少
                    break;
                }
                case 2: {
                    orderPrice = "";
                    break;
                }
                case 3: {
                    orderPrice = "desc";
                    break;
                }
                case 4: {
                    orderPrice = "asc";//asc
                    break;
                }
                default: {
                    throw new IllegalArgumentException("unsupport query price money index " + mOrder);
                }
            }
            return orderPrice;
        }

        /**
         * Only codes 1 and 2 sort by listing count, so each code sets at most one of the two sort
         * parameters.
         */
        public String getOrderHouseNum() {
            String orderHouseNum = null;
            switch (mOrder) {
                case 0: {
                    orderHouseNum = "";
                    break;
                }
                case 1: {
                    orderHouseNum = "desc";//desc
                    break;
                }
                case 2: {
                    orderHouseNum = "asc";//asc
                    break;
                }
                case 3: {
                    orderHouseNum = "";
                    break;
                }
                case 4: {
                    orderHouseNum = "";
                    break;
                }
                default: {
                    throw new IllegalArgumentException("unsupport query price money index " + mOrder);
                }
            }
            return orderHouseNum;
        }


        /**
         * Every filter change restarts paging from page 1.
         */
        private void notifyOptionsChanged() {
            loadFirstPage();
        }

        /**
         * The three listener methods log, print any exception and forward the result unchanged to
         * ListContent.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<SearchAutoComplete> result,
                                               Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading( pageSize, pageNo, result, exception, from);
        }


        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<SearchAutoComplete> result,
                                                ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize,
                    pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<SearchAutoComplete> result,
                                           Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }

            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }
}
