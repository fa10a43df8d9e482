/*
 * Downloads one recording, chosen by index, from the device and writes its audio packets to a
 * local file named from that index plus "voiceTemp.pcm". The network handler m_handler reads each
 * 41230 reply and turns it into a UI command for m_handlerUi. m_handlerUi owns the m_bIsUploading
 * and m_bIsUploadFinish flags and the on-screen text. A download runs as a request, then a type 0
 * start reply, type 1 data packets, and a type 2 end reply. The single button starts a download,
 * stops one that is running, or closes the screen with RESULT_OK once the download has finished.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.MaApplication;
import com.bean.VoiceInfo;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructCmsUserInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.util.FileUtil;
import com.util.UploadRecordUtil;

/**************************************************************
 * 设备录音下载界面
 **************************************************************/
public class MaDeviceRecordDownloadActivity extends MaBaseActivity {

    /**
     * 控件申请
     */
    private Button m_btnCtrl;
    private TextView m_tvTime;
    private TextView m_tvAction;
    /**
     * Counts the data packets of the current download; it is reset to 0 on each start and shown as
     * the progress text.
     */
    private int m_s32pkgCnt;
    /**
     * 选择的音频序号
     */
    private int m_s32SelectIndex;

    /**
     * 更新下载进度显示
     */
    private final int CMD_UPDATE_TIME = 7;
    /**
     * 下载停止或完成，更新UI
     */
    private final int CMD_DOWNLOAD_STOP = 2;
    /**
     * 下载开始，更新UI
     */
    private final int CMD_DOWNLOAD_START = 3;

    /**
     * 标记下载完成
     */
    private boolean m_bIsUploadFinish;
    /**
     * 标记正在下载
     */
    private boolean m_bIsUploading;

    /**
     * 监听下载控制按钮，响应操作
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        // The button acts by state: stop while downloading, return OK after a finished download,
        // otherwise send a new request.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //下载控制按钮
                case R.id.btn_ctrl:
                    //正在下载时点击则停止
                    if (m_bIsUploading) {
                        // Clearing m_bIsUploading first makes this stop message take the reset
                        // branch of m_handlerUi: it shows 0% and the start action.
                        m_bIsUploading = false;
                        m_handlerUi.sendEmptyMessage(CMD_DOWNLOAD_STOP);
                        //下载完成
                    } else if (m_bIsUploadFinish) {
                        // RESULT_OK is returned only along this path, after a completed download.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        //开始下载
                        reqDeviceBinToDownload();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 接收网络数据的Handler，通过{@link #m_handlerUi}更新下载状态
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                /**
                 * 接收下载的数据，核对返回的状态
                 * 0-》开始下载
                 * 1-》接收数据
                 * 2-》完成下载
                 */
                case 41230:
                    // arg1 == 0 marks a reply with data; any other value takes the failure branch
                    // below.
                    if (msg.arg1 == 0) {
                        //下载数据
                        byte[] arrayData = (byte[]) msg.obj;
                        VoiceInfo voiceInfo = VoiceInfo.getData(arrayData);
                        switch (voiceInfo.type) {
                            //开始下载
                            case 0:
                                //删除旧的本地数据
                                FileUtil.deleteDataLocal(m_s32SelectIndex + "voiceTemp.pcm");
                                m_handlerUi.sendEmptyMessage(CMD_DOWNLOAD_START);
                                break;
                            //普通数据
                            case 1:

                                // Each data packet begins with a header of VoiceInfo.length() + 16
                                // bytes, the same size the request sends, and the audio follows
                                // it.
                                int s32HeadLength = VoiceInfo.length() + 16;

                                // For example, a packet of header size plus 1000 bytes yields 1000
                                // audio bytes; a packet shorter than the header is dropped without
                                // counting it.
                                int s32DataLength = arrayData.length - s32HeadLength;
                                if (s32DataLength < 0) {
                                    break;
                                }

                                byte[] arrayRecordData = new byte[s32DataLength];

                                System.arraycopy(arrayData, s32HeadLength, arrayRecordData, 0, s32DataLength);
                                //保存数据
                                FileUtil.saveDataLocal(arrayRecordData, m_s32SelectIndex + "voiceTemp.pcm");
                                //需要根据包数目更新UI
                                m_s32pkgCnt++;
                                m_handlerUi.sendEmptyMessage(CMD_UPDATE_TIME);
                                break;
                            //下载完成更新UI
                            case 2:
                                // An end reply usually arrives while m_bIsUploading is true, so
                                // m_handlerUi takes its finish branch.
                                m_handlerUi.sendEmptyMessage(CMD_DOWNLOAD_STOP);
                                break;
                            default:
                                break;
                        }
                    } else {
                        /*控制失败*/
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                        // Clearing the flag first sends the following stop message to the reset
                        // branch, so the screen goes back to 0% and the start action.
                        m_bIsUploading = false;
                        m_handlerUi.sendEmptyMessage(CMD_DOWNLOAD_STOP);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    private Handler m_handlerUi = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Which branch runs depends on m_bIsUploading when the message is handled, not
                // when it was sent.
                case CMD_DOWNLOAD_STOP:
                    //完成下载更新UI
                    if (m_bIsUploading) {
                        m_bIsUploading = false;
                        UploadRecordUtil.getSingleton().close();
                        // The finish branch shows 100%, while data packets show a raw count
                        // instead.
                        m_tvTime.setText("100%");
                        m_tvAction.setText(R.string.setting_recording_download_finish);
                        m_bIsUploadFinish = true;
                    } else {
                        m_tvTime.setText("0%");
                        m_bIsUploading = false;
                        m_bIsUploadFinish = false;
                        m_tvAction.setText(R.string.all_start);
                    }
                    break;
                case CMD_DOWNLOAD_START:
                    // Only this start reply sets m_bIsUploading; sending the request alone does
                    // not set it.
                    m_bIsUploading = true;
                    m_s32pkgCnt = 0;
                    //下载进度
                    m_tvTime.setText("0%");
                    m_tvAction.setText(R.string.setting_recording_action_downloading);
                    // Recording in UploadRecordUtil starts together with the download state and
                    // is closed when the download finishes.
                    UploadRecordUtil.getSingleton().startRecord();
                    break;
                case CMD_UPDATE_TIME:
                    //显示包数目
                    m_tvTime.setText(String.valueOf(m_s32pkgCnt));
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_device_recording);
        setBackButton();
        setTitle(R.string.setting_recording_download);
        m_tvTime = (TextView) findViewById(R.id.tv_time);
        m_tvAction = (TextView) findViewById(R.id.tv_action);
        m_btnCtrl = ButtonUtil.setButtonListener(this, R.id.btn_ctrl, m_onClickListener);
        Intent intent = getIntent();
        //音频文件的选择
        m_s32SelectIndex = intent.getIntExtra("IT_DATA_KEY", -1);
        //用户信息
        StructCmsUserInfo stCmsUserInfo = new StructCmsUserInfo();
        // The account and device id are stored on the shared NetManage singleton here, because
        // reqDeviceBinToDownload passes neither, so the request depends on these being set first.
        stCmsUserInfo.setUserId(MaApplication.getAccount());
        //设置用户信息
        NetManage.getSingleton().setCmsUserInfo(stCmsUserInfo);
        //设置设备id
        NetManage.getSingleton().setDeviceId(intent.getStringExtra("IT_DEV_ID"));
        NetManage.getSingleton().registerHandler(m_handler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetManage.getSingleton().registerHandler(m_handler);
    }

    /**
     * 请求下载设备录音
     */
    private void reqDeviceBinToDownload() {
        // Bytes 0 to 15 are filled by hand with twelve '0' characters and four set characters;
        // setData then writes the VoiceInfo fields into the same buffer. Only the first
        // VoiceInfo.length() + 16 bytes are sent.
        byte[] arrayDataBuf = new byte[4196];
        VoiceInfo stVoiceFile = new VoiceInfo();
        stVoiceFile.fileSize = 0;
        stVoiceFile.offset = 0;
        // num carries the selected index, which is -1 if the intent had no IT_DATA_KEY extra.
        stVoiceFile.num = m_s32SelectIndex;
        stVoiceFile.type = 0;
        stVoiceFile.pkgCnt = 0;
        stVoiceFile.temp = 0;
        stVoiceFile.size = 0;
        for (int i = 0; i < 12; i++) {
            arrayDataBuf[i] = '0';
        }
        arrayDataBuf[12] = 'a';
        arrayDataBuf[13] = '1';
        arrayDataBuf[14] = '0';
        arrayDataBuf[15] = 'e';
        //设置数据
        stVoiceFile.setData(arrayDataBuf);
        NetManage.getSingleton().reqReqDeviceBin(arrayDataBuf, VoiceInfo.length() + 16);
    }

    @Override
    protected void onDestroy() {
        // If a download is still running when the screen closes, this stop message takes the
        // finish branch and closes UploadRecordUtil; otherwise it only resets the text.
        m_handlerUi.sendEmptyMessage(CMD_DOWNLOAD_STOP);
        super.onDestroy();
    }
}
