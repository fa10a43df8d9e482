/*
 * Lists the snapshot files of the picture folder, each with a thumbnail, its name and its
 * modification time, and rereads the folder on every resume so the list follows the folder.
 * updateList fills m_listFile, which the adapter and both click listeners index by position.
 * Thumbnails are decoded lazily by getThumb as rows are drawn, and are cached by full path in
 * m_mapThumb. Deleting a picture also removes its small copy and its cache entry before the folder
 * is reread.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrino.R;
import com.tech.util.ViewUtil;
import com.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 本地图片：the snapshots that the live-video screens saved in FileUtil.getPicPath(), newest first,
 * each with the small copy that FileUtil.getImage() keeps in FileUtil.getZoomPicture(). A tap
 * shows the picture (MaViewBigImageActivity), a long press deletes it.
 */
public class MaLocalShotScreenActivity extends MaBaseActivity {

    /**
     * Files shown, newest first. A ListView position is an index into this list.
     */
    private List<File> m_listFile;
    /**
     * Decoded thumbnails keyed by absolute path. A failed decode stores null, and containsKey then
     * keeps that file from being decoded again.
     */
    private HashMap<String, Bitmap> m_mapThumb;
    private PictureAdapter m_adapterPicture;
    private SimpleDateFormat m_dateFormat;
    /**
     * Thumbnail side in pixels (64 dp). It is both the decode target in getThumb and the size of
     * the row's image.
     */
    private int m_s32ThumbSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.lbl_local_snapshots);
        setBackButton();
        findViewById(R.id.iv_more).setVisibility(View.GONE);
        findViewById(R.id.btn_right).setVisibility(View.GONE);

        m_listFile = new ArrayList<>();
        m_mapThumb = new HashMap<>();
        m_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        m_s32ThumbSize = ViewUtil.dp2px(64);
        m_adapterPicture = new PictureAdapter();
        ListView lvPicture = (ListView) findViewById(R.id.lv_setting_system);
        lvPicture.setAdapter(m_adapterPicture);
        lvPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                Intent intent = new Intent(MaLocalShotScreenActivity.this, MaViewBigImageActivity.class);
                // The viewer gets the picture's full path under IT_DATA_KEY.
                intent.putExtra("IT_DATA_KEY", m_listFile.get(s32Position).getAbsolutePath());
                startActivity(intent);
            }
        });
        lvPicture.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int s32Position, long id) {
                showDeleteDialog(m_listFile.get(s32Position));
                // Returning true consumes the long press, so it does not also count as a tap.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereading here refreshes the list whenever the screen comes back to the front, for
        // example after the viewer closes.
        updateList();
    }

    /**
     * 读取图片文件夹，最新的在前
     */
    private void updateList() {
        m_listFile.clear();
        // listFiles gives null when the path is not a readable folder; the list then stays empty.
        File[] arrayFile = new File(FileUtil.getPicPath()).listFiles();
        if (arrayFile != null) {
            Arrays.sort(arrayFile, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    // The arguments are swapped so later times come first. Long.compare avoids the
                    // overflow that subtracting two long times could cause.
                    return Long.compare(file2.lastModified(), file1.lastModified());
                }
            });
            for (File file : arrayFile) {
                // Subfolders are skipped.
                if (file.isFile()) {
                    m_listFile.add(file);
                }
            }
        }
        m_adapterPicture.notifyDataSetChanged();
    }

    /**
     * 缩略图：the small copy from the ZoomPicture folder, else the picture itself decoded small
     */
    private Bitmap getThumb(File file) {
        String strPath = file.getAbsolutePath();
        if (!m_mapThumb.containsKey(strPath)) {
            File fileZoom = new File(FileUtil.getZoomPicture() + file.getName());
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first decode reads only the size, not the pixels.
            opt.inJustDecodeBounds = true;
            // The small copy is decoded when it exists, and the full picture otherwise.
            String strDecodePath = fileZoom.exists() ? fileZoom.getAbsolutePath() : strPath;
            BitmapFactory.decodeFile(strDecodePath, opt);
            int s32Scale = 1;
            // Doubles the sample size while the image halved once more still covers the thumbnail
            // on both sides. With 1920×1080 and a 128 px thumbnail: /2 gives 960×540, /4 gives
            // 480×270, /8 gives 240×135, and /16 gives a width of 120, which is below 128. The
            // scale stays 8, so the image decodes to 240×135. If the size read fails, the loop is
            // skipped and the scale is 1.
            while (opt.outWidth / (s32Scale * 2) >= m_s32ThumbSize && opt.outHeight / (s32Scale * 2) >= m_s32ThumbSize) {
                s32Scale *= 2;
            }
            opt.inSampleSize = s32Scale;
            opt.inJustDecodeBounds = false;
            // The second decode loads the pixels at the chosen scale, and the result is cached.
            m_mapThumb.put(strPath, BitmapFactory.decodeFile(strDecodePath, opt));
        }
        return m_mapThumb.get(strPath);
    }

    private void showDeleteDialog(final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_del);
        builder.setMessage(file.getName());
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picture and its small copy are deleted, the cache entry is dropped, and the
                // folder is reread so the row disappears.
                FileUtil.deleteFile(file);
                // 同时删除缩略图
                FileUtil.deleteFile(new File(FileUtil.getZoomPicture() + file.getName()));
                m_mapThumb.remove(file.getAbsolutePath());
                updateList();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Reads m_listFile directly, so whoever changes that list must call notifyDataSetChanged.
     */
    private class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listFile.size();
        }

        @Override
        public Object getItem(int s32Position) {
            return m_listFile.get(s32Position);
        }

        @Override
        public long getItemId(int s32Position) {
            return s32Position;
        }

        @Override
        public View getView(int s32Position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is built in code once and reused through the ViewHolder kept in its tag.
            if (convertView == null) {
                int s32Padding = ViewUtil.dp2px(8);
                LinearLayout llItem = new LinearLayout(MaLocalShotScreenActivity.this);
                llItem.setOrientation(LinearLayout.HORIZONTAL);
                llItem.setGravity(Gravity.CENTER_VERTICAL);
                llItem.setPadding(s32Padding, s32Padding, s32Padding, s32Padding);
                holder = new ViewHolder();
                holder.ivThumb = new ImageView(MaLocalShotScreenActivity.this);
                holder.ivThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                llItem.addView(holder.ivThumb, new LinearLayout.LayoutParams(m_s32ThumbSize, m_s32ThumbSize));
                LinearLayout llText = new LinearLayout(MaLocalShotScreenActivity.this);
                llText.setOrientation(LinearLayout.VERTICAL);
                llText.setPadding(s32Padding, 0, 0, 0);
                holder.tvName = new TextView(MaLocalShotScreenActivity.this);
                holder.tvName.setTextSize(16);
                holder.tvTime = new TextView(MaLocalShotScreenActivity.this);
                llText.addView(holder.tvName);
                llText.addView(holder.tvTime);
                // Weight 1 with width 0 gives the text column all the width the thumbnail leaves.
                llItem.addView(llText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                convertView = llItem;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            File file = m_listFile.get(s32Position);
            // The first draw of a row decodes its thumbnail on the UI thread; later draws read the
            // cache.
            holder.ivThumb.setImageBitmap(getThumb(file));
            holder.tvName.setText(file.getName());
            holder.tvTime.setText(m_dateFormat.format(new Date(file.lastModified())));
            return convertView;
        }
    }

    private static final class ViewHolder {
        ImageView ivThumb;
        TextView tvName;
        TextView tvTime;
    }
}
