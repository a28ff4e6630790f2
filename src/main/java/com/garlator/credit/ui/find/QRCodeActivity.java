/*
 * Turns the "url" extra into an 800 by 800 pixel QR code bitmap and shows it. generateQRCode needs
 * mImageView from initializeViews and mUrl from initializeData.
 */
package com.garlator.credit.ui.find;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.garlator.credit.R;
import com.garlator.credit.ui.common.BaseActivity;
import com.garlator.qrcode.zxing.encoding.EncodingUtils;

public class QRCodeActivity extends BaseActivity {

    private ImageView mImageView;
    private String mUrl;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_qrcode);
    }

    @Override
    protected void initializeViews() {
        showCenterAndBackView("二维码");
        mImageView = (ImageView) findViewById(R.id.id_iv_qrcode);
    }

    @Override
    protected void initializeData() {
        mUrl = getIntent().getStringExtra("url");

        generateQRCode();
    }

    private void generateQRCode() {
        // Width and height are both 800, so the generated image is square whatever the URL length.
        Bitmap bm = EncodingUtils.createQRCode(mUrl, 800, 800, null);
        mImageView.setImageBitmap(bm);
    }

}
