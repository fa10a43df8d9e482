/*
 * Plays back a device's recordings for a chosen day and channel. reqRecordList sends the day query
 * and resets the time bar. The registered handler passes the reply to processRecordList, which
 * fills the shared StructReplayTimeLine and shows it on the bar. A value picked on the bar, or a
 * tap on the control button, goes through startReplay to the video view. The video view exists
 * only between onStart and onStop, so every play path checks it for null. Both the date dialog and
 * the channel dialog end in changeRecordList, which rebuilds the view and asks for the new day.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.MaApplication;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructReplayTimeLine;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;
import com.util.WheelUtil;
import com.view.VideoBaseView;
import com.view.VideoView;
import com.view.VideoViewEx;
import com.glnk.TimeBarScaleGlnkView;

import org.w3c.dom.Document;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 远程回放
 * Remote playback of a device's recordings (IT_DEV_ID; IT_DEV_CH channels, 1 when not given). The
 * recordings of the chosen day and channel (Pat/GetDevRdDateTimeInfo) are shown on a 24-hour time
 * bar; letting go of the bar on a recording plays from that moment (Pat/StartDevReplay through the
 * video view). The search button picks the day, and then the channel when there are several.
 */
public class MaReplayActivity extends MaBaseActivity {

    /**
     * Device id from IT_DEV_ID. It is used in the query, in the title (through its alias), in the
     * P2P lookup and to read the connection mode.
     */
    private String m_strDevId;
    /**
     * Channel count, always at least 1. When it is more than 1, the date dialog goes on to the
     * channel list.
     */
    private int m_s32Chs;
    /**
     * Zero-based channel index, starting at 0. It is shown one-based in the title, so 0 gives CH1.
     */
    private int m_s32Ch;
    /** Record type asked for: 0, all recordings. */
    private int m_s32Type;

    /**
     * Chosen date, starting at today. The month is 1-based (Calendar.MONTH plus one), the form
     * both the query and the time line take.
     */
    private int m_s32Year;
    private int m_s32Month;
    private int m_s32Day;
    /**
     * Each reqRecordList replaces this with an empty time line, and processRecordList fills it.
     * ctrlReplay reads its first range.
     */
    private StructReplayTimeLine m_stReplayTimeLine;

    private LinearLayout m_layoutVideoFrame;
    private TimeBarScaleGlnkView m_timeBarView;
    private VideoBaseView m_videoView;
    private Button m_btnCtrl;

    /**
     * m_bIsPlay is true from startReplay until destroyVideoView. m_bIsPause toggles only while
     * playing and is cleared by every start or stop.
     */
    private boolean m_bIsPlay;
    private boolean m_bIsPause;
    /** Second of the day last played from, -1 while none. */
    private int m_s32PlayTimeSec = -1;

    private Dialog m_winDialog;
    private WheelUtil m_wheelUtil;

    /**
     * One listener serves the audio, control, scale and search buttons and switches on the view
     * id.
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_audio:
                    if (m_videoView == null) {
                        break;
                    }
                    // The icon shows the action the next tap will take. It changes only when the
                    // open or close call returns true, so a failed call leaves the icon as it was.
                    if (!m_videoView.isAudio()) {
                        if (m_videoView.openAudio()) {
                            v.setBackgroundResource(R.drawable.replay_close_audio);
                        }
                    } else {
                        if (m_videoView.closeAudio()) {
                            v.setBackgroundResource(R.drawable.replay_open_audio);
                        }
                    }
                    break;
                case R.id.btn_ctrl:
                    ctrlReplay();
                    break;
                // 时间轴缩放
                case R.id.btn_shot:
                    m_timeBarView.setScaleUnit();
                    break;
                case R.id.iv_more:
                    showDateDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives NetManage replies. It is registered in onCreate and again in each onResume.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0x1234:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    String[] arrayLabels = stDocument.getArrayLabels();
                    // Only replies whose last label is GetDevRdDateTimeInfo are handled here;
                    // other replies fall through.
                    if ("GetDevRdDateTimeInfo".equals(arrayLabels[arrayLabels.length - 1])) {
                        processRecordList(stDocument.getDocument(), arrayLabels);
                    }
                    break;
                // When this message arrives, the network timeout tip is shown.
                case 12287:
                    ToastUtil.showTips(R.string.all_network_timeout);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_replay_timeseek);
        setBackButton();

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        // Math.max keeps the count at 1 or more; for example, an extra of 0 or -2 gives 1 channel.
        m_s32Chs = Math.max(getIntent().getIntExtra("IT_DEV_CH", 1), 1);

        ImageView ivSearch = (ImageView) findViewById(R.id.iv_more);
        ivSearch.setVisibility(View.VISIBLE);
        ivSearch.setImageResource(R.drawable.all_search);
        ivSearch.setOnClickListener(m_onClickListener);

        m_layoutVideoFrame = (LinearLayout) findViewById(R.id.layout_videoFrame);
        ButtonUtil.setButtonListener(this, R.id.btn_shot, m_onClickListener);
        m_btnCtrl = ButtonUtil.setButtonListener(this, R.id.btn_ctrl, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);

        // The layout's time bar drives a RealView of its own; its place takes the time bar that
        // reports the moment chosen, from which the video view plays.
        View viewTimeBar = findViewById(R.id.tbsv_time);
        // The replacement bar is added at the old view's index with the old view's layout params,
        // so the layout around it is unchanged.
        ViewGroup viewGroup = (ViewGroup) viewTimeBar.getParent();
        int s32Index = viewGroup.indexOfChild(viewTimeBar);
        viewGroup.removeView(viewTimeBar);
        m_timeBarView = new TimeBarScaleGlnkView(this, null);
        viewGroup.addView(m_timeBarView, s32Index, viewTimeBar.getLayoutParams());
        m_timeBarView.setOnValueChangeListener(new TimeBarScaleGlnkView.OnValueChangeListener() {
            @Override
            public void onValueChange(int year, int month, int day, int hour, int minute, int second) {
                // The chosen moment becomes a second of the day; for example, 13:05:20 gives
                // 13*3600 + 5*60 + 20 = 47120. The bar's year, month and day are ignored, and the
                // date fields are used instead.
                startReplay(hour * 3600 + minute * 60 + second);
            }
        });

        // The screen starts on today's date with channel 0.
        Calendar calendar = Calendar.getInstance();
        m_s32Year = calendar.get(Calendar.YEAR);
        m_s32Month = calendar.get(Calendar.MONTH) + 1;
        m_s32Day = calendar.get(Calendar.DAY_OF_MONTH);

        // The handler is registered before the first request so that the reply reaches it.
        NetManage.getSingleton().registerHandler(m_handler);
        updateTitle();
        reqRecordList();
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The video view is built on every start and destroyed on every stop, so it lives only
        // while the screen is visible.
        createVideoView();
    }

    @Override
    protected void onStop() {
        destroyVideoView();
        super.onStop();
    }

    private void updateTitle() {
        String strAlias = new MaDataBase().getDevAlias(m_strDevId);
        // The title is the alias, or the id when the alias is empty, followed by the one-based
        // channel; for example, alias Door on channel index 1 gives "Door  CH2".
        setTitle((TextUtils.isEmpty(strAlias) ? m_strDevId : strAlias) + "  CH" + (m_s32Ch + 1));
    }

    /**
     * Asks for the recorded ranges of the chosen day and channel; until the reply the bar shows
     * the day without ranges.
     */
    private void reqRecordList() {
        // These are the parameters of the GetDevRdDateTimeInfo request, each passed through an
        // XmlDevice setter. RecordType is m_s32Type.
        HashMap<String, String> editMapLabel = new HashMap<>();
        editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
        editMapLabel.put("Channel", XmlDevice.setS32Value(m_s32Ch));
        editMapLabel.put("Year", XmlDevice.setS32Value(m_s32Year));
        editMapLabel.put("Month", XmlDevice.setS32Value(m_s32Month));
        editMapLabel.put("Day", XmlDevice.setS32Value(m_s32Day));
        editMapLabel.put("RecordType", XmlDevice.setS32Value(m_s32Type));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetDevRdDateTimeInfo", editMapLabel);
        // The request is sent without waiting. Its reply reaches m_handler as message 0x1234 with
        // the GetDevRdDateTimeInfo label.
        NetManage.getSingleton().reqTap(bytesXml, 3875);

        // A new time line holding only the date clears the previous ranges from the bar at once,
        // before any reply arrives.
        m_stReplayTimeLine = new StructReplayTimeLine();
        m_stReplayTimeLine.setYear(m_s32Year);
        m_stReplayTimeLine.setMon(m_s32Month);
        m_stReplayTimeLine.setDay(m_s32Day);
        m_timeBarView.setVideoTime(m_stReplayTimeLine);
    }

    /**
     * 处理回放时间列表: each Ln entry is one recording, StartTime to EndTime in seconds of the day.
     */
    private void processRecordList(Document document, String[] arrayLabels) {
        // parseLnList may return null, or its result may lack Ln. In either case no range is
        // added, and the empty-list branch below runs.
        HashMap<String, Object> hmData = XmlDevice.parseLnList(document, arrayLabels);
        List<HashMap<String, Object>> listHm = hmData == null ? null : (List<HashMap<String, Object>>) hmData.get("Ln");
        if (listHm != null) {
            for (HashMap<String, Object> hmTime : listHm) {
                // Each StartTime and EndTime string is read as an int, and the pair is added as
                // one range, in reply order.
                m_stReplayTimeLine.addReplayTimeLine(XmlDevice.getS32Value((String) hmTime.get("StartTime")),
                        XmlDevice.getS32Value((String) hmTime.get("EndTime")));
            }
        }
        // If no range was added, the bar is reset and the no-recording tip is shown instead.
        if (m_stReplayTimeLine.getListTime().size() > 0) {
            m_timeBarView.setVideoTime(m_stReplayTimeLine);
        } else {
            m_timeBarView.reset();
            ToastUtil.showTips(R.string.all_no_replay);
        }
    }

    /**
     * Plays the chosen day and channel from s32TimeSec (second of the day).
     */
    private void startReplay(int s32TimeSec) {
        // Without a video view (outside onStart to onStop), the pick is ignored and
        // m_s32PlayTimeSec is left unchanged.
        if (m_videoView == null) {
            return;
        }
        // A running playback is stopped first, so a new pick replaces it rather than running
        // beside it.
        if (m_bIsPlay) {
            m_videoView.stopReplay();
        }
        // Year, month and day are narrowed to short and byte to match the view's parameters; month
        // 12 and day 31 fit easily.
        m_videoView.setWaitReplayTime(m_strDevId, m_s32Ch, m_s32Type, (short) m_s32Year, (byte) m_s32Month,
                (byte) m_s32Day, s32TimeSec);
        // The second is kept so the control button can play from it again after a stop or a view
        // rebuild.
        m_s32PlayTimeSec = s32TimeSec;
        m_bIsPlay = true;
        m_bIsPause = false;
        // While playing, the control icon shows stop.
        m_btnCtrl.setBackgroundResource(R.drawable.replay_stop);
    }

    /**
     * 开始/暂停回放: pauses and resumes a playback; without one, plays from the moment last
     * chosen, else from the day's first recording.
     */
    private void ctrlReplay() {
        if (m_videoView == null) {
            return;
        }
        // During a playback, each tap toggles pause, and the icon shows play while paused.
        if (m_bIsPlay) {
            m_videoView.pausePlayback();
            m_bIsPause = !m_bIsPause;
            m_btnCtrl.setBackgroundResource(m_bIsPause ? R.drawable.replay_play : R.drawable.replay_stop);
        } else if (m_s32PlayTimeSec >= 0) {
            startReplay(m_s32PlayTimeSec);
        } else if (m_stReplayTimeLine.getListTime().size() > 0) {
            // If neither applies, playback starts from the first range in the list as received.
            startReplay(m_stReplayTimeLine.getListTime().get(0).getTimeS());
        } else {
            ToastUtil.showTips(R.string.all_no_replay);
        }
    }

    private void createVideoView() {
        // Connection mode 45 selects VideoViewEx; every other mode gets the plain VideoView.
        if (SharedPreferencesUtil.getConnectionMode(m_strDevId) == 45) {
            m_videoView = new VideoViewEx(this);
        } else {
            m_videoView = new VideoView(this);
        }

        // The view's connection data holds the server address, port and account, plus the device
        // id, channel and mode.
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());
        MaDataBase dataBase = new MaDataBase();
        String strP2pId = dataBase.getDevP2pId(m_strDevId);
        // P2P is used only when it is enabled in preferences and the device has a P2P id. In that
        // case the device is added to NetManageAll with its P2P password, and the view also gets
        // the NetManageAll manager.
        boolean bIsP2p = SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId);
        if (bIsP2p) {
            NetManageAll.getSingleton().addDevice(strP2pId, dataBase.getDevP2pPsw(m_strDevId));
            stNetInfo.setDid(strP2pId);
        }
        stNetInfo.setType(SharedPreferencesUtil.getConnectionMode(m_strDevId));
        stNetInfo.setId(m_strDevId);
        stNetInfo.setCh(m_s32Ch);
        m_videoView.setNetInfo(stNetInfo);
        m_videoView.setNetManage(NetManage.getSingleton().getManage());
        if (bIsP2p) {
            m_videoView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
        }
        m_videoView.setShowBorder(false);
        // A tap on the video works as the play/pause button.
        m_videoView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
            @Override
            public void setOnClick(int s32Cmd, int s32Index) {
                if (s32Cmd == 1) {
                    ctrlReplay();
                }
            }
        }, m_s32Ch);
        // The view fills the frame; destroyVideoView removes it again.
        m_layoutVideoFrame.addView(m_videoView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * With no view, only the flags and the control icon are reset.
     */
    private void destroyVideoView() {
        if (m_videoView != null) {
            // A running playback is stopped before the view is destroyed.
            if (m_bIsPlay) {
                m_videoView.stopReplay();
            }
            m_videoView.destroy();
            m_layoutVideoFrame.removeView(m_videoView);
            m_videoView = null;
        }
        // Clearing the flags makes the next ctrlReplay start a playback rather than pause one.
        // m_s32PlayTimeSec is kept for that start.
        m_bIsPlay = false;
        m_bIsPause = false;
        m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
    }

    /**
     * 设置回放日期, then the channel when the device has several.
     */
    private void showDateDialog() {
        // The date picker sits in a dialog, and the chosen date is applied only on OK.
        final View dialog = getLayoutInflater().inflate(R.layout.dialog_replay, null);
        m_wheelUtil = new WheelUtil(dialog);
        m_wheelUtil.initDateTimePicker();

        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new date is stored before the channel is asked for, so changeRecordList
                // later uses both the new date and the new channel.
                m_s32Year = m_wheelUtil.getYear();
                m_s32Month = m_wheelUtil.getMonth();
                m_s32Day = m_wheelUtil.getDay();
                m_winDialog.dismiss();
                if (m_s32Chs > 1) {
                    showChannelDialog();
                } else {
                    changeRecordList();
                }
            }
        });

        Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
            }
        });

        m_winDialog = new Dialog(this, R.style.DialogWl);
        m_winDialog.setContentView(dialog);
        m_winDialog.show();
    }

    private void showChannelDialog() {
        // The labels are one-based, so 4 channels give CH1 to CH4. The picked index is stored as
        // it is, zero-based.
        String[] arrayCh = new String[m_s32Chs];
        for (int i = 0; i < m_s32Chs; i++) {
            arrayCh[i] = "CH" + (i + 1);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.all_no_select_ch)
                .setItems(arrayCh, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_s32Ch = which;
                        changeRecordList();
                    }
                })
                .show();
    }

    /**
     * A new day or channel: the playback stops, the video view is made for the channel, and the
     * day's recordings are asked for.
     */
    private void changeRecordList() {
        // The view is rebuilt only if one exists, because its connection data holds the channel.
        // Without a view, onStart builds one with the current channel.
        if (m_videoView != null) {
            destroyVideoView();
            createVideoView();
        }
        // The last moment is cleared so the control button plays from the new day's first range.
        m_s32PlayTimeSec = -1;
        updateTitle();
        reqRecordList();
    }
}
