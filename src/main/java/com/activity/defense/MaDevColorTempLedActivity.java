/*
 * Lets the user control one colour-temperature lamp: switch it on or off, set its brightness with
 * a SeekBar and set its colour temperature with a ColorWarmView. onCreate registers m_handler with
 * the NetManage singleton and then asks the device for its action list. The reply's action names
 * fill the command fields (DevOn, DevOff, MoveToLevel, MoveToColorTemp). Each later control
 * request sends one of those commands in a CtrlDev message, shows the wait dialog, and the CtrlDev
 * reply closes the dialog and shows a result toast.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.view.ColorWarmView;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**************************************************************
 *  device info:彩色温度灯
 **************************************************************/
public class MaDevColorTempLedActivity extends MaBaseActivity {
	// <editor-fold defaultstate="collapsed" desc="控件申请">
	private LoadingDialog m_dialogWait;

	/**
	 * 请求的设备的设备id
	 */
	private String m_strDevId;
	/**
	 * 设备编号：系统组分配，不用管其实际意义
	 */
	private int m_s32DevNo;
	/**
	 * 开灯命令，获取动作列表时拿到，发送时作为参数传
	 */
	private int m_s32CmdOpen = 0;
	/**
	 * 关灯命令，获取动作列表时拿到，发送时作为参数传
	 */
	private int m_s32CmdClose = 0;
	/**
	 * 温度彩色冷暖灯——亮度控制 ,获取时拿到，发送时作为参数传
	 */
	private int m_s32CmdBright;
	/**
	 * 温度彩色冷暖灯——色温控制 ,获取时拿到，发送时作为参数传
	 */
	private int m_s32CmdTempColor;
	/**
	 * 彩色情况栏——用于选择要设置的颜色
	 */
	private ColorWarmView m_colorPickerView;
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="界面控制">
	/**
	 * 开关灯按钮的点击监听
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		// Sends whichever command number the action list stored for the button; until the
		// GetDevActList reply arrives both fields are still 0, so a click at that point sends Cmd
		// 0.
		@Override
		public void onClick(View v) {
			//判断点击的是那个按钮，并进行处理
			switch (v.getId()) {
				case R.id.btn_close:
					reqCtrlDev(m_s32CmdClose);
					break;
				case R.id.btn_open:
					reqCtrlDev(m_s32CmdOpen);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 亮度SeekBar滑动栏监听
	 */
	private SeekBar.OnSeekBarChangeListener m_onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Runs for every progress value the SeekBar reports, so one drag can send several
			// CtrlDev brightness requests in a row, each showing the wait dialog again.
			ctrlLedBright(progress);
		}
	};
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Handler">
	private Handler m_handler = new Handler(new Handler.Callback() {
		// Only messages with what == 4660 are handled, and the last entry of the reply's label
		// array tells which request the reply answers.
		@Override
		public boolean handleMessage(Message msg) {
			//这里是保持联网成功和失败两种情况下去的响应，所以进入这里之前要判断联网的成功与失败
			if (msg.what == 4660) {
				//关闭等待框
				if (m_dialogWait.isShowing()) {
					// The wait dialog is closed for every 4660 reply, whichever request it
					// answers.
					m_dialogWait.dismiss();
				}
				//将接收的数据返回为封装的对象，并获取结构体中的xml标签内容
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				//获取最后一个标签作为公共的判断标准
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if ("GetDevActList".equals(lastLabel)) {
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(document, "GetDevActList");
						List<StructDeviceAction.DeviceAction> actionList = stDevAction.getActionList();
						// Matches actions by name only; other names are skipped, and if a name
						// repeats, the later entry's command wins.
						for (int i = 0; i < actionList.size(); i++) {
							StructDeviceAction.DeviceAction devAction = actionList.get(i);
							String strActionName = devAction.getActionName();
							if (!TextUtils.isEmpty(strActionName)) {
								if (strActionName.equals("DevOn")) {
									m_s32CmdOpen = devAction.getActionCmd();
								} else if (strActionName.equals("DevOff")) {
									m_s32CmdClose = devAction.getActionCmd();
								} else if (strActionName.equals("MoveToLevel")) {  //亮度控制
									m_s32CmdBright = devAction.getActionCmd();
								} else if (strActionName.equals("MoveToColorTemp")) {//色温控制
									m_s32CmdTempColor = devAction.getActionCmd();
								}
							}
						}

					} else {
						//数据刷新失败
						LogUtil.d("refresh data fail");
					}
				} else if ("CtrlDev".equals(lastLabel)) {
					// A CtrlDev reply only shows a toast built from the result; the stored
					// commands are not changed.
					XmlDevice.showXmlResultToastTips(document, arrayLabels);
				}
			}
			// Returning false tells the Handler the callback did not consume the message.
			return false;
		}
	});
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="生命周期">
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_color_temp_led);
		setBackButton();
		Intent intent = getIntent();
		/*获取设备id赋值*/
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		/*获取设备编号赋值*/
		m_s32DevNo = intent.getIntExtra("IT_DEV_NUM", -1);
		if (m_s32DevNo == -1) {
			finish();
		}
		//设置标题栏
		setTitle(intent.getStringExtra("IT_TITLE"));
		//声明并初始化SeekBar,让其进度为起始点
		SeekBar sbLight = (SeekBar) findViewById(R.id.sb_light);
		//初始化progress
		sbLight.setProgress(0);
		//设置滑动栏改变事件的监听
		sbLight.setOnSeekBarChangeListener(m_onSeekBarChangeListener);

		m_colorPickerView = (ColorWarmView) findViewById(R.id.colorWarmView);
		m_colorPickerView.setColor(0xFF4488CC); // 初始化颜色
		//色温选择监听
		m_colorPickerView.setListener(new ColorWarmView.OnColorSelectedListener() {
			@Override
			public void colorSelected(Integer percent) {
				// The Integer is unboxed when it is passed to ctrlLedTemp, so a null percent would
				// throw here.
				ctrlLedTemp(percent);
			}
		});
		ButtonUtil.setButtonListener(this, R.id.btn_open, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_close, m_onClickListener);

		//等待对话框
		m_dialogWait = new LoadingDialog(this);
		//向NetManage的单例注册Handler
		NetManage.getSingleton().registerHandler(m_handler);
		// The action list is requested only after m_handler is registered, so the GetDevActList
		// reply has a receiver.
		reqActions();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers the handler again on every resume, including the first one right after
		// onCreate.
		NetManage.getSingleton().registerHandler(m_handler);
	}


	/**
	 * 发送消息重新获取服务器的ACTION
	 */
	private void reqActions() {
		HashMap<String, String> hmLabel = new HashMap<>();
		// Only DevNo is sent; the device's actions come back in m_handler under the GetDevActList
		// label.
		hmLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home",
				"GetDevActList", hmLabel, R.array.GetDevActionLabel);
		//发送请求
		NetManage.getSingleton().reqTap(bytesXml, 41222);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="控制">

	/**
	 * 色温调整
	 */
	private void ctrlLedTemp(int colorWarmPercent) {
		// Sends the colour-temperature command with the picker's percent as ColorTemp; for example
		// a percent of 40 goes out as ColorTemp 40 under Cmd m_s32CmdTempColor.
		m_dialogWait.show();
		HashMap<String, String> hmLabel = new HashMap<>();
		hmLabel.put("Index", XmlDevice.setS32Value(0));
		hmLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
		hmLabel.put("Cmd", XmlDevice.setS32Value(m_s32CmdTempColor));
		hmLabel.put("ColorTemp", XmlDevice.setS32Value(colorWarmPercent));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
		NetManage.getSingleton().reqTap(bytesXml, 41222);
	}

	/**
	 * 亮度调整
	 */
	private void ctrlLedBright(int brightPercent) {
		// Same message layout as ctrlLedTemp, but it carries Cmd m_s32CmdBright and sends the
		// SeekBar progress as Level.
		m_dialogWait.show();
		HashMap<String, String> hmLabel = new HashMap<>();
		hmLabel.put("Index", XmlDevice.setS32Value(0));
		hmLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
		hmLabel.put("Cmd", XmlDevice.setS32Value(m_s32CmdBright));
		hmLabel.put("Level", XmlDevice.setS32Value(brightPercent));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
		NetManage.getSingleton().reqTap(bytesXml, 41222);
	}

	/**
	 * 发送开关灯消息
	 */
	private void reqCtrlDev(int ctrl) {
		// On/off messages carry no value label, only Index, DevNo and the chosen command number.
		m_dialogWait.show();
		HashMap<String, String> hmLabel = new HashMap<>();
		hmLabel.put("Index", XmlDevice.setS32Value(0));
		hmLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
		hmLabel.put("Cmd", XmlDevice.setS32Value(ctrl));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
		NetManage.getSingleton().reqTap(bytesXml, 41222);
	}
	// </editor-fold>
}
