/*
 * Screen that only displays the activity_view_prot layout, with open as a way to start it from any
 * context without extras.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;

public class ViewProtPicActivity extends SupportActivity{


    @Override
    public void onCreateSupport(Bundle savedInstanceState) {
        setContentView(R.layout.activity_view_prot);
    }


    public static void open(Context context){
        Intent intent = new Intent(context, ViewProtPicActivity.class);
        context.startActivity(intent);
    }
}
