/*
 * Shows a short menu for one device and routes taps by row position. Rows 0 and 1 open other
 * screens, passing the device id and type. Row 2 exists only when permission check 66 passes. It
 * starts a two-step exchange over NetManage. A CheckUpdate request is sent first. A reply of "T"
 * offers a dialog whose confirm sends an Update request, and success of that request shows a
 * notice. changeState runs a loading animation and sets m_bIsLoading before each request, and
 * clears both when a matching reply arrives, so a tap during a request only shows a tip.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.JurisdictionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 设备信息列表界面
 * 
 * 
 */
public class SettingDeviceInfoActivity extends MaBaseActivity {

	private Context m_context;
	private String m_strDevId;

	private AnimationDrawable m_loadAnim;
	private ImageView m_ivLoading;

	private ListView m_lvSetting;
	private List<StructEditItem> m_listStructXmlParam;
	private AdapterSimpleEdit m_simpleTextAdapter;

	/**
	 * Stays true from a request until a reply with one of the handled labels arrives; while set,
	 * the check row does not send again.
	 */
	private boolean m_bIsLoading;
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
			Intent intent = new Intent();
			intent.putExtra("IT_DEV_ID", m_strDevId);
			// Device type is forwarded as a long, 0 when the extra is absent.
			intent.putExtra("IT_DEV_TYPE", getIntent().getLongExtra("IT_DEV_TYPE", 0));
			// Positions follow the order rows are added in onCreate; position 2 can only be tapped
			// when the third row was added.
			switch (s32Position) {
			case 0:
				intent.setClass(m_context, SettingHddActivity.class);
				startActivity(intent);
				break;

			case 1:
				intent.setClass(m_context, MaDeviceInfoActivity.class);
				startActivity(intent);
				break;

			case 2:
				if (!m_bIsLoading) {
					// 检测升级
					reqDetectDevUpdate(m_strDevId);
				} else {
					// 正在加载
					ToastUtil.showTips(R.string.all_loading);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_dev_info);
		setBackButton();
		NetManage.getSingleton().registerHandler(m_handler);
		m_context = this;
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		// The foreground is cleared so the animation, set as the background, is what shows; the
		// cast below needs loading_anim to be an animation drawable.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		m_listStructXmlParam = new ArrayList<StructEditItem>();
		m_listStructXmlParam.add(new StructEditItem(
				getString(R.string.setting_save_info), 7));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_version_info), 7));
		// Without this permission the list has two rows and the update flow cannot start.
		if(JurisdictionUtil.checkJurisdictionCode(66))
			m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_dev_update), 7));
		m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listStructXmlParam);
		m_lvSetting.setAdapter(m_simpleTextAdapter);

		m_lvSetting.setOnItemClickListener(mItemClickListener);

	}

	@Override
	protected void onResume() {
		// Registered again on resume so replies keep reaching m_handler.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	private void reqDetectDevUpdate(String strDevId) {
		changeState(1);
		// Asks the device whether an update exists; the request carries one child field, Update.
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(strDevId, "Client",
				"CheckUpdate", new String[] {"Update"});
		NetManage.getSingleton().reqTap(bytesXml, 0xa106);
	}
	private void reqDevUpdate(String strDevId) {
		changeState(1);
		// Sends the actual update command with no fields; only reached from the dialog in
		// showDialog.
		byte[] bytesXml = XmlDevice.setSimplePara(strDevId, "Client", "Update");
		NetManage.getSingleton().reqTap(bytesXml, 0xa106);
	}
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660: {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				// Each branch calls changeState(2) first, so the animation stops whatever the
				// outcome.
				if ("CheckUpdate".equals(lastLabel)) {// 检测升级
					changeState(2);
					if(XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						HashMap<String, String> hmLabel = XmlDevice.parseThird(document);
						// "T" offers the update, "F" means already latest, and any other value
						// counts as failure.
						String strUpdate = XmlDevice.getStrValue(hmLabel.get("Update"));
						if(strUpdate.equals("T")) {
							showDialog();
						}else {
							if(strUpdate.equals("F")) {
								ToastUtil.showTips(R.string.setting_dev_already_latest_version);
							}else {
								ToastUtil.showTips(R.string.all_ctrl_fail);
							}
						}
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("Update".equals(lastLabel)) {// 发送升级
					changeState(2);
					if(XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						showPromptDevUpdateDialog();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if("IpcOneKeyConfig".equals(lastLabel)){//一键配置
					changeState(2);
					XmlDevice.showXmlResultToastTips(document, arrayLabels);
				}
			}
				break;
			}
			return false;
		}
	});
	

	/**
	 * Back cannot dismiss this dialog, but a touch outside can; confirming sends the Update
	 * request, later just closes it.
	 */
	private void showDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(R.string.setting_dev_detected_latest_version)
	           .setCancelable(false)
	           .setPositiveButton(R.string.setting_dev_update_now, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   reqDevUpdate(m_strDevId);
	               }
	           })
	           .setNegativeButton(R.string.setting_dev_update_later, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	           });
	    AlertDialog alert = builder.create();
	    alert.setCanceledOnTouchOutside(true);
	    alert.show();
	}
	/**
	 * A plain notice that update started; neither back nor an outside touch closes it, only the
	 * button.
	 */
	private void showPromptDevUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.setting_prompt_dev_update)
				.setCancelable(false)
				.setPositiveButton(R.string.all_sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}
	/**
	 * 加载动画 状态1开始，2停止
	 * 
	 * @param s32State
	 */
	private void changeState(int s32State) {
		// Values other than 1 and 2 change nothing.
		switch (s32State) {
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			m_bIsLoading = true;
			break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_bIsLoading = false;
			break;
		default:
			break;
		}
	}
}
