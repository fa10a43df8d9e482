/*
 * Edits a device's SIA parameters, whose labels and display names come from the GetSiaLabel and
 * GetSiaOption string arrays, matched by index. On create it sends GetSiaPara for those labels.
 * The first successful reply fills m_hmLabel and builds one row for each label present, then sets
 * m_bIsEdit so later replies do not rebuild the list. Switch rows write back through the adapter
 * callback, and rows of type 1 open MaEditParaActivity with the row index as request code, so
 * onActivityResult can update that row. Save sends SetSiaPara with m_hmLabel in label order, and
 * the set reply is shown as a toast.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 设置系统--sia协议中心发送预警
 * 
 */
public class SettingSiaActivity extends MaBaseActivity {
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private Button m_btnSave;

	private AdapterXmlParam m_adapterXmlParam;
	private List<StructXmlParam> m_listXmlParam;
	private String m_strDevId;

	/**
	 * Parallel arrays: m_arrayOption[i] is the display name for the label at m_arrayLabel[i].
	 */
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	/**
	 * Maps each label to its value; it stays null until a GetSiaPara reply succeeds, so Save does
	 * nothing before then, and edits are written back into it.
	 */
	private HashMap<String, String> m_hmLabel;
	/**
	 * Set once the list is built; item clicks are ignored before that, and later replies do not
	 * rebuild the rows.
	 */
	private boolean m_bIsEdit;

	final private String GET_LABEL = "GetSiaPara";
	final private String SET_LABEL = "SetSiaPara";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.setting_dev_sia);
		NetManage.getSingleton().registerHandler(m_handler);

		// 获取加载动画
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_arrayOption = getResources().getStringArray(R.array.GetSiaOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetSiaLabel);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		ListView lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		lvList.setAdapter(m_adapterXmlParam);

		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 编辑信息
				if (m_bIsEdit) {
					// Only rows of type 1 open the text editor.
					if (m_listXmlParam.get(position).getType() == 1) {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listXmlParam
								.get(position).getOptionName());
						intent.putExtra("PARA", m_listXmlParam
								.get(position).getXmlVal());
						intent.setClass(SettingSiaActivity.this,
								MaEditParaActivity.class);
						// The row index is the request code, e.g. row 3 uses code 3, which
						// onActivityResult uses to find the row.
						startActivityForResult(intent, position);
					}
				}
			}
		});

		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nWhat, int position, String bEnable) {
				switch (nWhat) {
				// 进行开关
				case 0:
					// 修改参数
					m_hmLabel.put(m_listXmlParam.get(position).getLabel(),
							bEnable);
					m_listXmlParam.get(position).setXmlVal(bEnable);
					break;
				}
				m_adapterXmlParam.notifyDataSetChanged();
			}
		});

		// 保存按钮
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_hmLabel != null) {
					// Removes any Err entry the reply left in the map before the request is built.
					if(m_hmLabel.containsKey("Err")) {
						m_hmLabel.remove("Err");
					}
					// m_arrayLabel fixes the order in which the parameters are written.
					byte[] bytesXml = XmlDevice.setSimpleParaOrderly(
							m_strDevId, "Client", SET_LABEL,
							m_hmLabel, m_arrayLabel);
					NetManage.getSingleton().reqTap(bytesXml, 41222);
					changeState(1);
				}
			}
		});

		// 下发
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId,
				"Client", GET_LABEL, R.array.GetSiaLabel);
		NetManage.getSingleton().reqTap(bytesXml, 41222);
		changeState(1);
	}

	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	protected void onActivityResult(int s32RequestCode, int s32ResultCode,
			Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		// Results other than RESULT_OK leave the row and the map unchanged.
		if (s32ResultCode == RESULT_OK) {
			String strPara = intent.getExtras().getString("PARA");
			m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
			m_hmLabel
					.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	/**
	 * 改变状态
	 * 
	 * @param s32State
	 *            状态
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		// 加载等待中
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		// 加载完成
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 4660) {
				StructDocument stDocument = (StructDocument) msg.obj;
				final Document document = stDocument.getDocument();
				final String[] arrayLabels = stDocument.getArrayLabels();
				// 第一层标签
				final String LABEL = arrayLabels[arrayLabels.length - 1];

				changeState(2);

				// / 获取
				if (GET_LABEL.equals(LABEL)) {
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						// Each successful reply replaces the map, but the rows are built only the
						// first time.
						m_hmLabel = XmlDevice.parseThird(document);
						if (!m_bIsEdit) {
							m_listXmlParam.clear();
							// Labels that are missing or null in the reply get no row, e.g. if
							// label 2 is missing the rows come from labels 0, 1 and 3, each still
							// named by its own index.
							for (int i = 0; i < m_arrayLabel.length; i++) {
								String strLabel = m_arrayLabel[i];
								if (m_hmLabel.containsKey(strLabel)
										&& null != m_hmLabel.get(strLabel)) {
									StructXmlParam structEditItem = new StructXmlParam();
									structEditItem.setXmlVal(m_hmLabel
											.get(strLabel));
									structEditItem.setOptionName(m_arrayOption[i]);
									structEditItem.setLabel(strLabel);
									m_listXmlParam.add(structEditItem);
								}
							}
							m_adapterXmlParam.notifyDataSetChanged();
							m_bIsEdit = true;
							
							// With no rows there is nothing to save, so the Save button is hidden.
							if(m_listXmlParam.size() < 1) {
								m_btnSave.setVisibility(View.INVISIBLE);
							}
						}
					}
				} else if (SET_LABEL.equals(LABEL)) {
					// For SetSiaPara, the success or failure toast is left to XmlDevice.
					XmlDevice.showXmlResultToastTips(document, arrayLabels);
				}
			}
			return false;
		}
	});
}
