/*
 * Connects a caller-supplied WheelView to a list of strings, showing five rows and drawing the
 * centred row larger than the rest. The constructor runs init, which installs an adapter and three
 * wheel listeners and then sets the starting index (3 by default). The listeners report the
 * current index and string to up to two optional callbacks when the wheel is attached to a window
 * and whenever scrolling finishes. On every index change they also force a rebind, so the size
 * highlight follows the selection. noteChangeData swaps in a new list and goes back to the first
 * item.
 */
package com.quavozo.app.widget.wheel;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.widget.wheel.adapter.AbstractWheelTextAdapter;

import java.util.List;

public class SimpleDnameWheelView {
    private Context mContext;
    private WheelView mWheelView;
    private List<String> mDataList;
    private WheelViewDataAdapter mAdapter;
    private OnScrollerWheelViewListener mOnScrollerWheelViewListener;
    private OnSimpleScrollerWheelViewListener mOnSimpleScrollerWheelViewListener;

    public SimpleDnameWheelView(Context context, List<String> dataList, WheelView wheelView){
        this(context,dataList,wheelView,3);
    }

    public SimpleDnameWheelView(Context context, List<String> dataList, WheelView wheelView, int currentName){
        mContext=context;
        mDataList=dataList;
        mWheelView=wheelView;
        init(currentName);
    }

    /**
     * addOnAttachStateChangeListener was added in API level 12, which this annotation declares.
     */
    @TargetApi(12)
    private void init(int currentName){
        mWheelView.setVisibleItems(5);
        mAdapter=new WheelViewDataAdapter(mContext,mDataList,mWheelView);
        mWheelView.setViewAdapter(mAdapter);

        mWheelView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener(){
            @Override
            public void onViewAttachedToWindow(View v) {
                // Listeners are read when the event fires, so a setter called after construction
                // but before the wheel is attached still gets this first report.
                if(mOnScrollerWheelViewListener!=null){
                    int currentItem=mWheelView.getCurrentItem();
                    // The bounds check skips the callback when the list is null or the index falls
                    // outside it, for example a default start of 3 with only two names.
                    if(mDataList!=null && currentItem>=0 && currentItem<mDataList.size()) {
                        mOnScrollerWheelViewListener.OnScrolled(mDataList.get(currentItem));
                    }
                }
                if(mOnSimpleScrollerWheelViewListener!=null){
                    int currentItem=mWheelView.getCurrentItem();
                    if(mDataList!=null && currentItem>=0 && currentItem<mDataList.size()) {
                        mOnSimpleScrollerWheelViewListener.OnScrolled(currentItem, mDataList.get(currentItem));
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        mWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wv, int oldIndex, int newIndex) {
                // A full rebind is needed because getItem picks each row's text size from the
                // current item; without it, the previous row would stay large.
                mAdapter.forceUpdate();
            }
        });
        mWheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // If both callbacks are set, both fire: the string-only one first, then the
                // index-and-string one.
                if(mOnScrollerWheelViewListener!=null){
                    int currentItem=wheel.getCurrentItem();
                    if(mDataList!=null && currentItem>=0 && currentItem<mDataList.size()) {
                        mOnScrollerWheelViewListener.OnScrolled(mDataList.get(currentItem));
                    }
                }
                if(mOnSimpleScrollerWheelViewListener!=null){
                    int currentItem=wheel.getCurrentItem();
                    if(mDataList!=null && currentItem>=0 && currentItem<mDataList.size()) {
                        mOnSimpleScrollerWheelViewListener.OnScrolled(currentItem, mDataList.get(currentItem));
                    }
                }
            }
        });
        mWheelView.setCurrentItem(currentName);
    }

    public void noteChangeData( List<String> datas){
        mDataList=datas;
        // the adapter keeps its own reference to the list
        mAdapter.mDataList=datas;
        mAdapter.forceUpdate();
        // Going back to index 0 means an old index past the end of a shorter new list is not kept.
        mWheelView.setCurrentItem(0);
    }

    public void setOnScrollerWheelViewListener(OnScrollerWheelViewListener listener){
        mOnScrollerWheelViewListener =listener;
    }

    public void setOnSimpleScrollerWheelViewListener(OnSimpleScrollerWheelViewListener onSimpleScrollerWheelViewListener) {
        this.mOnSimpleScrollerWheelViewListener = onSimpleScrollerWheelViewListener;
    }

    public interface OnScrollerWheelViewListener{
        public void  OnScrolled(String name);
    }

    public interface OnSimpleScrollerWheelViewListener{
        public void  OnScrolled(int currentItem,String name);
    }

    /**
     * Row adapter: the superclass inflates or reuses wheel_view_item, and getItem then sets the
     * text on R.id.itemText itself.
     */
    class WheelViewDataAdapter extends AbstractWheelTextAdapter {
        private List<String> mDataList;
        private WheelView mWheelView;

        protected WheelViewDataAdapter(Context context,List<String> list,WheelView wheelView) {
            super(context, R.layout.wheel_view_item, 0);
            mDataList=list;
            mWheelView=wheelView;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView textView = (TextView) view.findViewById(R.id.itemText);
            textView.setText(mDataList.get(index));
            int currentItem=mWheelView.getCurrentItem();
            // Example: with current item 2, row 2 gets size 18 and rows 1 and 3 get 12. The
            // comparison happens only when a row is bound, hence forceUpdate after each change.
            if(currentItem==index){
                textView.setTextSize(18);
            }else {
                textView.setTextSize(12);
            }
            return view;
        }

        @Override
        public int getItemsCount() {
            return mDataList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return mDataList.get(index);
        }

        /**
         * Exposes the superclass invalidation event so the enclosing class can trigger a rebind of
         * every row.
         */
        public void forceUpdate(){
            notifyDataInvalidatedEvent();
        }
    }
}
