/*
 * Drives a colour LED device. On creation it fetches the device's action list, and the reply maps
 * the action names on, off, moveToLevel and moveToHueAndSaturation to the command codes that the
 * buttons, the brightness bar and the colour wheel then send in CtrlDev requests. All requests and
 * replies go through the NetManage singleton and m_handler. Each control request shows a wait
 * dialog that the next reply dismisses. Until the action list reply arrives, the four command
 * fields hold their default of 0.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;

import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;
import com.view.HSVColorWheel;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaDevColorLedActivity extends MaBaseActivity {
    private int m_s32DevNo;
    /**
     * The four command codes are filled only by the GetDevActList reply. A name missing from that
     * list leaves its code at 0.
     */
    private int m_s32CmdOpen;
    private int m_s32CmdClose;
    private int m_s32CmdHAS;
    private int m_s32CmdBright;
    private String m_strDevId;
    private LoadingDialog m_dialogWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_led);

        setBackButton();

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        // -1 marks a missing device number and triggers finish.
        m_s32DevNo = intent.getIntExtra("IT_DEV_NUM", -1);
        if (m_s32DevNo == -1) {
            finish();
        }
        setTitle(intent.getStringExtra("IT_TITLE"));

        SeekBar sbLight = (SeekBar) findViewById(R.id.sb_light);
        sbLight.setProgress(0);
        sbLight.setOnSeekBarChangeListener(m_onSeekBarChangeListener);

        HSVColorWheel colorPickerView = (HSVColorWheel) findViewById(R.id.hsv_color_view);
        // Initial colour shown on the wheel. No request is sent for it.
        colorPickerView.setColor(0xFF4488CC);

        colorPickerView.setListener(new HSVColorWheel.OnColorSelectedListener() {
            @Override
            public void colorSelected(Integer color) {
            }

            @Override
            public void colorSelectedHSV(float[] colorHSV) {
                // Both the drag and the end-of-drag callbacks send a request, so a single drag can
                // produce many CtrlDev requests.
                ctrlLedHAS(colorHSV);
            }

            @Override
            public void colorSelectedEndHSV(float[] colorHSV) {
                ctrlLedHAS(colorHSV);

            }

        });

        ButtonUtil.setButtonListener(this, R.id.btn_open, m_listener);
        ButtonUtil.setButtonListener(this, R.id.btn_close, m_listener);

        m_dialogWait = new LoadingDialog(this);

        NetManage.getSingleton().registerHandler(m_handler);
        // The handler is registered before the request so the action list reply is routed here.
        reqActions();

    }

    View.OnClickListener m_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_open:
                    reqCtrlDev(m_s32CmdOpen);
                    break;
                case R.id.btn_close:
                    reqCtrlDev(m_s32CmdClose);
                    break;
                default:
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener m_onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Fires for every progress change, from the user or from code, and sends one
            // brightness request each time, with the bar's progress used directly as Level.
            ctrlLedBright(progress);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        NetManage.getSingleton().registerHandler(m_handler);
    }

    /**
     * Requests the device's supported actions. The reply is read in the GetDevActList branch of
     * m_handler.
     */
    private void reqActions() {
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
        byte[] bytesXml = XmlDevice.setSimplePara(
                m_strDevId,
                "Home",
                "GetDevActList",
                hmLabel,
                R.array.GetDevActionLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * Sends hue and saturation using the command code mapped from moveToHueAndSaturation. Index is
     * always 0.
     */
    private void ctrlLedHAS(float[] colorHSV) {
        m_dialogWait.show();
        // scale hue (0..360) and saturation (0..1) to 0..255
        int hh = (int) (colorHSV[0] * 255.0f / 360.0f);
        // Multiplying by 255000 and dividing by 1000 equals multiplying by 255. For example, hue
        // 180 gives 127 and saturation 0.5 gives 127.5, which the cast truncates to 127.
        int ss = (int)(colorHSV[1] * 255000.0f / 1000.0f);
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Index", XmlDevice.setS32Value(0));
        hmLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
        hmLabel.put("Cmd", XmlDevice.setS32Value(m_s32CmdHAS));
        hmLabel.put("Hue", XmlDevice.setS32Value(hh));
        hmLabel.put("Sat", XmlDevice.setS32Value(ss));
        byte[] bytesXml = XmlDevice.setSimplePara(
                m_strDevId,
                "Home",
                "CtrlDev",
                hmLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);


    }

    /**
     * brightPercent is the seek bar's progress, so its range follows the bar's maximum set in the
     * layout.
     */
    private void ctrlLedBright(int brightPercent) {
        m_dialogWait.show();
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Index", XmlDevice.setS32Value(0));
        hmLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
        hmLabel.put("Cmd", XmlDevice.setS32Value(m_s32CmdBright));
        hmLabel.put("Level", XmlDevice.setS32Value(brightPercent));
        byte[] bytesXml = XmlDevice.setSimplePara(
                m_strDevId,
                "Home",
                "CtrlDev",
                hmLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * Handles every reply while registered. The wait dialog is closed first for any reply under
     * this message code, whatever request it answers.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    if (m_dialogWait.isShowing()) {
                        m_dialogWait.dismiss();
                    }
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    String lastLabel = arrayLabels[arrayLabels.length - 1];
                    if ("GetDevActList".equals(lastLabel)) {
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            // The action list is parsed by the request name alone, not by the full
                            // label path used for the success check.
                            StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(
                                    document,
                                    "GetDevActList");
                            List<StructDeviceAction.DeviceAction> actionList = stDevAction.getActionList();
                            // Names are matched exactly, and a later entry with the same name
                            // overwrites an earlier code.
                            for (int i = 0; i < actionList.size(); i++) {
                                StructDeviceAction.DeviceAction devAction = actionList.get(i);
                                if (devAction.getActionName() != null && devAction.getActionName().equals("on")) {
                                    m_s32CmdOpen = devAction.getActionCmd();
                                } else if (devAction.getActionName() != null && devAction.getActionName().equals("off")) {
                                    m_s32CmdClose = devAction.getActionCmd();
                                } else if (devAction.getActionName() != null && devAction.getActionName().equals("moveToLevel")) {
                                    m_s32CmdBright = devAction.getActionCmd();
                                } else if (devAction.getActionName() != null && devAction.getActionName().equals("moveToHueAndSaturation")) {
                                    m_s32CmdHAS = devAction.getActionCmd();
                                }
                            }
                        }
                    } else if ("CtrlDev".equals(lastLabel)) {
                        // CtrlDev replies only show a result tip and change no state here.
                        XmlDevice.showXmlResultToastTips(document, arrayLabels);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Sends a CtrlDev request with the given command code. The open and close buttons pass the
     * codes mapped from the on and off actions.
     */
    private void reqCtrlDev(int ctrl) {
        m_dialogWait.show();
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Index", XmlDevice.setS32Value(0));
        hmLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
        hmLabel.put("Cmd", XmlDevice.setS32Value(ctrl));
        byte[] bytesXml = XmlDevice.setSimplePara(
                m_strDevId,
                "Home",
                "CtrlDev",
                hmLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }
}
