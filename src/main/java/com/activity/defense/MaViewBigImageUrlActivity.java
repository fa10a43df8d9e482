/*
 * Shows a network image taken from the xUtils disk cache, keyed by the URL in "IT_DATA_KEY", in a
 * drag-and-zoom view. It is sized first against the window width and, if it is too tall, against
 * the window height minus 62 dp, then centred with a matrix translation.
 */
package com.activity.defense;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;

import com.lidroid.xutils.BitmapUtils;
import com.jalrino.R;
import com.tech.util.ViewUtil;
import com.util.BitmapUtil;
import com.view.BaseDragZoomImageView;

/*
 * 磁盘缓存中的网络图片大图显示
 */
public class MaViewBigImageUrlActivity extends MaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_big_image);
        setBackButton();
        String picPath = getIntent().getStringExtra("IT_DATA_KEY");
        BaseDragZoomImageView ivLocalShotScreen = (BaseDragZoomImageView) findViewById(R.id.iv_local_shot_screen);

        BitmapUtils utils = new BitmapUtils(this);
        // The cached file's path is looked up and decoded once for the width pass and again for
        // the height pass.
        Bitmap bitmap = BitmapUtil.setImgSize(BitmapFactory.decodeFile(utils.getBitmapFileFromDiskCache(picPath).getPath()), ViewUtil.getWindowWidth(), 0);
        int s32ImageViewHeight = ViewUtil.getWindowHeight() - ViewUtil.dp2px(62);
        if (bitmap.getHeight() > s32ImageViewHeight) {
            bitmap = BitmapUtil.setImgSize(BitmapFactory.decodeFile(utils.getBitmapFileFromDiskCache(picPath).getPath()), 0, s32ImageViewHeight);
        }
        ivLocalShotScreen.setImageBitmap(bitmap);
        Matrix matrix = ivLocalShotScreen.getImageMatrix();
        // Half the leftover width and height, e.g. (1080 - 800) / 2 = 140 px horizontally.
        matrix.postTranslate((ViewUtil.getWindowWidth() - bitmap.getWidth()) / 2, (s32ImageViewHeight - bitmap.getHeight()) / 2);
        ivLocalShotScreen.setImageMatrix(matrix);
    }
}
