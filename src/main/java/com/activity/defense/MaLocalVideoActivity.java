/*
 * Lists the recording files of the local video folder by name and modification time, newest first,
 * and rereads the folder on each resume. updateList fills two lists in step: m_listFile holds the
 * files that the tap and long-press listeners index by position, and m_listMapItem holds the texts
 * the SimpleAdapter shows. Because both lists get the same entries in the same order, an index
 * points to the same recording in both. Confirming a delete removes the file and rereads the
 * folder.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalrino.R;
import com.util.FileUtil;
import com.glnk.PlayMP4Activity;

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
 * 本地录像片段：the recordings that the live-video screens saved in FileUtil.getLocalVideoPath(),
 * newest first. A tap plays one (PlayMP4Activity), a long press deletes it.
 */
public class MaLocalVideoActivity extends MaBaseActivity {

    /**
     * Files by row position, kept parallel to m_listMapItem.
     */
    private List<File> m_listFile;
    /**
     * One map per row, with the keys Name and Time.
     */
    private List<HashMap<String, String>> m_listMapItem;
    private SimpleAdapter m_adapterFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_local_video);
        setBackButton();
        findViewById(R.id.iv_more).setVisibility(View.GONE);
        findViewById(R.id.btn_right).setVisibility(View.GONE);

        m_listFile = new ArrayList<>();
        m_listMapItem = new ArrayList<>();
        // Name goes to text1 and Time to text2 of the platform's two-line row.
        m_adapterFile = new SimpleAdapter(this, m_listMapItem, android.R.layout.simple_list_item_2,
                new String[]{"Name", "Time"}, new int[]{android.R.id.text1, android.R.id.text2});
        ListView lvFile = (ListView) findViewById(R.id.lv_setting_system);
        lvFile.setAdapter(m_adapterFile);
        lvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                Intent intent = new Intent(MaLocalVideoActivity.this, PlayMP4Activity.class);
                // The player gets the full path under IT_DATA_KEY.
                intent.putExtra("IT_DATA_KEY", m_listFile.get(s32Position).getAbsolutePath());
                startActivity(intent);
            }
        });
        lvFile.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int s32Position, long id) {
                showDeleteDialog(m_listFile.get(s32Position));
                // Returning true consumes the long press, so no tap follows it.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateList();
    }

    /**
     * 读取录像文件夹，最新的在前
     */
    private void updateList() {
        m_listFile.clear();
        // Both lists are cleared together so their indexes stay aligned.
        m_listMapItem.clear();
        // Null when the path is not a readable folder, which leaves the list empty.
        File[] arrayFile = new File(FileUtil.getLocalVideoPath()).listFiles();
        if (arrayFile != null) {
            Arrays.sort(arrayFile, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    // Swapped arguments put the latest modification time first.
                    return Long.compare(file2.lastModified(), file1.lastModified());
                }
            });
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            for (File file : arrayFile) {
                // Only regular files get a row. Each one goes into both lists at once.
                if (file.isFile()) {
                    HashMap<String, String> mapItem = new HashMap<>();
                    mapItem.put("Name", file.getName());
                    mapItem.put("Time", dateFormat.format(new Date(file.lastModified())));
                    m_listFile.add(file);
                    m_listMapItem.add(mapItem);
                }
            }
        }
        // The adapter holds the same list object, so a notify is enough to redraw.
        m_adapterFile.notifyDataSetChanged();
    }

    private void showDeleteDialog(final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_del);
        builder.setMessage(file.getName());
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileUtil.deleteFile(file);
                // The folder is reread so the deleted recording's row disappears.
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
}
