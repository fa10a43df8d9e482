/*
 * Shows the logged-in account as a QR code above the account text. onCreate sizes the code to two
 * thirds of the window width and adds an ImageView and a TextView to ll_root. createQrCode turns
 * "account:" + account into a black-on-white bitmap with ZXing.
 */
package com.activity.defense;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MaApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalrino.R;
import com.tech.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户二维码：the logged-in account as a QR code, "account:" + account, the form that
 * MaCaptureActivity (ACTIVITY_CLASS 3, share a device) reads.
 */
public class MaAccountInfoQrCodeActivity extends MaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.account_info);
        setBackButton();
        findViewById(R.id.iv_more).setVisibility(View.GONE);
        findViewById(R.id.btn_right).setVisibility(View.GONE);
        findViewById(R.id.lv_setting_system).setVisibility(View.GONE);

        String strAccount = MaApplication.getAccount();
        // For example, a 1080-pixel-wide window gives 1080 * 2 / 3 = 720 px, and integer division
        // drops any fraction.
        int s32Size = ViewUtil.getWindowWidth() * 2 / 3;

        LinearLayout llRoot = (LinearLayout) findViewById(R.id.ll_root);
        // ll_root is made to wrap its content, so it grows with the two views added below.
        llRoot.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        llRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView ivQrCode = new ImageView(this);
        ivQrCode.setImageBitmap(createQrCode("account:" + strAccount, s32Size));
        // The image view gets the same square size that was asked of the encoder.
        LinearLayout.LayoutParams lpQrCode = new LinearLayout.LayoutParams(s32Size, s32Size);
        lpQrCode.topMargin = ViewUtil.dp2px(40);
        llRoot.addView(ivQrCode, lpQrCode);
        TextView tvAccount = new TextView(this);
        tvAccount.setGravity(Gravity.CENTER);
        tvAccount.setPadding(0, ViewUtil.dp2px(16), 0, ViewUtil.dp2px(16));
        tvAccount.setTextSize(18);
        tvAccount.setText(strAccount);
        llRoot.addView(tvAccount, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 生成二维码图片（黑色模块，白色底）
     */
    private Bitmap createQrCode(String strContent, int s32Size) {
        Map<EncodeHintType, Object> mapHints = new HashMap<>();
        // UTF-8 lets non-ASCII account names encode; MARGIN 1 keeps a one-module quiet zone,
        // narrower than ZXing's default border.
        mapHints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        mapHints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix bitMatrix = new QRCodeWriter().encode(strContent, BarcodeFormat.QR_CODE, s32Size, s32Size, mapHints);
            // The size is read back from the matrix rather than assumed, because the writer can
            // return a matrix larger than requested when the code needs more room.
            int s32Width = bitMatrix.getWidth();
            int s32Height = bitMatrix.getHeight();
            int[] arrayPixels = new int[s32Width * s32Height];
            for (int y = 0; y < s32Height; y++) {
                for (int x = 0; x < s32Width; x++) {
                    // Row-major fill: pixel (x, y) goes to y * width + x, so x 3 on row 2 of a
                    // 720-wide matrix is index 1443.
                    arrayPixels[y * s32Width + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(s32Width, s32Height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(arrayPixels, 0, s32Width, 0, 0, s32Width, s32Height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            // Returns null when ZXing cannot encode the content.
            return null;
        }
    }
}
