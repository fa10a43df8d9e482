/*
 * Sends a Wi-Fi name and password as sound, listens for sound-encoded data, and shows progress and
 * results in a tips text view. The player and the recognizer get the same frequency table. Their
 * listener callbacks only post messages to m_handler, whose MyHandler updates the views on the
 * thread that created it. When playback starts the configure button is disabled, and when it ends
 * the button is enabled again; a non-empty recognition result plays a tone and reports success.
 * The SSID field is filled from the current connection in onResume and from Wi-Fi broadcasts, and
 * a scan list lets the user pick a name.
 */
package com.activity.defense;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalrino.R;
import com.util.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import voice.SSIDWiFiInfo;
import voice.decoder.DataDecoder;
import voice.decoder.VoiceRecognizer;
import voice.decoder.VoiceRecognizerListener;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

public class MaIpcAcousticCommunicationExActivity extends MaBaseActivity {

    /**
     * Message codes posted by the player and recognizer callbacks and dispatched in
     * MyHandler.handleMessage; each value must stay distinct for the dispatch to pick the right
     * branch.
     */
    private final static int MSG_RECG_TEXT = 1;
    private final static int MSG_RECG_START = 2;
    private final static int MSG_PLAY_START = 3;
    private final static int MSG_PLAY_END = 4;
    private final static int MSG_PLAY_STEP = 5;

    /**
     * Plays the short alert when a non-empty recognition result arrives; it is created at volume
     * 100 on the system stream and released in onDestroy.
     */
    private ToneGenerator m_toneGenerator;

    private VoicePlayer m_voicePlayer;

    private VoiceRecognizer m_voiceRecognizer;

    /**
     * Assigned by the MyHandler constructor rather than directly in onCreate, so every listener
     * that writes to it relies on m_handler having been built first.
     */
    private TextView m_tvPlayButtonTips;

    private EditText m_etSsid;
    private EditText m_etPsw;

    private Handler m_handler;

    private ListView m_lvSsid;

    /**
     * SSID names from the last non-empty Wi-Fi scan in onResume; null until then, and both the
     * list setup and the icon toggle treat null or empty as no networks.
     */
    private String[] m_aryStrSsid;

    private LinearLayout m_llListSsid;

    private ProgressBar m_progressConfig;

    private Button btn_config;

    static {
        // Loaded when the class is initialized, so it is in place before any onCreate builds the
        // player and recognizer.
        System.loadLibrary("voiceRecog");
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_acoustic_communication_ex);

        this.setBackButton();
        this.setTitle(R.string.sound_recognition_wifi);

        // 初始化数字的频率
        int[] freqs = new int[19];
        int baseFreq = 4000;
        // Builds 19 evenly spaced values 150 apart starting at 4000: i = 0 gives 4000, i = 1 gives
        // 4150, and i = 18 gives 4000 + 18 * 150 = 6700. The player and the recognizer both
        // receive this same array.
        for (int i = 0; i < freqs.length; i++) {
            freqs[i] = i * 150 + baseFreq;
        }

        m_toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);

        m_voicePlayer = new VoicePlayer();
        m_voicePlayer.setFreqs(freqs);
        // The callbacks only post messages, and the views change later in MyHandler, which runs on
        // the thread that created it, the one running onCreate.
        m_voicePlayer.setListener(new VoicePlayerListener() {
            // 开始播放
            public void onPlayStart(VoicePlayer player) {
                // m_handler is read when the callback runs, not when the listener is set, so it
                // must be assigned before playback can start; here it is assigned further down in
                // onCreate.
                m_handler.sendMessage(m_handler.obtainMessage(MSG_PLAY_START));
            }

            // 一步数据播放完成
            public void onPlayEnd(VoicePlayer player) {
                m_handler.sendMessage(m_handler.obtainMessage(MSG_PLAY_END));
            }
        });

        m_voiceRecognizer = new VoiceRecognizer(16000);
        m_voiceRecognizer.setFreqs(freqs);
        m_voiceRecognizer.setListener(new VoiceRecognizerListener() {
            // 开始识别
            public void onRecognizeStart(float _soundTime) {
                m_handler.sendMessage(m_handler.obtainMessage(MSG_RECG_START));
            }

            // 一步数据识别完成
            public void onRecognizeEnd(float _soundTime, int _result, String _hexData) {
                // Stays empty when recognition fails, and MyHandler ignores empty text, so a
                // failed attempt changes nothing on screen.
                String strData = "";

                // 0 表示识别成功
                if (_result == 0) {
                    // The hex text is handed to the decoder as its default-charset bytes, and the
                    // decoded info type picks how the rest is read; types other than 3 and 1 show
                    // the unknown-data string.
                    byte[] hexData = _hexData.getBytes();
                    // 读取类型
                    int infoType = DataDecoder.decodeInfoType(hexData);
                    // 消息类型为文本
                    if (infoType == 3) {
                        strData = DataDecoder.decodeString(_result, hexData);
                    }
                    // 判断消息类型是否为wifi账号信息
                    else if (infoType == 1) {
                        SSIDWiFiInfo wifi = DataDecoder.decodeSSIDWiFi(_result, hexData);
                        // Both fields are joined into one line, for example ssid:Home,pwd:abc.
                        strData = "ssid:" + wifi.ssid + ",pwd:" + wifi.pwd;
                    } else {
                        strData = (String) getText(R.string.all_unknown_data);
                    }
                }

                m_handler.sendMessage(m_handler.obtainMessage(MSG_RECG_TEXT, strData));
            }
        });

        // Built before the receiver and the click and touch listeners are set up, and its
        // constructor also stores the tips view that those listeners clear or write.
        m_handler = new MyHandler((TextView) findViewById(R.id.btn_play_tips));

        m_etSsid = (EditText) findViewById(R.id.et_ssid);
        m_etPsw = (EditText) findViewById(R.id.et_psd);

        m_lvSsid = (ListView) findViewById(R.id.lv_list);
        m_llListSsid = (LinearLayout) findViewById(R.id.layout_list_ssid);

        m_progressConfig = (ProgressBar) findViewById(R.id.config_progress);

        btn_config = (Button) findViewById(R.id.btn_play_voice);

        ImageButton ivWifiicon = (ImageButton) findViewById(R.id.ibtn_wifi_icon);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // Registered here and unregistered only in onDestroy, so the SSID field keeps following
        // connection changes for the whole life of the activity.
        registerReceiver(m_broadcastReceiver, intentFilter);

        // 点击wifi图标展开或收起wifi列表
        ivWifiicon.setTag(ivWifiicon);
        // The list opens only when the last scan found networks; otherwise it is forced hidden.
        // The icon shows all_down while the list is open and dev_item_arrow while it is closed.
        ivWifiicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_tvPlayButtonTips.setText("");
                ivWifiicon.setBackgroundResource(R.drawable.all_down);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_etPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                if (m_aryStrSsid != null && m_aryStrSsid.length > 0) {
                    if (m_llListSsid.isShown()) {
                        m_llListSsid.setVisibility(View.GONE);
                        ivWifiicon.setBackgroundResource(R.drawable.dev_item_arrow);
                    } else {
                        m_llListSsid.setVisibility(View.VISIBLE);
                        ivWifiicon.setBackgroundResource(R.drawable.all_down);
                    }
                } else {
                    m_llListSsid.setVisibility(View.GONE);
                    ivWifiicon.setBackgroundResource(R.drawable.dev_item_arrow);
                }
            }
        });

        // Touching either field clears any earlier error or status tip; returning false leaves the
        // touch to the EditText, so focus and editing still work.
        m_etPsw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_tvPlayButtonTips.setText("");

                return false;
            }
        });

        m_etSsid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_tvPlayButtonTips.setText("");

                return false;
            }
        });

        // 点击配网开始事件
        btn_config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                // Checks run in order: empty SSID, then empty password, then length. For example,
                // an 8-character SSID with a 25-character password reaches the length branch,
                // shows that message and plays nothing.
                String strSsid = m_etSsid.getText().toString();
                String strPsd = m_etPsw.getText().toString();

                // 密码和名称都不能为空
                if (TextUtils.isEmpty(strSsid)) {
                    m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.red));
                    m_tvPlayButtonTips.setText(R.string.sound_recognition_ssid_empty);
                } else if (TextUtils.isEmpty(strPsd)) {
                    m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.red));
                    m_tvPlayButtonTips.setText(R.string.sound_recognition_ssid_empty);
                }
                // 名称和密码长度限制24位
                else if (strSsid.length() > 24 || strPsd.length() > 24) {
                    m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.red));
                    m_tvPlayButtonTips.setText(R.string.sound_recognition_psd_and_ssid_length);
                } else {
                    // 开始播放
                    m_voicePlayer.play(DataEncoder.encodeSSIDWiFi(strSsid, strPsd), 3, 1500);

                    m_progressConfig.setVisibility(View.VISIBLE);
                }
            }
        });
        // The volume is raised before recognition starts; the recognizer begins listening at once
        // and is started again in each onResume.
        autoSetAudioVolumn();
        m_voiceRecognizer.start();
    }

    /**
     * Sets the music stream to 60 percent of its maximum, truncated toward zero: a maximum of 15
     * gives 9, and a maximum of 7 gives 4.2, so 4. Flags 0 change the level without showing the
     * volume UI.
     */
    public void autoSetAudioVolumn() {
        AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int max_music = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) ((double) max_music * 0.6), 0);
    }

    /**
     * 1.当页面activity 失去焦点时，停止录音
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Each pause stops the recognizer and each resume starts it again, so it only listens
        // while the activity is in the foreground.
        m_voiceRecognizer.stop();
    }


    /**
     * 1.检查wifi连接名称
     * 2.获取wifi列表， 扫描后更新列表
     * 3.设置列表选择wifi后，自动填充名称并清空密码
     */
    @Override
    protected void onResume() {

        super.onResume();
        m_voiceRecognizer.start();
        NetworkManager networkManager = new NetworkManager();
        // The SSID field is overwritten only when Wi-Fi is on; otherwise it keeps what it held.
        if (networkManager.getWifiManager().isWifiEnabled())
            m_etSsid.setText(networkManager.getCurrentSSID());


        List<ScanResult> listLocal = networkManager.getWifiManager().getScanResults();
        int s32Count = listLocal.size();
        // An empty scan leaves m_aryStrSsid unchanged, so a list from an earlier resume is reused,
        // and the array stays null if no scan has found anything yet.
        if (s32Count > 0) {
            m_aryStrSsid = new String[s32Count];
            for (int i = 0; i < s32Count; i++) {
                ScanResult localScanResult = listLocal.get(i);
                m_aryStrSsid[i] = localScanResult.SSID;
            }
        }

        List<HashMap<String, Object>> data = new ArrayList<>();

        if (m_aryStrSsid != null && m_aryStrSsid.length > 0) {
            for (String ssid : m_aryStrSsid) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("ssid", ssid);
                data.add(map);
            }

            // Each row maps the "ssid" key to the tv_title view of item_wifi_ssid_name.
            SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.item_wifi_ssid_name, new String[]{"ssid"}, new int[]{R.id.tv_title});
            m_lvSsid.setAdapter(adapter);
            m_lvSsid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    m_llListSsid.setVisibility(View.GONE);
                    m_etPsw.setText("");
                    // The password is cleared on any pick so an old password is not paired with a
                    // new name; only a position inside the current array fills the SSID field.
                    if (position < m_aryStrSsid.length)
                        m_etSsid.setText(m_aryStrSsid[position]);
                }
            });
        }
    }

    /**
     * 注销wifi状态广播
     */
    @Override
    protected void onDestroy() {
        // m_broadcastReceiver is set by its field initializer, so the receiver registered in
        // onCreate is unregistered here before the activity is torn down.
        if (m_broadcastReceiver != null) {
            MaIpcAcousticCommunicationExActivity.this.unregisterReceiver(m_broadcastReceiver);
        }
        m_toneGenerator.release();
        super.onDestroy();
    }

    /**
     * Runs on the thread that created it, the one running onCreate, so it may touch views; its
     * constructor only stores the tips view into the activity field.
     */
    class MyHandler extends Handler {

        public MyHandler(TextView playTips) {
            m_tvPlayButtonTips = playTips;
        }

        @Override
        public void handleMessage(Message msg) {
            // A non-empty recognition text triggers only the tone, the success message and hiding
            // the progress bar; the decoded text itself is not displayed.
            if (msg.what == MSG_RECG_TEXT) {
                String s = (String) msg.obj;

                if (!TextUtils.isEmpty(s)) {
                    m_toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_NETWORK_LITE);
                    m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.black));
                    m_tvPlayButtonTips.setText(R.string.sound_recognition_ok);
                    m_progressConfig.setVisibility(View.INVISIBLE);
                }
            } else if (msg.what == MSG_RECG_START) {

            } else if (msg.what == MSG_PLAY_START) {
                // Keeps the button from issuing another play until MSG_PLAY_END makes it clickable
                // again.
                btn_config.setClickable(false);
                m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.black));
                m_tvPlayButtonTips.setText(R.string.sound_recognition_play_in);
            } else if (msg.what == MSG_PLAY_STEP) {
                String s = (String) msg.obj;
            } else if (msg.what == MSG_PLAY_END) {
                // Clears the playing message and hides the progress bar even when no recognition
                // reply has arrived.
                btn_config.setClickable(true);
                m_tvPlayButtonTips.setText("");
                m_progressConfig.setVisibility(View.INVISIBLE);

            }
            super.handleMessage(msg);
        }
    }

    /**
     * A supplicant disconnect clears the SSID field, and a network reaching CONNECTED refills it
     * with the current SSID and makes it editable and focusable. The other two registered actions
     * also arrive here but match neither branch.
     */
    BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {// 是否连上热点
                boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
                if (!connected) {
                    m_etSsid.setText("");
                }
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    //连接上热点了
                    NetworkManager networkManager = new NetworkManager();
                    m_etSsid.setText(networkManager.getCurrentSSID());
                    m_etSsid.setEnabled(true);
                    m_etSsid.setFocusable(true);
                    m_etSsid.setFocusableInTouchMode(true);
                }
            }
        }
    };
}
