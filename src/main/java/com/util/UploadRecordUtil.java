/*
 * Records and plays back voice audio through a native NetCore handle, normally reached through the
 * instance from getSingleton. The handle is opened lazily: init opens it, registers this object to
 * receive data and sets the data type. Every start or stop call runs init first when the handle is
 * 0, and close resets the handle to 0 so the next call reopens it. Recorded data arrives through
 * ALCallBack and is written to FILE_NAME. Playback from a file runs as a background task that
 * feeds the handle in fixed-size chunks until the file ends or stopPlay clears the play flag.
 */
package com.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.seldeto.api.NetCore;
import com.jalrino.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;

import java.io.IOException;

public class UploadRecordUtil {
    public static final String FILE_NAME = "voiceTemp.pcm";
    private static UploadRecordUtil m_uploadRecordUtil = null;
    private long m_s64NetManage = 0;
    /**
     * Written by startPlay and stopPlay and read on the background playback thread. It is volatile
     * so the running loop sees a stop.
     */
    private volatile boolean m_bIsPlayRecord;
    public static UploadRecordUtil getSingleton() {
        if(null == m_uploadRecordUtil){
            synchronized (UploadRecordUtil.class){
                if(null == m_uploadRecordUtil){
                    m_uploadRecordUtil = new UploadRecordUtil();
                }
            }
        }
        return m_uploadRecordUtil;
    }

    public void init() {
        LogUtil.e("init");
        if (m_s64NetManage == 0) {
            m_s64NetManage = NetCore.ALOpenHandle();
            NetCore.ALSetCallBack(m_s64NetManage, this);
            NetCore.ALSetDataType(m_s64NetManage, 1);
        }
    }

    public void close() {
        NetCore.ALCloseHandle(m_s64NetManage);
        m_s64NetManage = 0;
    }

    public void startRecord() {
        if (m_s64NetManage == 0) {
            init();
        }
        // Removes the previous recording before a new one starts, because ALCallBack saves each
        // received block under this same name.
        FileUtil.deleteDataLocal(FILE_NAME);
        NetCore.ALStartRecord(m_s64NetManage);
    }

    public void stopRecord() {
        if (m_s64NetManage == 0) {
            init();
        }
        NetCore.ALStopRecord(m_s64NetManage);
    }

    public void startPlay(){
        if (m_s64NetManage == 0) {
            init();
        }
        NetCore.ALStartPlay(m_s64NetManage);
        m_bIsPlayRecord = true;
    }
    @SuppressLint("StaticFieldLeak")
    public void startPlayWithFileData(int index) {
        final String strFileName;
        // An index from 0 to 7 selects a numbered file, e.g. 3 reads "3voiceTemp.pcm". Any larger
        // index reads FILE_NAME itself.
        if (index > 7) {
            strFileName = FILE_NAME;
        } else {
            strFileName = index + FILE_NAME;
        }
        new AsyncTask<Integer, Void, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {

                byte[] data;
                try {
                    data = FileUtil.file2ByteArray(strFileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    return -1;
                }
                final int AUDIO_DATA_LEN = 80;
                // Integer division drops a final partial chunk: a 250-byte file sends three
                // 80-byte chunks and its last 10 bytes are not played. A file under 80 bytes sends
                // nothing and ends with -1, which shows the failure toast.
                int s32Num = data.length / AUDIO_DATA_LEN;
                for (int i = 0; i < s32Num; i++) {
                    // startPlay must have set the flag first. Otherwise the first chunk is not
                    // sent and the task returns 0 without a message.
                    if (m_bIsPlayRecord) {
                        NetCore.ALDoPlay(m_s64NetManage,
                                FileUtil.subBytes(data, i * AUDIO_DATA_LEN, AUDIO_DATA_LEN),
                                AUDIO_DATA_LEN);
                        SystemClock.sleep(9);
                        // After the last chunk comes a longer pause, then 100 makes onPostExecute
                        // call stopPlay.
                        if (i == s32Num - 1) {
                            SystemClock.sleep(12);
                            return 100;
                        }
                    } else {
                        // 播放已停止
                        return 0;
                    }
                }
                return -1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                switch (result) {
                    case -1:
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                        break;
                    case 100:
                        stopPlay();
                        break;
                    default:
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void stopPlay(){
        if (m_s64NetManage == 0) {
            init();
        }
        NetCore.ALStopPlay(m_s64NetManage);
        m_bIsPlayRecord = false;
    }

    public void ALCallBack(int cmd,byte[] byteData)
    {
        FileUtil.saveDataLocal(byteData, FILE_NAME);
    }
}
