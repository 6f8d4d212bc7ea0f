/*
 * Shows pictures by URL in rows and, when one is tapped, constructs a PhotoViewToSwitchManager
 * with the whole picture list and the tapped position. Items live in two places: the adapter
 * storage filled by addAll, which getItem reads, and the list field, which the tap passes on. Both
 * hold the same pictures in the same order as a constructor built them, and they stay matched only
 * if neither changes afterwards.
 */
package com.quavozo.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.util.PhotoViewToSwitchManager;

import java.util.ArrayList;
import java.util.List;

import support.vx.imageloader.ImageLoader;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;

public class PictureListAdapter extends ArrayAdapterSupport<Picture> {

    List<Picture> list;

    public PictureListAdapter(Context context, List<Picture> list) {
        super(context, 0);

        this.list = list;
        if (!EmptyUtil.isEmpty(list)) {
            addAll(list);
        }
    }

    /**
     * Wraps each URL string in a new Picture with only url set, keeping the input order; when
     * EmptyUtil reports the input empty, list stays an empty ArrayList and nothing is added.
     */
    public PictureListAdapter(Context context, ArrayList<String> stringlist) {
        super(context, 0);
        list = new ArrayList<Picture>();
        if (!EmptyUtil.isEmpty(stringlist)) {
            for(String item : stringlist){
                Picture pic = new Picture();
                pic.url = item;
                list.add(pic);
            }
            addAll(list);
        }
    }


    /**
     * position is final because the click listener captures it to tell the viewer which picture to
     * start on.
     */
    @Override
    public View getView(final int position,View convertView,ViewGroup parent){
        final Picture item = getItem(position);
        Holder holder = null;
        if(convertView == null){
            convertView = getLayoutInflater().inflate(R.layout.the_sun_list_item_picture_list_item, parent, false);

            holder = new Holder();
            holder.image = findViewByID(convertView, R.id.pictureLayoutItem);
            convertView.setTag(holder);

        }else{
            holder = (Holder)convertView.getTag();
        }
        
        ImageLoader.display(item.url, holder.image);


        holder.image.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             new PhotoViewToSwitchManager(list,getContext() , position);
         }
      });

        return convertView;
    }

    class Holder{
        ImageView image;
    }
}
