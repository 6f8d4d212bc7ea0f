/*
 * Shows BrokerDetail entries as rows with name, photo, service areas, years of work and three
 * counts. The adapter keeps its own list, which getItem and getCount read and setLandDetail
 * replaces before notifying the list. getView binds each row through a cached ViewHolder, builds
 * the counts as HTML-coloured text, and hands the photo to ImageLoader with a HeadViewDisplayer
 * built from the stored context.
 */
package com.quavozo.app.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.BrokerDetail;
import com.quavozo.app.util.sapi.HeadViewDisplayer;

import java.util.List;

import support.vx.imageloader.ImageLoader;
import support.vx.util.BitmapUtil;
import support.vx.util.EmptyUtil;

public class BrokersAdapter extends ArrayAdapter<BrokerDetail> {
    private List<BrokerDetail> alllist;
    private LayoutInflater layoutInflater;

    public BrokersAdapter(Context context, List<BrokerDetail> list) {
        super(context, 0);
        // mContext is declared further down the class but assigned here, before any getView call
        // uses it for the image displayer.
        mContext = context;
        alllist = list;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the list reference and notifies observers, so the next layout pass reads the new
     * entries.
     */
    public void setLandDetail(List<BrokerDetail> alllist) {
        this.alllist = alllist;
        this.notifyDataSetChanged();
    }

    @Override
    public BrokerDetail getItem(int position) {
        return alllist.get(position);
    }

    @Override
    public int getCount() {
        return alllist.size();
    }

    private Context mContext;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final BrokerDetail item = getItem(position);
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_broker_introduction, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.userName);
            viewHolder.address = (TextView) convertView.findViewById(R.id.tvAddress);
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.headImage);
            viewHolder.comment_text = (TextView) convertView.findViewById(R.id.comment_text);
            viewHolder.deal_text = (TextView) convertView.findViewById(R.id.deal_text);
            viewHolder.employ_text = (TextView) convertView.findViewById(R.id.employ_text);
            viewHolder.tvAre = (TextView) convertView.findViewById(R.id.tvAre);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each count is wrapped in a font tag so the number renders in orange and the label in the
        // default colour; e.g. a commentNum of 12 shows "12评论" with only 12 highlighted.
        Spanned content = Html.fromHtml("<font color='#ff9900'>" + item.commentNum + "</font>" + "评论");
        viewHolder.comment_text.setText(content);

        Spanned content2 = Html.fromHtml("<font color='#ff9900'>" + item.houseNum + "</font>" + "成交房源");
        viewHolder.deal_text.setText(content2);

        Spanned content3 = Html.fromHtml("<font color='#ff9900'>" + item.serviceNum + "</font>" + "被聘用次数");
        viewHolder.employ_text.setText(content3);

        viewHolder.name.setText(item.realName);

        // An empty business list still shows the label prefix, with nothing after it.
        if (EmptyUtil.isEmpty(item.bussinessNames)) {
            viewHolder.address.setText("服务商圈：");
        } else {
            String address1 = item.bussinessNames.toString();
            // Drops the first and last characters of the string form, so a list-style form such as
            // "[A, B]" becomes "A, B"; a form shorter than two characters would make substring
            // throw.
            address1 = address1.substring(1, address1.length() - 1);
            viewHolder.address.setText("服务商圈：" + address1);
        }
        // workTime is placed between the label and the year unit as it is, e.g. 3 shows "工作年限：3年".
        viewHolder.tvAre.setText("工作年限：" + item.workTime + "年");
        // The photo is loaded with crop scaling through ImageLoader, and the HeadViewDisplayer
        // decides how the result is put into ivPic.
        ImageLoader.display(item.pictureUrl, viewHolder.ivPic, BitmapUtil.ScaleType.CROP, new HeadViewDisplayer<>(mContext));
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView address;
        ImageView ivPic;
        TextView comment_text;
        TextView deal_text;
        TextView employ_text;
        TextView tvAre;
    }
}
