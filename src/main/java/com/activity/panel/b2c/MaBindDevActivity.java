/*
 * Lets the user pick which camera or other non-panel device, and which channel, is linked to one
 * zone of the panel passed in the intent, then sends that link to the server. Rows come from the
 * local device database plus one blank row that stands for unbinding, and the chosen channel is
 * kept in each row's DevId as an "-CHn" suffix. Save splits that suffix back off, sends a
 * SetRelateIpc request, and the reply reaches m_handler. On success the handler returns the result
 * as "id-CHn", or an empty value, through setResult and closes the screen.
 */
package com.activity.panel.b2c;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.view.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaBindDevActivity extends MaBaseActivity {

	private ListView m_lvBindDev;
	private List<HashMap<String, Object>> m_listMapDev;
	private AdapterBindDev m_adapter;
	private Button m_btnSave;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	/**
	 * One-based channel of the chosen device, -1 when none is chosen; reqSetRelateIpc sets it to
	 * 0xFF for the unbind row.
	 */
	private int m_s32BindDevCh;
	private int m_s32BindDevZone;
	private String m_strDevId;
	private long m_s64DevType;
	/**
	 * List row that matched the bound device from the intent, or -1 when there is no match.
	 */
	private int m_s32BindPosition;
	private String m_strBindDevId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_bind_dev);
		setBackButton();
		setTitle(R.string.setting_bind_dev);
		NetManage.getSingleton().registerHandler(m_handler);

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_lvBindDev = (ListView) findViewById(R.id.lv_bind_dev);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

		m_strBindDevId = intent.getStringExtra("BIND_DEV_ID");
		m_s32BindDevZone = intent.getIntExtra("BIND_DEV_ZONE", -1);
		m_s32BindDevCh = intent.getIntExtra("BIND_DEV_CH", -1);

		// The zone is sent in every SetRelateIpc request, so a missing zone extra ends the screen.
		if (m_s32BindDevZone == -1) {
			ToastUtil.showTips(R.string.all_unknown_data);
			finish();
		}

		m_s32BindPosition = -1;
		m_listMapDev = new ArrayList<HashMap<String, Object>>();
		// Rows must be loaded before initSelectData looks for the bound device among them, and
		// both must run before the adapter and the checked state are set.
		initDevData();
		initSelectData();
		m_adapter = new AdapterBindDev(MaBindDevActivity.this, m_listMapDev);
		m_lvBindDev.setAdapter(m_adapter);
		if (m_s32BindPosition != -1) {
			m_lvBindDev.setItemChecked(m_s32BindPosition, true);
		}
		m_lvBindDev.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int s32Position, long id) {
				String strDevId = (String) m_listMapDev.get(s32Position).get(
						"DevId");
				// An empty DevId is the trailing unbind row, which has no channels to choose.
				if (!TextUtils.isEmpty(strDevId)) {
					long s64DevType = XmlDevice
							.changeStrToS64((String) m_listMapDev.get(
									s32Position).get("DevType"));
					int s32Chs = XmlDevice
							.changeStrToS32((String) m_listMapDev
									.get(s32Position).get("Channels"));
					// These types get channel 1 with no dialog; every other device type asks for a
					// channel among its Channels count.
					if (DeviceUtil.checkIsIpc(s64DevType)
							|| DeviceUtil.checkIsGlnk(s64DevType)
							|| DeviceUtil.checkIsEnZhi(s64DevType)) {
						m_s32BindDevCh = 1;
						// drop any channel suffix already appended before adding the new one
						strDevId = strDevId.split("-")[0] + "-CH" + m_s32BindDevCh;
						m_listMapDev.get(s32Position).put("DevId", strDevId);
					} else {
						showSelectChDialog(s32Position, s32Chs);
					}
				} else {
					m_s32BindDevCh = -1;
				}
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reqSetRelateIpc();
			}
		});

		// Starts in the idle state, with the save button shown and the spinner hidden.
		changeState(2);
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	/**
	 * Preselects CH1 to match the dialog's default item 0, so confirming without a tap binds
	 * channel 1. Confirming reloads every row from the database, which drops any suffix added to
	 * other rows, and then appends "-CHn" to the chosen row. For example, three channels with the
	 * second item tapped gives m_s32BindDevCh 2 and the DevId "ABC-CH2". The dialog cannot be
	 * cancelled, so each path through it ends with a channel set.
	 */
	protected void showSelectChDialog(final int s32Position, final int s32Chs) {
		m_s32BindDevCh = 1;
		final String[] arrayChs = new String[s32Chs];
		for (int i = 0; i < s32Chs; i++) {
			arrayChs[i] = "CH" + (i + 1);
		}

		Dialog alertDialog = new AlertDialog.Builder(MaBindDevActivity.this)
				.setTitle(R.string.setting_bind_device_ch)
				.setSingleChoiceItems(arrayChs, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								m_s32BindDevCh = which + 1;
							}
						})
				.setPositiveButton(R.string.all_sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								m_listMapDev.clear();
								initDevData();
								String strOldDevId = String
										.valueOf(m_listMapDev.get(s32Position)
												.get("DevId"));
								String strChName = arrayChs[m_s32BindDevCh - 1];
								m_listMapDev
										.get(s32Position)
										.put("DevId",
												strOldDevId + "-" + strChName);
								m_adapter.notifyDataSetChanged();
								dialog.dismiss();
							}
						}).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Appends every stored device that is not a panel, then one blank row whose empty DevId the
	 * adapter shows as the unbind option. This keeps the blank row last in the list.
	 */
	private void initDevData() {
		MaDataBase dataBase = new MaDataBase();
		List<HashMap<String, Object>> listMapDev = dataBase.fetchDeviceAllData();
		for (HashMap<String, Object> hashMap : listMapDev) {
			long s64DevType = XmlDevice.changeStrToS64((String) hashMap
					.get("DevType"));
			if (!DeviceUtil.checkIsPanel(s64DevType)) {
				m_listMapDev.add(hashMap);
			}
		}

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("DevState", "");
		hashMap.put("DevId", "");
		hashMap.put("DevType", "");
		hashMap.put("Channels", "-1");
		m_listMapDev.add(hashMap);
	}

	/**
	 * Marks the row whose DevId equals the bound id from the intent and adds the intent's channel
	 * suffix to it, so the row shows and saves the current binding. Only the first match is used.
	 */
	private void initSelectData() {
		for (int i = 0; i < m_listMapDev.size(); i++) {
			String strDevId = (String) m_listMapDev.get(i).get("DevId");
			if (!TextUtils.isEmpty(m_strBindDevId)
					&& m_strBindDevId.equals(strDevId)) {
				m_s32BindPosition = i;
				strDevId = strDevId + "-CH" + m_s32BindDevCh;
				m_listMapDev.get(m_s32BindPosition).put("DevId", strDevId);
				break;
			}
		}
	}

	/**
	 * Splits the checked row's DevId on "-". "ABC-CH3" gives IpcId "ABC" and channel 3, which is
	 * sent zero-based as Channel 2. The blank row splits into one part, so it sends an empty IpcId
	 * and Channel 0. The spinner stays on until m_handler gets the reply.
	 */
	private void reqSetRelateIpc() {
		changeState(1);
		int s32Check = m_lvBindDev.getCheckedItemPosition();
		if (s32Check == ListView.INVALID_POSITION) {
			changeState(2);
			return;
		}
		String strDevId = (String) m_listMapDev.get(s32Check).get("DevId");
		String[] arrayTmp = strDevId.split("-");
		if (arrayTmp.length == 2) {
			m_strBindDevId = arrayTmp[0];
			m_s32BindDevCh = Integer.parseInt(arrayTmp[1].replace("CH", ""));
		} else {
			m_strBindDevId = "";
			m_s32BindDevCh = 0xFF;
		}

		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Token", XmlDevice.setStrValue("APP"));
		editMapLabel.put("ReqAccount",
				XmlDevice.setStrValue(MaApplication.getAccount()));
		editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
		editMapLabel.put("Zone", XmlDevice.setS32Value(m_s32BindDevZone));
		editMapLabel.put("IpcId", XmlDevice.setStrValue(m_strBindDevId));
		editMapLabel
				.put("Channel",
						XmlDevice.setS32Value((m_s32BindDevCh != -1)
								&& (m_s32BindDevCh != 255) ? m_s32BindDevCh - 1
								: 0));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "SetRelateIpc",
				editMapLabel);
		NetManage.getSingleton().reqTap(bytesXml, 205);
	}

	/**
	 * State 1 is busy, with the spinner running and save hidden so the request cannot be sent
	 * again. State 2 is idle.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;

		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a new row view on each call without reusing the recycled view. The single-choice
	 * check state comes from the ListView.
	 */
	public class AdapterBindDev extends BaseAdapter {

		private final int DEV_STATE_ONLINE = 1;
		private Context m_context;
		private List<HashMap<String, Object>> m_listMapDev;

		AdapterBindDev(Context context, List<HashMap<String, Object>> listMapDev) {
			m_context = context;
			m_listMapDev = listMapDev;
		}

		@Override
		public int getCount() {
			return m_listMapDev.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return m_listMapDev.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int s32Position, View view, ViewGroup parent) {
			CheckableLinearLayout convertView = new CheckableLinearLayout(
					m_context);
			HashMap<String, Object> hmData = getItem(s32Position);

			String strDevId = (String) hmData.get("DevId");
			String strDevAlias = (String) hmData.get("DevAlias");
			if (TextUtils.isEmpty(strDevId)) {
				convertView.setBindDevIdGone();
				convertView.setBindDevAlias(getResources().getString(
						R.string.setting_unbind_dev));
				convertView.setImageResource(R.drawable.all_close_big);
				convertView
						.setBackgroundResource(R.drawable.bg_dev_arm_off_line);
			} else {
				convertView.setBindDevId(strDevId);
				if (!TextUtils.isEmpty(strDevAlias)) {
					convertView.setBindDevAlias(strDevAlias);
				}
				int s32DevState = XmlDevice.changeStrToS32((String) hmData
						.get("DevState"));
				long s64DevType = XmlDevice.changeStrToS64((String) hmData
						.get("DevType"));
				if (DeviceUtil.checkIsFishEye(s64DevType)
						|| DeviceUtil.checkIsIpc(s64DevType)
						|| DeviceUtil.checkIsGlnk(s64DevType)
						|| DeviceUtil.checkIsEnZhi(s64DevType)) {
					convertView.setImageResource(R.drawable.ic_ipc);
				} else {
					convertView.setImageResource(R.drawable.ic_evas);
				}

				// Rows whose state is not online, or whose state string is missing, get the
				// offline background.
				if (DeviceUtil.checkIsGlnk(s64DevType)
						|| DeviceUtil.checkIsEnZhi(s64DevType)) {// these types are always shown as online
					s32DevState = DEV_STATE_ONLINE;
				}
				if (s32DevState == DEV_STATE_ONLINE) {
					convertView
							.setBackgroundResource(R.drawable.bg_dev_arm_disarmed);
				} else {
					convertView
							.setBackgroundResource(R.drawable.bg_dev_arm_off_line);
				}
			}
			return convertView;

		}

	}

	/**
	 * Only replies whose last label is SetRelateIpc are acted on, yet every reply of this message
	 * type puts the screen back in the idle state first.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 4660) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String strLastType = arrayLabels[arrayLabels.length - 1];

				changeState(2);

				if ("SetRelateIpc".equals(strLastType)) {
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						HashMap<String, String> hmIpcLabel = XmlDevice
								.parseThird(document);
						String strBindDevId = XmlDevice.getStrValue(hmIpcLabel
								.get("IpcId"));
						// The server's zero-based Channel is turned back into the one-based number
						// used in the "-CHn" suffix.
						int s32Ch = XmlDevice.getS32Value(hmIpcLabel
								.get("Channel")) + 1;
						Intent intent = new Intent();
						if (TextUtils.isEmpty(strBindDevId)) {
							intent.putExtra("PARA",
									XmlDevice.setStrValue(""));
						} else {
							intent.putExtra("PARA", XmlDevice
									.setStrValue(strBindDevId + "-CH" + s32Ch));
						}
						setResult(RESULT_OK, intent);
						finish();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
			}

			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
}
