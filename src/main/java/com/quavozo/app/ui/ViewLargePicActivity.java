/*
 * Shows one drawable resource in a zoomable PhotoView under a titled bar. Callers start it with
 * open, which passes the resource id through the intent under RES_ID, and onCreateSupport reads
 * that id back before building the view.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.widget.photoview.PhotoView;

public class ViewLargePicActivity extends SupportActivity{

    private static final String RES_ID = "res_id";
    private int mResId;

    @Override
    public void onCreateSupport(Bundle savedInstanceState) {
        setContentView(R.layout.activity_view_large_pic);
        getIntentData();
        initView();
    }

    private void getIntentData() {
        // Falls back to 0 when the extra is missing.
        mResId = getIntent().getIntExtra(RES_ID,0);
    }

    private void initView() {
        SupportBar bar = new SupportBar(this);
        bar.getTitle().setText(getString(R.string.view_large_pic));
        PhotoView pv = (PhotoView)findViewByID(R.id.show_pv);
        // The resource is decoded into a bitmap on the main thread each time the screen is
        // created.
        pv.setImageBitmap(BitmapFactory.decodeResource(getResources(),mResId));
    }

    /**
     * 用于打开查看大图界面
     * @param context 跳转查看大图的调用的context
     * @param resId    大图的res资源
     */
    public static void open(Context context,  int resId){
        Intent intent = new Intent(context, ViewLargePicActivity.class);
        intent.putExtra(RES_ID,resId);
        context.startActivity(intent);
    }

}
