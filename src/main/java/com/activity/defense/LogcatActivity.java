/*
 * Dumps the process log once in the background and shows each line in a plain list. onCreate
 * builds the list view, its backing list and adapter, then calls readLog. The background task
 * collects the lines. onPostExecute, on the main thread, swaps them into the shared list,
 * refreshes the adapter and scrolls to the last line.
 */
package com.activity.defense;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalrino.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用日志：shows the app's own log (logcat of this process), opened from the hidden dialog of
 * MaAboutActivity.
 */
public class LogcatActivity extends MaBaseActivity {

    private ListView m_lvLog;
    /**
     * Backing list of m_adapterLog; it is only cleared and refilled in place, so the adapter keeps
     * working on the same list instance.
     */
    private List<String> m_listLog;
    private ArrayAdapter<String> m_adapterLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.all_log);
        setBackButton();
        findViewById(R.id.iv_more).setVisibility(View.GONE);
        findViewById(R.id.btn_right).setVisibility(View.GONE);
        // The shared layout's extra controls and ll_root are hidden, so only the list remains.
        findViewById(R.id.ll_root).setVisibility(View.GONE);

        m_lvLog = (ListView) findViewById(R.id.lv_setting_system);
        m_listLog = new ArrayList<>();
        m_adapterLog = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, m_listLog);
        m_lvLog.setAdapter(m_adapterLog);
        readLog();
    }

    /**
     * 读取日志：logcat -d dumps the log once (an app reads only its own lines) and returns.
     */
    @SuppressLint("StaticFieldLeak")
    private void readLog() {
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                // Lines are gathered in a local list and reach the adapter's list only in
                // onPostExecute, so the adapter's data is not changed off the main thread.
                List<String> listLine = new ArrayList<>();
                BufferedReader reader = null;
                try {
                    // "-v time" prefixes each line with its timestamp; the argument-array form
                    // runs logcat directly, without a shell.
                    Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String strLine;
                    while ((strLine = reader.readLine()) != null) {
                        listLine.add(strLine);
                    }
                } catch (Exception e) {
                    // On failure the exception text is added after any lines already read, so the
                    // error shows up in the list itself.
                    listLine.add(e.toString());
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return listLine;
            }

            @Override
            protected void onPostExecute(List<String> listLine) {
                // clear then addAll keeps the same list instance the adapter was built on.
                m_listLog.clear();
                m_listLog.addAll(listLine);
                m_adapterLog.notifyDataSetChanged();
                // 最新的日志在最后
                m_lvLog.setSelection(m_listLog.size() - 1);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
