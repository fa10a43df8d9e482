/*
 * Fetches the Sendby parameters for one CID of a device, shows them as editable rows, and writes
 * them back on Save. onCreate sends the GetSendby request and shows the loading animation. The
 * handler routes replies by their final label: it builds rows from the parsed map on the first
 * successful GetSendby reply and shows a toast with the result of a SetSendby reply. Row edits
 * flow through the adapter callback into m_hmLabel, which Save turns into the SetSendby request.
 * changeState swaps the spinner and the Save button, so Save is hidden while a request is pending.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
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

public class SettingSingleAlarmInfoActivity extends MaBaseActivity {

	private AdapterXmlParam m_adapterXmlParam;
	private List<StructXmlParam> m_listXmlParam;
	private ListView m_lvList;

	private String[] m_arrayOption;
	/**
	 * Key list handed to setSimpleParaOrderly alongside m_hmLabel when saving.
	 */
	private String[] m_arrayLabel;
	/**
	 * Keys shown as rows. m_arrayOption supplies the row name at the same index, so it needs at
	 * least as many entries.
	 */
	private String[] m_arrayDisplayLabel;
	private String m_strTitle;
	private String m_strCid;
	private String m_strDevId;
	private static String m_strSecondLabel = "Host";
	private static String m_strThirdLabelSet = "SetSendby";
	private static String m_strThirdLabelGet = "GetSendby";

	private AnimationDrawable m_loadAnim;
	private ImageView m_ivLoading;

	private Button m_btnSave;
	/**
	 * Set after the first rows are built, so later GetSendby replies refresh m_hmLabel without
	 * adding duplicate rows.
	 */
	private boolean m_bIsEdit;
	/**
	 * Parameter map from the latest GetSendby reply, edited in place by the adapter callback. It
	 * stays null until a reply arrives, and Save does nothing while it is null.
	 */
	private HashMap<String, String> m_hmLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		Intent intent = getIntent();
		m_strTitle = intent.getStringExtra("TITLE");
		m_strCid = intent.getStringExtra("CID");
		m_strDevId = intent.getStringExtra("IT_DEV_ID");

		setBackButton();
		setTitle(m_strTitle);
		NetManage.getSingleton().registerHandler(m_handler);

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_arrayOption = getResources().getStringArray(R.array.GetSendbyOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetSendbyLabel);
		m_arrayDisplayLabel = getResources().getStringArray(
				R.array.DisplayGetSendbyLabel);

		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		m_lvList.setAdapter(m_adapterXmlParam);
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nWhat, int position, String bEnable) {
				switch (nWhat) {
				case 0:
					// Event 0 writes the edited value into the map under the row's label, so Save
					// sends it.
					m_hmLabel.put(
							m_listXmlParam.get(position).getLabel(),
							bEnable);
					break;
				case 1:
				default:
					break;
				}
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_hmLabel != null) {
					// The Err entry of the parsed reply is removed so it is not sent back in the
					// set request.
					if (m_hmLabel.containsKey("Err")) {
						m_hmLabel.remove("Err");
					}
					byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel,
							m_strThirdLabelSet, m_hmLabel, m_arrayLabel);
					NetManage.getSingleton().reqTap(bytesXml,
							41222);
					changeState(1);
				}
			}
		});
		// The request is keyed by device and CID. Save stays hidden until its reply arrives.
		byte[] bytesXml = XmlDevice.getSendby(m_strDevId, m_strCid);
		NetManage.getSingleton().reqTap(bytesXml, 41222);
		changeState(1);
		m_bIsEdit = false;
	}

	@Override
	protected void onResume() {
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
				String lastLabel = arrayLabels[arrayLabels.length - 1];

				if (lastLabel.equals(m_strThirdLabelGet)) {
					// Any reply to either request ends the loading state, whether or not it
					// succeeded.
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(document,
							arrayLabels)) {
						m_hmLabel = XmlDevice.parseThird(document);
						if (!m_bIsEdit) {
							// Only display labels that are present with a non-null value become
							// rows, in resource order.
							for (int i = 0; i < m_arrayDisplayLabel.length; i++) {
								if (m_hmLabel
										.containsKey(m_arrayDisplayLabel[i])
										&& m_hmLabel
												.get(m_arrayDisplayLabel[i]) != null) {
									StructXmlParam structEditItem = new StructXmlParam();
									structEditItem
											.setXmlVal(m_hmLabel
													.get(m_arrayDisplayLabel[i]));
									structEditItem
											.setOptionName(m_arrayOption[i]);
									structEditItem
											.setLabel(m_arrayDisplayLabel[i]);
									m_listXmlParam.add(structEditItem);
								}
							}
							m_adapterXmlParam.notifyDataSetChanged();
							m_bIsEdit = true;
						}
					}
				} else if (lastLabel.equals(m_strThirdLabelSet)) {
					changeState(0);
					XmlDevice.showXmlResultToastTips(document, arrayLabels);
				}
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * State 0 stops the animation and shows Save. State 1 shows and starts the animation and hides
	 * Save. Other values change nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 0:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
		default:
			break;
		}

	}
}
