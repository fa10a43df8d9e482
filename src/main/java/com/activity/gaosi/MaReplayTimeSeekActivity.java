/*
 * Plays back recorded video for one channel, chosen by its position in ShotScreenManage, with a
 * time bar for seeking and buttons for play/pause, audio and scale. Each resume builds a new
 * RealView and sends a GetDevRdDateTimeInfo request for today with device id, channel, date and
 * RecordType. The time bar then gets a timeline that holds only the date, plus the view. The
 * Handler fills that timeline with the StartTime/EndTime segments from the reply and restarts play
 * if it was playing at the last stop. The date dialog sends the same request for a picked date.
 */
package com.activity.gaosi;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructReplayTimeLine;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;
import com.util.WheelUtil;
import com.view.RealView;
import com.view.TimeBarScaleView;
import com.view.VideoBaseView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MaReplayTimeSeekActivity extends MaBaseActivity implements View.OnClickListener {

    private TimeBarScaleView m_timeBarScaleView;
    private LinearLayout m_layoutVideoFrame;
    /**
     * Channel whose net info (id, channel) feeds every request and the video view; it is taken
     * from ShotScreenManage in onCreate.
     */
    private StructChInfo m_stChInfo;
    private RealView m_realView;
    private ImageView m_ivSearch;

    private HashMap<String, String> m_editMapLabel;
    /**
     * Current day's timeline; each request replaces it, and processGetTimePlay adds segments to
     * whichever instance is current when the reply arrives.
     */
    private StructReplayTimeLine m_stReplayTimeLine;
    /**
     * Sent as RecordType in every request and to the time bar; onCreate sets it to 0 and nothing
     * here changes it.
     */
    private int m_s32Type;

    private Dialog m_winDialog;
    private WheelUtil m_wheelUtil;


    /**
     * Requested date; the month is 1-based, unlike Calendar.MONTH.
     */
    private int m_s32Year;
    private int m_s32Month;
    private int m_s32Day;

    private Button m_btnCtrl;
    /**
     * Play state, changed only by ctrlReplay; m_btnCtrl's background always follows it.
     */
    private boolean m_bIsPlay;
    /**
     * Play state saved by onStop, used and cleared by the next processGetTimePlay.
     */
    private boolean m_bPlayOnResume;
    private TextView tvTitle;


    //控制按钮监听
    public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_audio:
                    // The icon swaps only when openAudio/closeAudio returns true, so a failed call
                    // leaves the icon matching the real audio state.
                    if (!m_realView.isAudio()) {
                        if (m_realView.openAudio()) {
                            v.setBackgroundResource(R.drawable.replay_close_audio);
                        }
                    } else {
                        if (m_realView.closeAudio()) {
                            v.setBackgroundResource(R.drawable.replay_open_audio);
                        }
                    }
                    break;
                case R.id.btn_ctrl:
                    ctrlReplay();
                    break;
                case R.id.btn_shot:
                    // The button view itself goes to the time bar, which picks the scale unit from
                    // it.
                    if (m_timeBarScaleView != null) {
                        m_timeBarScaleView.setScaleUnit(v);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Index into ShotScreenManage from the "Position" extra; -1 when the extra is absent.
     */
    private int s32Position;

    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message is cast to StructDocument; only replies whose last label is
            // GetDevRdDateTimeInfo are handled, and all others are dropped.
            StructDocument stDocument = (StructDocument) msg.obj;
            String[] arrayLabels = stDocument.getArrayLabels();

            if (arrayLabels[arrayLabels.length - 1].equals("GetDevRdDateTimeInfo")) {
                processGetTimePlay(stDocument);
            }
        }
    };


	/* -----------------------------------------------------------------
     *  函数: onCreate
     * -----------------------------------------------------------------
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_ma_replay_timeseek);
        setBackButton();

        // Registered here so replies to requests sent from this screen reach m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
        s32Position = getIntent().getIntExtra("Position", -1);
        if (s32Position != -1) {
            m_stChInfo = ShotScreenManage.getSingleton().get(s32Position).getChInfo();
        }

        // The title bar's iv_more view is reused as the search icon; its click reaches onClick,
        // which opens the date dialog.
        m_ivSearch = (ImageView) findViewById(R.id.iv_more);
        m_ivSearch.setVisibility(View.VISIBLE);
        m_ivSearch.setImageResource(R.drawable.all_search);
        m_ivSearch.setOnClickListener(this);

        m_layoutVideoFrame = (LinearLayout) findViewById(R.id.layout_videoFrame);
        m_timeBarScaleView = (TimeBarScaleView) findViewById(R.id.tbsv_time);
        ButtonUtil.setButtonListener(this, R.id.btn_shot, m_onClickListener);
        // m_btnCtrl is kept so ctrlReplay can swap its icon.
        m_btnCtrl = ButtonUtil.setButtonListener(this, R.id.btn_ctrl, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(m_stChInfo.getName());

        //设置搜索类型
        m_s32Type = 0;

    }


    @Override
    public void onResume() {
        super.onResume();

        NetManage.getSingleton().registerHandler(m_handler);
        // onStop destroyed the last view, so a new one is needed before setVideoView below hands
        // it to the time bar.
        createVideoView();

        m_editMapLabel = new HashMap<String, String>();

        //获取当前时间
        Calendar calendar = Calendar.getInstance();
        m_s32Year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH starts at 0, so March gives 2 and is stored as 3.
        m_s32Month = calendar.get(Calendar.MONTH) + 1;
        m_s32Day = calendar.get(Calendar.DAY_OF_MONTH);

        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            m_editMapLabel.put("DevId", XmlDevice.setStrValue(m_stChInfo.getNetInfo().getId()));
            m_editMapLabel.put("Channel", XmlDevice.setS32Value(m_stChInfo.getNetInfo().getCh()));
            m_editMapLabel.put("Year", XmlDevice.setS32Value(m_s32Year));
            m_editMapLabel.put("Month", XmlDevice.setS32Value(m_s32Month));
            m_editMapLabel.put("Day", XmlDevice.setS32Value(m_s32Day));
            m_editMapLabel.put("RecordType", XmlDevice.setS32Value(m_s32Type));
            // The request holds DevId, Channel, Year, Month, Day and RecordType; the reply comes
            // back through m_handler.
            byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetDevRdDateTimeInfo", m_editMapLabel);
            NetManage.getSingleton().reqTap(bytesXml, 3875);

            // Until the reply arrives, the time bar gets a timeline with a date and no segments.
            m_stReplayTimeLine = new StructReplayTimeLine();
            m_stReplayTimeLine.setYear(m_s32Year);
            m_stReplayTimeLine.setMon(m_s32Month);
            m_stReplayTimeLine.setDay(m_s32Day);
            m_timeBarScaleView.setInfo(m_stChInfo.getNetInfo().getId(), m_stChInfo.getNetInfo().getCh(), m_s32Type);
            m_timeBarScaleView.setVideoTime(m_stReplayTimeLine);//设置回放时间
            m_timeBarScaleView.setVideoView(m_realView);//设置回放窗口
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_more:
                showDialog();
                break;
            default:
                break;
        }
    }


    @Override
    public void onStop() {
        // Playback stops with the view; processGetTimePlay starts it again after the resume.
        m_bPlayOnResume = m_bIsPlay;
        if (m_bIsPlay) {
            ctrlReplay();
        }
        // Runs after playback stops, so the time bar is not left playing into a destroyed view.
        destroyVideoView();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        m_ivSearch.setVisibility(View.INVISIBLE);
        super.onDestroy();
    }

    /**
     * 开始/暂停回放
     */
    private void ctrlReplay() {
        // Toggles through the time bar; the icon shows the next action: replay_stop while playing,
        // replay_play while stopped.
        if (m_bIsPlay) {
            m_timeBarScaleView.stop();
            m_bIsPlay = false;
            m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
        } else {
            m_timeBarScaleView.play();
            m_bIsPlay = true;
            m_btnCtrl.setBackgroundResource(R.drawable.replay_stop);
        }
    }

    /**
     * 处理回放时间列表
     *
     * @param stDocument
     */
    private void processGetTimePlay(StructDocument stDocument) {
        // Year, Month and Day come from the reply and overwrite the requested date; each "Ln"
        // entry adds one segment, e.g. StartTime 3600 and EndTime 7200 become one segment.
        HashMap<String, Object> hmData = XmlDevice.parseLnList(stDocument.getDocument(), stDocument.getArrayLabels());
        m_stReplayTimeLine.setYear(XmlDevice.getS32Value((String) hmData.get("Year")));
        m_stReplayTimeLine.setMon(XmlDevice.getS32Value((String) hmData.get("Month")));
        m_stReplayTimeLine.setDay(XmlDevice.getS32Value((String) hmData.get("Day")));
        List<HashMap<String, Object>> listHm = (List<HashMap<String, Object>>) hmData.get("Ln");
        for (int i = 0; i < listHm.size(); i++) {

            int s32StartTime = XmlDevice.getS32Value((String) listHm.get(i).get("StartTime"));
            int s32EndTime = XmlDevice.getS32Value((String) listHm.get(i).get("EndTime"));

            m_stReplayTimeLine.addReplayTimeLine(s32StartTime, s32EndTime);
        }

        // With at least one segment, the time bar gets the filled timeline and play resumes if it
        // was on before the stop; with none, the time bar is reset.
        if (m_stReplayTimeLine.getListTime().size() > 0) {
            m_timeBarScaleView.setVideoTime(m_stReplayTimeLine);
            if (m_bPlayOnResume) {
                ctrlReplay();
            }
        } else {
            m_timeBarScaleView.reset();
        }
        // Cleared in both branches, so a later reply, such as one for a date picked in the dialog,
        // does not start play by itself.
        m_bPlayOnResume = false;
        m_timeBarScaleView.setInfo(m_stChInfo.getNetInfo().getId(), m_stChInfo.getNetInfo().getCh(), m_s32Type);

    }

    /**
     * 创建播放控件
     */
    private void createVideoView() {
        // A new RealView per resume, bound to the channel's net info; the click callback toggles
        // play for both commands 0 and 1.
        m_realView = new RealView(this);
        m_realView.setNetInfo(m_stChInfo.getNetInfo());
        m_realView.setShowBorder(false);
        m_realView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
            @Override
            public void setOnClick(int s32Cmd, int s32Index) {

                switch (s32Cmd) {
                    case 0:
                        ctrlReplay();
                        break;
                    case 1:
                        ctrlReplay();
                        break;
                    default:
                        break;
                }

            }

        }, m_stChInfo.getNetInfo().getCh());


        // Fills the whole video frame.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        m_realView.setLayoutParams(layoutParams);
        m_layoutVideoFrame.addView(m_realView, layoutParams);
    }

    private void destroyVideoView() {
        // Stops live play if running, frees the view, removes it from the frame and sets it to
        // null, so a second call does nothing.
        if (m_realView != null) {
            if ((m_realView != null) && m_realView.isPlay()) {
                m_realView.stopPlayReal();
            }
            if (m_realView != null) {
                m_realView.destroy();
            }
            m_layoutVideoFrame.removeView(m_realView);
            m_realView = null;
        }
    }

    /**
     * 设置回放日期
     */
    void showDialog() {

        // Builds the date picker dialog; OK repeats the onResume request for the picked date, and
        // Cancel only closes it.
        final View dialog = getLayoutInflater().inflate(R.layout.dialog_replay, null);
        m_wheelUtil = new WheelUtil(dialog);
        m_wheelUtil.initDateTimePicker();

        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the old day's segments from the timeline the time bar holds before the
                // new request goes out.
                m_stReplayTimeLine.getListTime().clear();

                // The wheel's month is stored as-is in m_s32Month and sent as Month.
                m_s32Year = m_wheelUtil.getYear();
                m_s32Month = m_wheelUtil.getMonth();
                m_s32Day = m_wheelUtil.getDay();
                m_winDialog.dismiss();
                if (m_editMapLabel != null) {
                    m_editMapLabel.clear();
                    m_editMapLabel.put("DevId", XmlDevice.setStrValue(m_stChInfo.getNetInfo().getId()));
                    m_editMapLabel.put("Channel", XmlDevice.setS32Value(m_stChInfo.getNetInfo().getCh()));
                    m_editMapLabel.put("Year", XmlDevice.setS32Value(m_s32Year));
                    m_editMapLabel.put("Month", XmlDevice.setS32Value(m_s32Month));
                    m_editMapLabel.put("Day", XmlDevice.setS32Value(m_s32Day));
                    m_editMapLabel.put("RecordType", XmlDevice.setS32Value(m_s32Type));
                    byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetDevRdDateTimeInfo", m_editMapLabel);
                    NetManage.getSingleton().reqTap(bytesXml, 3875);

                    // A new timeline for the picked date; processGetTimePlay fills it when the
                    // reply arrives.
                    m_stReplayTimeLine = new StructReplayTimeLine();
                    m_stReplayTimeLine.setYear(m_s32Year);
                    m_stReplayTimeLine.setMon(m_s32Month);
                    m_stReplayTimeLine.setDay(m_s32Day);
                    m_timeBarScaleView.setInfo(m_stChInfo.getNetInfo().getId(), m_stChInfo.getNetInfo().getCh(), m_s32Type);
                    m_timeBarScaleView.setVideoTime(m_stReplayTimeLine);//设置回放时间
                    m_timeBarScaleView.setVideoView(m_realView);//设置回放窗口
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


        // The dialog is built each time the search icon is tapped, and m_winDialog points at the
        // newest one.
        m_winDialog = new Dialog(this, R.style.DialogWl);
        m_winDialog.setContentView(dialog);
        m_winDialog.show();

    }

}
