/*
 * Shows a QR code image chosen by the logged-in user's status. A super VIP sees the service code
 * and an extra text, and can long-press the code to save a JPEG copy to external storage. Everyone
 * else, including when no user is logged in, sees the plain code with the text hidden. storeInSD
 * does the saving and reports success with a toast.
 */
package com.quavozo.app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class QRCodeActivity extends SupportActivity {
    private MainData mData = (MainData) MainData.getInstance();
    private ImageView mImage;
    private TextView mText;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_qrcode);
        new SupportBar(this).getTitle().setText("安居乐二维码");

        mImage = (ImageView) findViewByID(R.id.image);
        mText = (TextView) findViewByID(R.id.text);

        // getLoginUser(false) may return null; the null check sends that case to the plain-code
        // branch.
        final User user = mData.getUserData().getLoginUser(false);
        if (user != null && user.isSuperVip()) {
            mImage.setImageResource(R.drawable.qrcode_service);
            mText.setVisibility(View.VISIBLE);
            mImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The image is decoded again from the drawable resource, not taken from the
                    // ImageView, so the saved file is the full resource image.
                    Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.qrcode_service);
                    storeInSD(bitmap);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        } else {
            mImage.setImageResource(R.drawable.qrcode);
            mText.setVisibility(View.GONE);
        }
    }

    /**
     * Writes to the root of external storage under a fixed file name, so each save overwrites the
     * previous copy.
     */
    private void storeInSD(Bitmap bitmap) {
        File sdcardPath = null;
        try {
            // Any exception from the state check is swallowed and treated like unmounted storage.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                sdcardPath = Environment.getExternalStorageDirectory();
            }
        } catch (Exception e) {

        }
        // 外部存储不可用时无法保存
        if (sdcardPath == null) {
            return;
        }
        String dir = sdcardPath.getAbsolutePath();
        File sdcardDir = new File(dir);
        if (!sdcardDir.exists()) {
            sdcardDir.mkdir();
        }
        File f = new File(sdcardDir, "ajl_weixin_service.jpg");

        try {
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            // JPEG quality is 50 on a 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();
            fos.close();
            ToastUtil.showShort("保存成功" + ":" + f.getAbsolutePath());
        } catch (FileNotFoundException e) {
            // On a write failure only a stack trace is printed; the user gets no toast.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
