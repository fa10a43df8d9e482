/*
 * Shows the device's radio coverage areas as a single-choice list and saves the chosen one.
 * onCreate sends a get request for the area list and the current position. The handler fills
 * m_list and m_s32Select from the reply, row taps move m_s32Select, and the save button sends that
 * index as Pos in a set request. changeState swaps the loading animation and the save button while
 * a request is pending.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 无线覆盖区域页
 */
public class SettingRadioAreaActivity extends MaBaseActivity {
	/**
	 * Each reply's last label is compared with these two to decide whether it answers the query or
	 * the save.
	 */
	private final String THIRD_LABEL_GET = "GetRadioArea"; // 查询label
	private final String THIRD_LABEL_SET = "SetRadioArea"; // 设置label
	private ImageView m_ivLoading;// 进度条
	private String m_strDevId;
	private Button m_btnSave;
	private AnimationDrawable m_loadAnim;
	private AreaNameListViewAdapter m_adapterListView;
	private List<AreaName> m_list;//列表集合
	/**
	 * Index into m_list, set both by row taps and by the Pos field of a get reply; the adapter
	 * marks a row only when it is below the list size.
	 */
	private int m_s32Select;//选中的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_sys_language);
		setBackButton();
		setTitle(R.string.setting_radio_area);
		NetManage.getSingleton().registerHandler(m_handler);
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		ListView lvSimpleList = (ListView)findViewById(R.id.lv_settings);
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> hmLabel = new HashMap<String, String>();
				// Only the selected index is sent, not the area name.
				hmLabel.put("Pos", XmlDevice.setS32Value(m_s32Select));
				byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", THIRD_LABEL_SET, hmLabel);
				NetManage.getSingleton().reqTap(bytesXml, 41222);
				// The save button stays hidden until the reply comes in, so it cannot be tapped
				// again meanwhile.
				changeState(1);
			}
		});
		m_list = new ArrayList<SettingRadioAreaActivity.AreaName>();
		m_adapterListView = new AreaNameListViewAdapter();
		lvSimpleList.setAdapter(m_adapterListView);
		lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection is local only; nothing reaches the device until save is pressed.
				m_s32Select = position;
				m_adapterListView.notifyDataSetChanged();
			}
		});
		//查询无线覆盖区域列表及当前选中位置
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Offset", XmlDevice.setS32Value(0));
		// Labels are sent in this fixed order; with Offset 0 the list is requested from its first
		// area.
		String[] arrayLabels = {"Total","Offset","Ln","Pos"};
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", THIRD_LABEL_GET, hmLabel, arrayLabels);
		NetManage.getSingleton().reqTap(bytesXml, 41222);
		changeState(1);
	}

	@Override
	protected void onResume() {
		// Registers again on each return to the foreground so replies keep reaching this screen.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	@SuppressWarnings("unchecked")
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 4660) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if (THIRD_LABEL_GET.equals(lastLabel)) {// 查询label的命令回复
					// Loading ends on any get reply, whether it succeeded or not.
					changeState(2);
					if(XmlDevice.parseReqIsSuccess(document, arrayLabels)){//成功
						HashMap<String, Object> hmLabel = XmlDevice.parseLnListLabel(document, arrayLabels);
						List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>) hmLabel.get("Ln");
						// An empty list leaves the previous entries and selection as they were.
						if (listData.size() > 0) {
							// The device's current position becomes the checked row; each area's
							// pos is simply its index i.
							m_s32Select = XmlDevice.getS32Value((String) hmLabel.get("Pos"));
							m_list.clear();
							for (int i = 0; i < listData.size(); i++) {
								AreaName areaName = new AreaName();
								HashMap<String, Object> hashMap = listData.get(i);
								areaName.pos = i;
								areaName.name = XmlDevice.getStrValue((String) hashMap.get("Name"));
								m_list.add(areaName);
							}
							m_adapterListView.notifyDataSetChanged();
						}
					}
				}else if(THIRD_LABEL_SET.equals(lastLabel)){//设置label的命令回复
					// The outcome of a save is only reported as a toast; the list is not reloaded.
					changeState(2);
					XmlDevice.showXmlResultToastTips(document, arrayLabels);
				}
			}
			return false;
		}
	});

	/**
	 * 状态改变
	 * @param s32State
	 */
	private void changeState(int s32State) {
		// Unlike the phone screen, no state is tracked and no timeout is set; values other than 1
		// and 2 do nothing.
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
		}
	}
	
	/** 无线覆盖区实体类 */
	class AreaName{
		String name;//名称
		int pos;//位置
	}
	
	/** 无线覆盖区域 的 适配器 */
	public class AreaNameListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_list.size();
		}
		@Override
		public AreaName getItem(int position) {
			return m_list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SettingRadioAreaActivity.this).inflate(R.layout.item_settings_sys_language, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			AreaName areaName = getItem(position);
			viewHolder.tv_name.setVisibility(View.VISIBLE);
			viewHolder.tv_name.setText(areaName.name);
			// Marks only the selected row; if Pos is beyond the list, e.g. 3 areas and Pos 5, no
			// row is marked.
			if (m_s32Select < getCount() && m_s32Select == position) {
				viewHolder.iv_select.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_select.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			private TextView tv_name;
			private ImageView iv_select;
		}
	}
}
