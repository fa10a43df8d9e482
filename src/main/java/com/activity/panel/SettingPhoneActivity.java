/*
 * Loads the device's phone-number list, shows it in a list, and lets the user edit one entry at a
 * time. onCreate sends a get request, and for Max panels the command label gets an "Ex" suffix.
 * The shared handler rebuilds m_listXmlParam from the reply. A row click opens an editor using the
 * row index as request code, and onActivityResult writes the returned value back into that row and
 * sends a set request. changeState drives the loading animation and a 15-second timer whose
 * message ends the loading state when no reply has come in.
 */
package com.activity.panel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * Description: 设置电话页面
 * @className SettingPhoneActivity  
 *
 */
public class SettingPhoneActivity extends MaBaseActivity {

	private ListView m_lvSettingPhone;
	private List<StructXmlParam> m_listXmlParam;
	private ImageView m_loadingView;
	private AdapterXmlParam m_simpleTextAdapter;
	private Timer m_timer;
	private TimerTask m_task;
	/**
	 * Starts at 0; changeState sets it to 1 while a request is pending and to 2 once it ends, and
	 * the timer task reads it from its own thread.
	 */
	private int m_s32State;
	private AnimationDrawable m_loadAnim;
	private String m_strDevId;
	private long m_s64DevType;
	/**
	 * Base command labels; onCreate may append "Ex" to both, and the handler matches the last
	 * label of each reply against them to tell get replies from set replies.
	 */
	private String m_thirdLabelGet = "GetPhone";
	private String m_thirdLabelSet = "SetPhone";
	private boolean m_bIsMaxHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setTitle(R.string.setting_phone);
		setBackButton();
		// Replies come back to this handler through the NetManage singleton, so it must be
		// registered before the first request goes out.
		NetManage.getSingleton().registerHandler(m_handler);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0L);
		m_lvSettingPhone = (ListView) findViewById(R.id.lv_setting_system);
		
		m_loadingView = (ImageView)findViewById(R.id.iv_more);
		m_loadingView.setImageResource(android.R.color.transparent);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_simpleTextAdapter = new AdapterXmlParam(this, m_listXmlParam);
		m_simpleTextAdapter.setIsNumberPage(true);
		m_lvSettingPhone.setAdapter(m_simpleTextAdapter);
		// The clicked position is passed as the request code, which is how onActivityResult finds
		// the row to update.
		m_lvSettingPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
				intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
				String strArea = m_listXmlParam.get(position).getDevArea();
				// A row with an area on a Max host goes to the area editor; otherwise only rows
				// whose type is 1 open the plain editor, and a click on any other row does
				// nothing.
				if (!TextUtils.isEmpty(strArea) && m_bIsMaxHost) {
					intent.putExtra("AREA", strArea);
					intent.setClass(SettingPhoneActivity.this, SettingEditParaMaxAreaActivity.class);
					startActivityForResult(intent, position);
				} else {
					if (m_listXmlParam.get(position).getType() == 1) {
						intent.setClass(SettingPhoneActivity.this, com.activity.defense.MaEditParaActivity.class);
						startActivityForResult(intent, position);
					}
				}
			}
		});
		
		// Must run before the request below is built, because it changes the label sent, e.g.
		// "GetPhone" becomes "GetPhoneEx".
		if(DeviceUtil.checkIsMaxPanel(m_s64DevType)){
			m_bIsMaxHost = true;
			m_thirdLabelGet += "Ex";
			m_thirdLabelSet += "Ex";
		}
		
		HashMap<String, String> mapLabel = new HashMap<String, String>();
		// Offset 0 asks for the list from its first entry.
		mapLabel.put("Offset", XmlDevice.setS32Value(0));

		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelGet,
				mapLabel, R.array.GetPhoneListExLabel);
		// Get and set requests use the same code; replies are told apart only by their last label.
		NetManage.getSingleton().reqTap(bytesXml, 41222);
		changeState(1);
	}

	@Override
	protected void onResume() {
		// Registers the handler again each time the screen returns to the foreground, such as
		// after an editor activity finishes.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		// Only RESULT_OK is handled; a cancelled edit leaves the row and the device unchanged.
		if (nResultCode == Activity.RESULT_OK) {
			String strPara = intent.getExtras().getString("PARA");
			// The row shows the new value at once, before the device confirms it.
			m_listXmlParam.get(nRequestCode).setXmlVal(strPara);
			m_simpleTextAdapter.notifyDataSetChanged();

			byte[] bytesXml;
			// The repeat-count row sends only the count with a fixed Type; phone rows send their
			// row index as Pos, so the third row gives "S32,0,255|2".
			if ("RepeatCnt".equals(m_listXmlParam.get(nRequestCode).getLabel())) {
				HashMap<String, String> mapLabel = new HashMap<String, String>();
				mapLabel.put("Type", "TYP,F|0");
				mapLabel.put("RepeatCnt", strPara);
				bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelSet, mapLabel,
						R.array.SetPhoneFormatLabel);
			} else {
				HashMap<String, String> mapLabel = new HashMap<String, String>();
				mapLabel.put("Type", "TYP,L|1");
				mapLabel.put("Pos", "S32,0,255|" + nRequestCode);
				mapLabel.put("Num", strPara);
				String strArea = intent.getExtras().getString("Area");
				// The area is sent, and stored on the row, only when the editor returned one and
				// the host is a Max panel; this also selects the longer label array.
				if (!TextUtils.isEmpty(strArea) && m_bIsMaxHost) {
					m_listXmlParam.get(nRequestCode).setDevArea(XmlDevice.getStrValue(strArea));
					mapLabel.put("Area", strArea);
					bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", 
							m_thirdLabelSet,mapLabel,R.array.SetPhoneListExLabel);
				} else {
					bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", 
							m_thirdLabelSet,mapLabel,R.array.SetPhoneListLabel);
				}
			}
			NetManage.getSingleton().reqTap(bytesXml, 41222);
			changeState(1);
		}
	}
	
	/**
	 * Handles two message codes: 12287, posted by the timer, ends the loading state; 4660 carries
	 * a StructDocument reply, routed by its last label. Returning false lets the message go on to
	 * the Handler's own handling.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 12287) {
				changeState(2);
			}
			if (msg.what == 4660) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				
				// The last element of the label path names the command that produced this reply.
				String strLastLabel = arrayLabels[arrayLabels.length - 1];
				if (m_thirdLabelGet.equals(strLastLabel)) {
					changeState(2);
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						// The list is cleared only on a successful reply, so a failed one keeps
						// the rows already shown.
						m_listXmlParam.clear();
						HashMap<String, Object> hmLabel = (HashMap<String, Object>) XmlDevice.parseLnListLabel(document, arrayLabels);
						if(hmLabel.containsKey("Ln") && hmLabel.get("Ln") != null){
							List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>) hmLabel.get("Ln");
							int s32Ln = listData.size();
							// Max replies give each entry as a map holding Num and Area; other
							// replies put the numbers directly in hmLabel under "L0", "L1", and so
							// on, with the count taken from the size of Ln.
							if(m_bIsMaxHost){
								for (int i = 0; i < s32Ln; i++) {
									HashMap<String, Object> hashMap = listData.get(i);
									StructXmlParam structEditItem = new StructXmlParam();
									structEditItem.setXmlVal((String) hashMap.get("Num"));
									structEditItem.setOptionName(getString(R.string.setting_phone_number) + " " + (i + 1));
									structEditItem.setSelPosition(i);
									structEditItem.setLabel("Num");
									String strArea = XmlDevice.getStrValue((String)hashMap.get("Area"));
									// Only a 4-character area is kept; otherwise the row has no
									// area and its click takes the plain-editor branch.
									if (strArea.length() == 4) {
										structEditItem.setDevArea(strArea);
									}
									m_listXmlParam.add(structEditItem);
								}
							}else{
								for (int i = 0; i < s32Ln; i++) {
									StructXmlParam structEditItem = new StructXmlParam();
									structEditItem.setXmlVal((String) hmLabel.get("L" + i));
									structEditItem.setOptionName(getString(R.string.setting_phone_number) + " " + (i + 1));
									structEditItem.setSelPosition(i);
									structEditItem.setLabel("Num");
									m_listXmlParam.add(structEditItem);
								}
							}
							// The repeat count is appended after all phone rows, so its row index,
							// and its request code, follows the last number.
							if(hmLabel.containsKey("RepeatCnt") && hmLabel.get("RepeatCnt") != null){
								StructXmlParam structEditItem = new StructXmlParam();
								structEditItem.setXmlVal((String) hmLabel.get("RepeatCnt"));
								structEditItem.setOptionName(getString(R.string.setting_phone_repeat_cnt));
								structEditItem.setLabel("RepeatCnt");
								m_listXmlParam.add(structEditItem);
							}
							m_simpleTextAdapter.notifyDataSetChanged();
						}else{
							LogUtil.d("Ln is null !");
						}
					} else {
						LogUtil.d(m_thirdLabelGet + " is fail !");
					}
				} else if(m_thirdLabelSet.equals(strLastLabel)){
					changeState(2);
					XmlDevice.showXmlResultToastTips(document, arrayLabels);
				}
			} 
			return false;
		}
	});
	
	/**
	 * State 1 is ignored while already loading, so a second request does not start a second timer;
	 * state 2 always stops the animation and timer; other values do nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 1:
			if (m_s32State != 1) {
				m_s32State = 1;
				m_loadingView.setVisibility(View.VISIBLE);
				m_loadAnim.start();
				startTimer();
			}
			break;
		case 2:
			m_s32State = 2;
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			stopTimer();
			break;
		}
	}
	
	private void stopTimer() {
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		if (m_task != null) {
			m_task.cancel();
			m_task = null;
		}
	}

	/**
	 * One-shot timer firing once after 15 seconds. The task runs on the timer thread, so it posts
	 * a message instead of touching views, and it checks the state again in case the reply already
	 * arrived.
	 */
	private void startTimer() {
		m_timer = new Timer();
		m_task = new TimerTask() {
			@Override
			public void run() {
				if (m_s32State == 1) {
					m_handler.sendEmptyMessage(12287);
				}
			}
		};
		m_timer.schedule(m_task, 15 * 1000);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any pending timer so it cannot post to the handler after the screen is gone.
		stopTimer();
		super.onDestroy();
	}
	
}
