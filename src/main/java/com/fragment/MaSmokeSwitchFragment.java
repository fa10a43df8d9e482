/*
 * A fragment lets the user fire a smoke device switch by holding a control area for a timed press
 * and then confirming twice. On creation it registers m_handler with the network singleton and
 * asks for the device data in one of two ways: an XML area device list when the host activity's
 * source type is 0 or 1, or a structured smoke device group otherwise. Replies reach m_handler,
 * which stores the first usable device number and enables control. Holding the control runs a
 * countdown on the circular seek bar through m_seekBarHandler. When the countdown completes, a
 * confirmation dialog opens, then a control dialog sends the switch-on request by the path chosen
 * at start.
 */
package com.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.activity.defense.MaFishEyeExActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructSmokeSwitch;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.CircularSeekBar;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Needs a MaFishEyeExActivity host, since onCreateView casts getActivity() to it without a check.
 */
public class MaSmokeSwitchFragment extends MaBaseFragment {
    private MaFishEyeExActivity m_fishEyeActivity;//防区管理Activity
    private CircularSeekBar m_circularSeekBar;//圆形进度条
    /**
     * Starts at SEEK_BAR_TOTAL_TIME on each press and drops by SEEK_BAR_DELAY_TIME per tick, so
     * 1000 reaches 0 after 20 ticks.
     */
    private int m_s32SeekBarCurrentTime;//按住按钮剩余时间
    /**
     * Turned on only by m_handler once a reply yields a device; until then a press shows a tip and
     * starts no countdown.
     */
    private boolean m_bCtrlSmokeSwitchEn = false;//允许控制烟感开关
    /**
     * Stays 0 until a reply supplies a device, and is sent as the device number in the control
     * request.
     */
    private int m_s32DevNo = 0;//烟感设备编号
    private LoadingDialog m_loadingDialog;//对话框工具
    /**
     * Set only by reqAreaDevListStruct, and decides in showCtrlDialog whether reqCtrlSmoke or the
     * XML CtrlDev request is used.
     */
    private boolean m_bIsGSM = false;//判定平台是否是GSM平台
    //进度条Handler
    private final int SEEK_BAR_START = 1;
    private final int SEEK_BAR_MORE = 2;
    private final int SEEK_BAR_STOP = 3;
    private final int SEEK_BAR_FINISH = 4;
    /**
     * The bar's maximum equals this total, so the progress value is the remaining time itself;
     * with 50 ms ticks, FINISH is posted about 1050 ms after the press (20 decrements plus one
     * tick that finds 0).
     */
    private final int SEEK_BAR_TOTAL_TIME = 1000;//进度条时间
    private final int SEEK_BAR_DELAY_TIME = 50;//进度条刷新间隔

    public static MaSmokeSwitchFragment newInstance() {
        return new MaSmokeSwitchFragment();
    }

    /**
     * Builds the view, wires press-and-hold on the control area, registers for network replies and
     * sends the first device request.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_fishEyeActivity = (MaFishEyeExActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_ma_smoke_swich, container, false);
        LinearLayout llCtrl = (LinearLayout) ViewUtil.setViewListener(view, R.id.ll_ctrl, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });

        m_circularSeekBar = (CircularSeekBar) view.findViewById(R.id.circularSeekBar);
        // Setting the maximum to the total lets the remaining-time counter be passed straight to
        // setProgress.
        m_circularSeekBar.setMaxProgress(SEEK_BAR_TOTAL_TIME);
        m_loadingDialog = new LoadingDialog(m_fishEyeActivity);
        llCtrl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (m_bCtrlSmokeSwitchEn) {
                            // The bar is hidden here and made visible again by SEEK_BAR_START,
                            // which also refills it to the full value.
                            m_circularSeekBar.setVisibility(View.GONE);
                            m_seekBarHandler.sendEmptyMessage(SEEK_BAR_START);
                        } else {
                            ToastUtil.showTips(R.string.setting_smoke_switch_en);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (m_bCtrlSmokeSwitchEn) {
                            // Releasing or cancelling before the countdown ends sends STOP, which
                            // drops the pending tick so FINISH is never reached.
                            m_seekBarHandler.sendEmptyMessage(SEEK_BAR_STOP);
                        }
                        break;
                }
                // Returning false leaves the event to the view's own touch handling.
                return false;
            }
        });
        // Registered before either request is sent, so m_handler is in place for the replies.
        NetManage.getSingleton().registerHandler(m_handler);
        int s32SourceType = m_fishEyeActivity.getSourceType();
        // Source types 0 and 1 use the XML list; any other value uses the structured group
        // request.
        if (s32SourceType == 0
                || s32SourceType == 1) {
            reqAreaDevList();
        } else {
            reqAreaDevListStruct();
        }
        return view;
    }

    //请求防区设备列表，解析防区设备的设备编号，用于控制烟感开关
    private void reqAreaDevList() {
        HashMap<String, String> editMapLabel = new HashMap<>();
        // Asks for area 1 starting at offset 0; the reply is parsed by m_handler under the
        // AreaDevList label.
        editMapLabel.put("AreaNo", XmlDevice.setS32Value(1));
        editMapLabel.put("Offset", XmlDevice.setS32Value(0));
        String[] arrayParseList = new String[]{"AreaNo", "Total", "Offset", "Ln"};
        byte[] bytesXml = XmlDevice.setSimplePara(m_fishEyeActivity.getDevId(), "Home", "AreaDevList", editMapLabel, arrayParseList);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * Runs the hold countdown as a message loop: START refills and schedules a tick, each MORE
     * tick decrements and reschedules, STOP cancels pending ticks, FINISH opens the confirmation.
     */
    private Handler m_seekBarHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SEEK_BAR_START:
                    m_circularSeekBar.setVisibility(View.VISIBLE);
                    m_s32SeekBarCurrentTime = SEEK_BAR_TOTAL_TIME;
                    m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
                    m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
                    break;
                case SEEK_BAR_MORE:
                    // Example: at 50 the tick leaves 0 and reschedules; the next tick sees 0 and
                    // posts FINISH instead.
                    if (m_s32SeekBarCurrentTime > 0) {
                        m_s32SeekBarCurrentTime -= SEEK_BAR_DELAY_TIME;
                        m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
                        m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
                    } else {
                        m_seekBarHandler.sendEmptyMessage(SEEK_BAR_FINISH);
                    }
                    break;
                case SEEK_BAR_STOP:
                    m_circularSeekBar.setVisibility(View.INVISIBLE);
                    // Removing pending ticks ends the loop; without it the countdown would keep
                    // running after release and still open the confirmation.
                    m_seekBarHandler.removeMessages(SEEK_BAR_MORE);
                    break;
                case SEEK_BAR_FINISH:
                    m_circularSeekBar.setVisibility(View.INVISIBLE);
                    confirmDialog();//进行二次确认
                    break;
            }
            return false;
        }
    });
    //处理服务器回调的命令字
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Dispatches on the reply code: 4660 carries a parsed XML document, 36913 a control
            // result in arg1, and 36912 a smoke device group.
            int s32Cmd = msg.what;
            if (s32Cmd == 4660) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                // The last label names the reply type and picks the branch below.
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                // Cancelled for every document reply, including list replies where no loading
                // dialog was shown.
                m_loadingDialog.cancel();
                if ("CtrlDev".equals(lastLabel)) {
                    XmlDevice.showXmlResultToastTips(document, arrayLabels);
                } else if ("AreaDevList".equals(lastLabel)) {
                    List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>) XmlDevice.parseLnListNoType(stDocument.getDocument(), arrayLabels).get("Ln");
                    for (HashMap<String, Object> hm : listData) {
                        // Defaults to 0, so a missing or non-numeric CtlType (parseInt throws
                        // NumberFormatException on both) never matches 10.
                        int s32CtrlType = 0;
                        try {
                            s32CtrlType = Integer.parseInt((String) hm.get("CtlType"));
                        } catch (NumberFormatException e) {//如果字符串不是数字，则数字格式转换出错
                            e.printStackTrace();
                        }
                        // The first row with type 10 wins; break stops the scan, so later matching
                        // rows are ignored.
                        if (s32CtrlType == 10) {
                            m_s32DevNo = XmlDevice.getS32Value((String) hm.get("DevNo"));
                            ToastUtil.showTips(R.string.setting_smoke_switch_get);
                            m_bCtrlSmokeSwitchEn = true;
                            break;
                        }
                    }
                } else {
                    LogUtil.d("lastLabel=" + lastLabel);
                }
            } else if (s32Cmd == 36913) {
                m_loadingDialog.cancel();
                // arg1 of 0 counts as success; any other value shows the failure tip.
                if (msg.arg1 == 0) {
                    ToastUtil.showTips(R.string.all_ctrl_success);
                } else {
                    ToastUtil.showTips(R.string.all_ctrl_fail);
                }
            } else if (s32Cmd == 36912) {
                StructSmokeSwitch stSmokeSwitch = (StructSmokeSwitch) msg.obj;
                if (stSmokeSwitch != null) {
                    StructSmokeSwitch.SmokeSwitch[] smokeSwitch = stSmokeSwitch.getStSmokeSwitch();
                    for (int i = 0; i < smokeSwitch.length; i++) {
                        // Entries whose area and device numbers are both 0 are skipped; e.g.
                        // entries (0,0) then (2,5) give device number 5.
                        if (smokeSwitch[i].getAreaNo() == 0 && smokeSwitch[i].getDevNo() == 0) {
                            continue;
                        } else {
                            m_s32DevNo = smokeSwitch[i].getDevNo();
                            ToastUtil.showTips(R.string.setting_smoke_switch_get);
                            m_bCtrlSmokeSwitchEn = true;
                            break;
                        }
                    }
                }
            } else {
                LogUtil.d("message.what=" + s32Cmd);
            }
            return false;
        }
    });

    //GSM平台请求烟感设备组
    private void reqAreaDevListStruct() {
        // Marks this path so the later control request goes through reqCtrlSmoke instead of the
        // XML CtrlDev request.
        m_bIsGSM = true;
        NetManage.getSingleton().setDeviceId(m_fishEyeActivity.getDevId());
        // The handler is passed with the request, and its reply is handled under code 36912.
        NetManage.getSingleton().reqGetSmokeDevGroup(m_handler);
    }

    //二次确认对话框
    private void confirmDialog() {
        // First confirmation after the hold completes; only its positive button leads on to
        // showCtrlDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_fishEyeActivity);
        builder.setMessage(R.string.setting_smoke_switch_sure);
        builder.setTitle(R.string.all_tips);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int s32Which) {
                //显示控制对话框
                showCtrlDialog();
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.all_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int s32Which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    //展示控制框
    private void showCtrlDialog() {
        // Second confirmation; its positive button sends the switch request and shows the loading
        // dialog until m_handler gets a reply.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_fishEyeActivity);
        builder.setMessage(R.string.setting_smoke_switch_open_sure);
        builder.setTitle(R.string.all_tips);
        //OnOffStatus，0，关
        //OnOffStatus，1，开
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int s32Which) {
                // The path follows m_bIsGSM, both send the stored device number, and 1 is the on
                // status.
                if (m_bIsGSM) {
                    NetManage.getSingleton().reqCtrlSmoke(m_s32DevNo,1);
                } else {
                    reqCtrlSmokeSwitch(m_s32DevNo);
                }
                ToastUtil.showTips(R.string.all_send_success);
                // Shown after sending; m_handler cancels it when a CtrlDev document or a 36913
                // result arrives.
                m_loadingDialog.show();
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.all_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int s32Which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Builds a CtrlDev request for the given device with OnOffStatus 1 and Index 0; its reply
     * comes back as a document whose last label is CtrlDev and is shown as a result toast.
     */
    private void reqCtrlSmokeSwitch(int s32Index) {
        HashMap<String, String> editMapLabel = new HashMap<>();
        editMapLabel.put("DevNo", XmlDevice.setS32Value(s32Index));
        editMapLabel.put("OnOffStatus", XmlDevice.setS32Value(1));
        editMapLabel.put("Index", XmlDevice.setS32Value(0));
        byte[] bytesXml = XmlDevice.setSimplePara(m_fishEyeActivity.getDevId(), "Home", "CtrlDev", editMapLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    @Override
    public void onDestroy() {
        // Cancels the loading dialog if a request is still pending, so it does not outlive the
        // fragment.
        if (m_loadingDialog.isShowing()) {
            m_loadingDialog.cancel();
        }
        super.onDestroy();
    }
}
