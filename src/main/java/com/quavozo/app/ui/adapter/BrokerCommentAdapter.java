/*
 * Renders SpecialCommentInfo comments as list rows, with the items held by the ArrayAdapterSupport
 * base rather than a local list. Each row shows a fixed avatar and an anonymous name, the creation
 * date formatted as year-month-day, the comment text and a star score.
 */
package com.quavozo.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.SpecialCommentInfo;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.widget.SimpleRatingBar;

import support.vx.app.SupportActivity;
import support.vx.widget.ArrayAdapterSupport;

public class BrokerCommentAdapter extends ArrayAdapterSupport<SpecialCommentInfo> {
    private SupportActivity mActivity;

    /**
     * The SupportActivity serves both as the base adapter's context and as the source of the
     * inflater for rows.
     */
    public BrokerCommentAdapter(SupportActivity activity) {
        super(activity, 0);
        mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpecialCommentInfo item = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.broker_comment_list_item, parent, false);
            viewHolder = new ViewHolder();
            // findViewByID is inherited from ArrayAdapterSupport and is assigned to the typed
            // fields without a cast.
            viewHolder.headImage = findViewByID(convertView, R.id.headImage);
            viewHolder.userName = findViewByID(convertView, R.id.userName);
            viewHolder.rating_bar = findViewByID(convertView, R.id.rating_bar);
            viewHolder.time = findViewByID(convertView, R.id.time);
            viewHolder.comment = findViewByID(convertView, R.id.comment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The avatar and user name are set to the same defaults on every bind, whatever the item
        // holds, so a recycled row never keeps an earlier identity.
        viewHolder.headImage.setImageResource(R.drawable.user_logo);
        viewHolder.userName.setText("匿名用户");
        viewHolder.time.setText(DateUtil.strFormatTimeStrYyyyMmDd(item.createTime));
        viewHolder.comment.setText(item.comment);
        // The item's score goes straight to the rating bar as the number of stars.
        viewHolder.rating_bar.setRating(item.score);
        return convertView;
    }

    private class ViewHolder {
        public ImageView headImage;
        public TextView userName;
        public SimpleRatingBar rating_bar;
        public TextView time;
        public TextView comment;
    }
}
