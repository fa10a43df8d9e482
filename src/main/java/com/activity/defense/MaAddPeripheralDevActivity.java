/*
 * Searches for peripheral devices on one host device, taking the host ID and area number from the
 * intent. The config button toggles a DevSearch start or stop request and the radiation animation.
 * NewDev replies arriving on m_handler are appended to the list unless their address is already
 * listed. Tapping an item opens a name dialog and sends AddDev built from that item's data map
 * plus name and area. A successful AddDev reply marks the matching item as added. finish stops a
 * running search and returns RESULT_OK if any add succeeded.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterAddSmartDeviceEx;
import com.adapter.AdapterCallBackListener;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructAddDevice;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.RadiationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 外围设备-搜索设备，并将搜索到的设备放到可添加设备列表
 */
public class MaAddPeripheralDevActivity extends MaBaseActivity {

	/**
	 * True from sending a search start until a stop is sent or a failed reply arrives; drives the
	 * toggle and the stop in finish.
	 */
	private boolean m_bIsAdding;
	/**
	 * Set by any successful AddDev reply, even if no listed item matches its address.
	 */
	private boolean m_bIsAdded;
	
	private RadiationView m_radiationView;
	
	private TextView m_tvStart;
	
	private String m_strDevId;
	/**
	 * Defaults to 1 when the intent carries no area; sent with every search and add request.
	 */
	private int m_s32AreaNum;
	
	/**
	 * Default device names indexed by DevType, used to prefill the name dialog.
	 */
	private String[] m_arrayDeviceName;

	/**
	 * Shared with the adapter; each change here is followed by notifyDataSetChanged.
	 */
	private List<StructAddDevice> m_listData;
	private AdapterAddSmartDeviceEx m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ma_peripheral_dev_add);

		setBackButton();
		setTitle(R.string.peripheral_dev_code);
		
		ListView listView = (ListView) findViewById(R.id.lv_setting_system);
		m_listData = new ArrayList<StructAddDevice>();
		m_adapter = new AdapterAddSmartDeviceEx(this, m_listData, m_adapterCallBackListener);
		listView.setAdapter(m_adapter);
		
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s32AreaNum = intent.getIntExtra("IT_DEV_AREA", 1);
		
		ViewUtil.setViewListener(this, R.id.layout_config, m_onClickListener);
		m_radiationView=(RadiationView) findViewById(R.id.rv_view);
		m_radiationView.setMinRadius(80);
		m_radiationView.setSpeed(5);
		
		m_tvStart = (TextView) findViewById(R.id.tv_start);
		
		m_arrayDeviceName = getResources().getStringArray(R.array.SmartDeviceText);
		
		NetManage.getSingleton().registerHandler(m_handler);
	}

	@Override
	protected void onResume() {
		// Registered again on each resume so replies reach this screen while it is in front.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660:
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label of the reply path selects the branch; other replies fall through
				// unhandled.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if ("NewDev".equals(lastLabel)) {
					//新设备
					addListViewDev(document);
				} else if ("DevSearch".equals(lastLabel)) {
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						HashMap<String, String> hmData = XmlDevice.parseThird(document);
						int s32Status = XmlDevice.getS32Value(hmData.get("Status"));
						// Status 0 in a successful search reply shows the start-config tip; other
						// statuses show nothing.
						if (s32Status == 0) {
							ToastUtil.showTips(R.string.peripheral_dev_start_config);
						}
					} else {
						// A failed search reply returns the animation, button text and flag to the
						// idle state, same as a manual stop.
						ToastUtil.showTips(R.string.all_ctrl_fail);
						m_radiationView.stopRadiate();
						m_tvStart.setText(R.string.all_start);
						m_bIsAdding = false;
					}
				} else if ("AddDev".equals(lastLabel)) {
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						m_bIsAdded = true;
						HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
						markDeviceAdded(mapLabel);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.layout_config:
				if (m_bIsAdding) {
					m_radiationView.stopRadiate();
					m_tvStart.setText(R.string.all_start);
					stopDevSearch();
				} else {
					m_radiationView.startRadiate();
					m_tvStart.setText(R.string.all_stop);
					// Each new search starts from an empty list.
					m_listData.clear();
					m_adapter.notifyDataSetChanged();
					startDevSearch();
				}
				break;
			}
		}
	};
	
	AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() {
		
		@Override
		public void onListenerCallBack(int s32Cmd, int s32Arg1, int s32Arg2,
				int s32Arg3) {
			switch (s32Cmd) {
			// Command 1 carries the tapped item's index in s32Arg1.
			case 1:
				dialogAddDevice(s32Arg1);
				break;

			default:
				break;
			}
		}
	};
	
	/**开始搜索外围设备，请求执行命令，等待返还信息*/
	private void startDevSearch(){
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Status", "TYP,START|0");
		hmLabel.put("WlType", "TYP,ASK|0");
		hmLabel.put("AreaNo", XmlDevice.setS32Value(m_s32AreaNum));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DevSearch", hmLabel);
		NetManage.getSingleton().reqTap(bytesXml, 41222);
		m_bIsAdding = true;
	}
	
	private void stopDevSearch(){
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("AreaNo", XmlDevice.setS32Value(m_s32AreaNum));
		hmLabel.put("WlType", "TYP,ASK|0");
		// Same three labels as the start request, differing only in Status.
		hmLabel.put("Status", "TYP,STOP|1");
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DevSearch", hmLabel);
		NetManage.getSingleton().reqTap(bytesXml, 41222);
		// The flag is cleared when the stop is sent, without waiting for a reply.
		m_bIsAdding = false;
	}
	
	/**标记已添加设备*/
	private void markDeviceAdded(HashMap<String, String> hmData) {
		int s32WlType = XmlDevice.getS32Value(hmData.get("WlType"));
		
		String strLabel = "";
		// WlType picks the label that identifies a device: 0 and 3 use WlId, 1 ZgbAddr, 2 and 8
		// Mac, 6, 7 and 9 WiredAddr, and any other value WlId; addListViewDev uses the same
		// mapping.
		switch (s32WlType) {
		case 0:
		case 3:
			strLabel = "WlId";
			break;
				
		case 1:
			strLabel = "ZgbAddr";
			break;
				
		case 2:
		case 8:
			strLabel = "Mac";
			break;
				
		case 6:
		case 7:
		case 9:
			strLabel = "WiredAddr";
			break;
				
		default:
			strLabel = "WlId";
			break;
		}
		
		String strZgbAddr = XmlDevice.getStrValue(hmData.get(strLabel));
		// An empty address matches nothing, so no item is changed.
		if (TextUtils.isEmpty(strZgbAddr)) {
			return;
		}
		
		
		for (int i = 0; i < m_listData.size(); i++) {
			String strZgbAddrTemp = XmlDevice.getStrValue(m_listData.get(i).getMapData().get(strLabel));
			// Only the first item with the same address is marked and gets the Name from the
			// reply.
			if (strZgbAddr.equals(strZgbAddrTemp)) {
				m_listData.get(i).setAdd(true);
				m_listData.get(i).getMapData().put("Name", hmData.get("Name"));
				m_adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**将搜索到的设备添加到listview，若重复不添加*/
	private void addListViewDev(Document document) {
		HashMap<String, String> hmData = XmlDevice.parseThird(document);
		
		int s32WlType = XmlDevice.getS32Value(hmData.get("WlType"));
		
		String strLabel = "";
		switch (s32WlType) {
		case 0:
		case 3:
			strLabel = "WlId";
			break;
				
		case 1:
			strLabel = "ZgbAddr";
			break;
				
		case 2:
		case 8:
			strLabel = "Mac";
			break;
				
		case 6:
		case 7:
		case 9:
			strLabel = "WiredAddr";
			break;
				
		default:
			strLabel = "WlId";
			break;
		}
		
		String strAddr = XmlDevice.getStrValue(hmData.get(strLabel));
		for (int i = 0; i < m_listData.size(); i++) {
			HashMap<String, String> mapData = m_listData.get(i).getMapData();
			// Items lacking this label are skipped, so devices keyed by another label never count
			// as duplicates.
			if (!mapData.containsKey(strLabel) || mapData.get(strLabel) == null) {
				continue;
			}
			
			String strAddrTemp = XmlDevice.getStrValue(mapData.get(strLabel));
			// A repeated address drops the report, e.g. a second NewDev with an already listed Mac
			// leaves the list unchanged.
			if (strAddr.equals(strAddrTemp)) {
				return;
			}
		}
		
		if (hmData.containsKey("Err")) {
			// The stored map is what dialogAddDevice later sends as the AddDev label map, so the
			// reply's Err entry is removed first.
			hmData.remove("Err");
		}
		
		StructAddDevice stAddDevice = new StructAddDevice();
		stAddDevice.setMapData(hmData);
		
		m_listData.add(stAddDevice);
		m_adapter.notifyDataSetChanged();
	}
	
	/**添加设备，弹出对话框，输入名称，发送添加设备命令*/
	private void dialogAddDevice(final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MaAddPeripheralDevActivity.this);

		LayoutInflater inflate = LayoutInflater.from(MaAddPeripheralDevActivity.this);
		View dialogDevice = inflate.inflate(R.layout.dialog_device, null);
		final EditText etDevice = (EditText) dialogDevice.findViewById(R.id.edt_deviceName);
		int s32DevType = XmlDevice.getS32Value(m_listData.get(index).getMapData().get("DevType"));
		// DevType indexes the default names; a value at or past the array length falls back to the
		// generic sensor name, e.g. DevType 7 with five names.
		etDevice.setText(s32DevType < m_arrayDeviceName.length ? m_arrayDeviceName[s32DevType] : getString(R.string.all_sensor));
		
		builder.setTitle(R.string.all_input);
		builder.setView(dialogDevice);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						String strName = etDevice.getText().toString().trim();
						// An empty name closes the dialog without sending anything.
						if (TextUtils.isEmpty(strName)) {
							return;
						}
						
						// Name and AreaNo are written into the listed item's own map, so they stay
						// with that item after sending.
						HashMap<String, String> editMapLabel = m_listData.get(index).getMapData();
						editMapLabel.put("Name", XmlDevice.setStrValue(strName));
						editMapLabel.put("AreaNo", XmlDevice.setS32Value(m_s32AreaNum));
						
						byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "AddDev", editMapLabel, R.array.AddDevLabel);
						NetManage.getSingleton().reqTap(bytesXml, 41222);
					}
				});

		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
		
	}

	
	@Override
	public void finish() {
		if (m_bIsAdding) {
			// Leaving while a search runs sends the stop request first.
			stopDevSearch();
		}
		
		if (m_bIsAdded) {
			setResult(RESULT_OK);
		}
		super.finish();
	}
	
}
