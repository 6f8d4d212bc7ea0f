/*
 * Connects a caller-supplied WheelView to a list of strings, or to an array copied into a new
 * list, showing five rows with the current row larger and in the light text colour. init installs
 * the adapter and adds a change listener that records the new index and forces every row to
 * rebind; it then moves the wheel to the starting index. The list constructor without an index
 * starts at 3.
 */
package com.quavozo.app.widget.wheel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.widget.wheel.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class SimpleWheelView {
    private Context mContext;
    private WheelView mWheelView;
    private List<String> mDataList;
    private WheelViewDataAdapter mAdapter;
    /**
     * Each constructor assigns this before init. Afterwards the change listener keeps it equal to
     * the wheel's latest index.
     */
    private int mCurrentItem=2;

    public SimpleWheelView(Context context, List<String> dataList, WheelView wheelView, int currentItem){
        mContext=context;
        mDataList=dataList;
        mWheelView=wheelView;
        mCurrentItem=currentItem;
        init();
    }

    public SimpleWheelView(Context context, String[] arr, WheelView wheelView, int currentItem){
        mContext=context;
        mDataList=addDataList(arr);
        mWheelView=wheelView;
        mCurrentItem=currentItem;
        init();
    }

    public SimpleWheelView(Context context, List<String> dataList, WheelView wheelView){
        this(context,dataList,wheelView,3);
    }

    private void init(){
        mWheelView.setVisibleItems(5);
        // The adapter reads the list and the wheel when rows are bound, so both must be set before
        // this line, as each constructor ensures.
        mAdapter=new WheelViewDataAdapter(mContext,mDataList,mWheelView);
        mWheelView.setViewAdapter(mAdapter);
        mWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wv, int oldIndex, int newIndex) {
                // Rebinding after each change is what moves the size and colour highlight, since
                // getItem checks the current item only when a row is bound.
                mCurrentItem=newIndex;
                mAdapter.forceUpdate();
            }
        });
        mWheelView.setCurrentItem(mCurrentItem);
    }

    class WheelViewDataAdapter extends AbstractWheelTextAdapter{
        private List<String> mDataList;
        private WheelView mWheelView;

        protected WheelViewDataAdapter(Context context, List<String> list, WheelView wheelView) {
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
            // Example: at current item 3, row 3 is drawn at size 18 in color_light_text, while
            // rows 2 and 4 are sized 12.
            if(currentItem==index){
                textView.setTextSize(18);
                textView.setTextColor(textView.getResources().getColor(R.color.color_light_text));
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

        public void forceUpdate(){
            this.notifyDataInvalidatedEvent();
        }
    }

    /**
     * Copies the array element by element into a new ArrayList, so later changes to the array do
     * not reach the wheel; a null array throws.
     */
    public List<String> addDataList(String[] arr) {
        List<String> list = new ArrayList<>();
        for (int i=0;i<arr.length;i++){
            list.add(arr[i]);
        }
        return list;
    }
}
