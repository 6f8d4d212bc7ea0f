/*
 * Shows a service QR code image with two instruction lines and lets a long press save that image
 * as a JPEG file on external storage. The layout is inflated in onCreateView and its widgets are
 * looked up in onViewCreated, so widget setup always runs after the layout exists. The long-press
 * handler reads resources through mActivity, which onAttach sets earlier in the fragment
 * lifecycle. A static helper also turns a JSON array of string-to-string objects into sorted maps
 * with Gson.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.R;
import com.quavozo.app.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.TreeMap;

import support.vx.app.SupportActivity;
import support.vx.app.SupportFragment;

public class SelectedSecretaryFragment extends SupportFragment {
    private ImageView mImage;
    private TextView one_text;
    private TextView two_text;
    /**
     * Set in onAttach for the long-press handler; the cast to SupportActivity means attaching to
     * any other Activity subclass throws ClassCastException.
     */
    private Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selectsecretary, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (SupportActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findWidgets();
    }

    private void findWidgets() {
        mImage = (ImageView) findViewByID(R.id.image);
        one_text = (TextView) findViewByID(R.id.one_text);
        two_text = (TextView) findViewByID(R.id.two_text);

        // The same drawable is decoded again at save time, so the saved file matches the code on
        // screen.
        mImage.setImageResource(R.drawable.qrcode_service);
        mImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Bitmap b=BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.qrcode_service);
                storeInSD(b);
                // Returning false reports the long press as not consumed, so the view's default
                // long-click handling can still follow each save.
                return false;
            }
        });
        
        // Html.fromHtml turns each font tag into a color span, so the quoted text shows in orange
        // (#ff6600) inside otherwise plain text.
        Spanned one_str=Html.fromHtml("1、点击微信通讯录，公众号→右上角+号搜索<font color='#ff6600'>“星舍公寓”</font>关注公众号。");
        Spanned two_str=Html.fromHtml("2、长按二维码保存图片→微信扫一扫→点击右上角相册，选择<font color='#ff6600'>“二维码”</font>图片关注公众号。");
        one_text.setText(one_str);
        two_text.setText(two_str);
    }

    /**
     * 保存方法
     */
    private void storeInSD(Bitmap b) {
        File sdCardDir = null;
        try {
            // "mounted" is the value of Environment.MEDIA_MOUNTED; any other state, or an
            // exception from the query, leaves sdCardDir null and the save is skipped without
            // telling the user.
            if (Environment.getExternalStorageState().equals("mounted")) {
                sdCardDir = Environment.getExternalStorageDirectory();
            }
        }catch (Exception e){
        }
        if (sdCardDir == null) {
            return;
        }
        // imgDir is the storage root itself, so the image goes straight into it.
        File imgDir=new File(sdCardDir.getAbsolutePath());
        if (!imgDir.exists()){
            imgDir.mkdir();
        }
        // A fixed name means each save overwrites the last copy; createNewFile just returns false
        // when the file exists, and FileOutputStream truncates it.
        File f = new File(imgDir,"xs_weixin_service.jpg");
        try {
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            // Quality 50 on the 0–100 JPEG scale; the success toast appears only after flush and
            // close succeed, while I/O failures only print a stack trace.
            b.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
            fOut.flush();
            fOut.close();
            ToastUtil.showShort("保存成功:"+f.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * The TypeToken keeps the generic type that erasure would lose; for example
     * [{"b":"2","a":"1"}] yields one TreeMap that iterates a before b, and null or empty content
     * yields null.
     */
    public static List<TreeMap<String, String>> parseResponse(String content) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<TreeMap<String, String>>>() {
        }.getType();
        List<TreeMap<String, String>> list = gson.fromJson(content, type);
        return list;
    }
}
