package com.activity.defense;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;

import com.jalrino.R;
import com.tech.util.ViewUtil;
import com.util.BitmapUtil;
import com.view.BaseDragZoomImageView;

/*
 * 本地图片大图显示
 */
public class MaViewBigImageActivity extends MaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_big_image);
        setBackButton();
        String picPath = getIntent().getStringExtra("IT_DATA_KEY");
        BaseDragZoomImageView ivLocalShotScreen = (BaseDragZoomImageView) findViewById(R.id.iv_local_shot_screen);
        Bitmap bitmap = BitmapUtil.setImgSize(BitmapFactory.decodeFile(picPath), ViewUtil.getWindowWidth(), 0);
        int s32ImageViewHeight = ViewUtil.getWindowHeight() - ViewUtil.dp2px(62);
        if (bitmap.getHeight() > s32ImageViewHeight) {
            bitmap = BitmapUtil.setImgSize(BitmapFactory.decodeFile(picPath), 0, s32ImageViewHeight);
        }
        ivLocalShotScreen.setImageBitmap(bitmap);
        Matrix matrix = ivLocalShotScreen.getImageMatrix();
        // Integer offsets centre the bitmap; e.g. a 1080 px window and an 800 px bitmap shift it
        // right by 140 px.
        matrix.postTranslate((ViewUtil.getWindowWidth() - bitmap.getWidth()) / 2, (s32ImageViewHeight - bitmap.getHeight()) / 2);
        ivLocalShotScreen.setImageMatrix(matrix);
    }
}
