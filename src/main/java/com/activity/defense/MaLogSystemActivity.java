/*
 * Shows one device's system log for a single day, fetching it from the network page by page. The
 * date range starts as today, and confirming a date in the dialog clears the accumulated log and
 * refetches from offset 0. getDataList builds and sends a GetLog XML request and starts the
 * loading animation on the title icon. Replies arrive in m_handler, which is registered in
 * onCreate and onResume. processXmlForLogs turns each reply into a StructLogEvent whose entries
 * are appended to m_stLogEvent, and the next page is requested automatically while fewer entries
 * are held than the reported total.
 */
package com.activity.defense;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.adapter.AdapterLogXml;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructLogEvent;
import com.tech.struct.StructMuxList;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.PullAbleLoadMoreListView;

import java.util.Calendar;
import java.util.HashMap;

public class MaLogSystemActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener {

	private String            m_strDevId;
	private PullAbleLoadMoreListView m_lvSettingLog;
	private AdapterLogXml     m_adapterLogXml;
	/**
	 * Set true by getDataList and cleared once no more pages are needed, so onLoad does not send a
	 * second request while one is pending.
	 */
	private boolean           m_bIsLoading;
	/**
	 * Start and end of the queried day as year, two-digit month and day, followed by 00.00.00 or
	 * 23.59.59, so the pair covers one whole day.
	 */
	private String            m_strTimeS;
	private String            m_strTimeE;
	private Dialog            m_dialogSetDate;
	private AnimationDrawable m_loadAnim;
	private ImageView         m_ivLoading;
	private DatePicker        m_datePicker;
	/**
	 * Accumulates every page received for the current date range; its total is the count reported
	 * by the latest reply and decides whether more pages are requested.
	 */
	private StructLogEvent    m_stLogEvent;
	/**
	 * Label order handed to setSimpleParaOrderly when the request XML is built.
	 */
	private String[]          m_arrayLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		setBackButton();
		setTitle(R.string.setting_dev_log_sys);
		
		// The same icon opens the date dialog and shows the loading animation; it stays
		// transparent until changeState(2) sets the search image.
		m_ivLoading = (ImageView)ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setVisibility(View.VISIBLE);
		
		m_strDevId          = this.getIntent().getStringExtra("IT_DEV_ID");
		m_lvSettingLog      = (PullAbleLoadMoreListView)findViewById(R.id.lv_list);
		m_arrayLabel        = getResources().getStringArray(R.array.GetLogLabel);
		// The adapter starts with no data and receives the full accumulated list from the handler
		// after each page.
		m_adapterLogXml     = new AdapterLogXml(MaLogSystemActivity.this, null, 2);
		m_lvSettingLog.setAdapter(m_adapterLogXml);
		m_lvSettingLog.setOnLoadListener(this);
		
		Calendar calendar  = Calendar.getInstance(); 
		int      s32Year   = calendar.get(Calendar.YEAR); 
		// Calendar.MONTH is zero-based, so January gives 0 and becomes "01" after the +1 and %02d.
		int      s32Month  = calendar.get(Calendar.MONTH)+1; 
		int      s32Day    = calendar.get(Calendar.DAY_OF_MONTH);
		m_strTimeS         = String.format("%d.%02d.%02d.00.00.00", s32Year, s32Month, s32Day);
		m_strTimeE         = String.format("%d.%02d.%02d.23.59.59", s32Year, s32Month, s32Day);
		m_stLogEvent       = new StructLogEvent();
		
		// Registered before getDataList(0) sends the first request.
		NetManage.getSingleton().registerHandler(m_handler);
		getDataList(0);
	}

	@Override
	protected void onResume() {
		// Registered again on every resume as well as in onCreate, so the handler is in place
		// whenever the screen returns to the foreground.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	/**
	 * Builds a new dialog on each call and replaces m_datePicker, which the btn_ok branch later
	 * reads for the chosen date.
	 */
	private void showSetTimeDialog()
	{
		View viewSetTime = getLayoutInflater().inflate(R.layout.dialog_set_date, null);
		m_datePicker     = (DatePicker)viewSetTime.findViewById(R.id.datepicker);
		// Add horizontal spacing between the date picker's number wheels
		LinearLayout pNumberPickerParent =(LinearLayout) ((LinearLayout)m_datePicker.getChildAt(0)).getChildAt(0);
		NumberPicker contentsPicker     = null;
		// Only NumberPicker children get the 5 px left and right margins; other children are left
		// as they are.
		for (int i = 0; i < pNumberPickerParent.getChildCount(); i++) {
			if (pNumberPickerParent.getChildAt(i) instanceof NumberPicker) {
				contentsPicker     = (NumberPicker) pNumberPickerParent.getChildAt(i);
				ViewGroup.LayoutParams layoutParams = contentsPicker.getLayoutParams();
				ViewGroup.MarginLayoutParams mlp    = null;
				if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
					mlp  =  (ViewGroup.MarginLayoutParams) layoutParams;
				} else {
					// Parameters that do not support margins are wrapped in new MarginLayoutParams
					// carrying the same width and height.
					mlp  =  new ViewGroup.MarginLayoutParams(layoutParams);
				}
				mlp.setMargins(5, 0, 5, 0);
				contentsPicker.setLayoutParams(mlp);
			}
		}	
		ButtonUtil.setButtonListener(viewSetTime, R.id.btn_no, m_onClickListener);
		ButtonUtil.setButtonListener(viewSetTime, R.id.btn_ok, m_onClickListener);
		
		// Kept in a field because both dialog buttons dismiss it from m_onClickListener.
		m_dialogSetDate  = new Dialog(MaLogSystemActivity.this, R.style.BaseDialogStyle);
		m_dialogSetDate.setContentView(viewSetTime);
		m_dialogSetDate.show();
	}
	
	/**
	 * Pull-to-load hook; if idle and short of the total, it requests from an offset equal to the
	 * entries already held, e.g. 20 of 45 held gives offset 20. Otherwise it sets the footer to
	 * state 2 and clears the loading flag.
	 */
	@Override
	public void onLoad(PullAbleLoadMoreListView pullableListView) {
		if (!m_bIsLoading && m_stLogEvent.getList().size() < m_stLogEvent.getTotal())
			getDataList(m_stLogEvent.getList().size());
		else
		{
			m_lvSettingLog.changeState(2);
			m_bIsLoading = false;
		}
	}	

	/**
	 * Shared by the title icon and both dialog buttons, which are told apart by view id.
	 */
	private View.OnClickListener m_onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int s32Id = v.getId();
			switch (s32Id) {
			case R.id.iv_more:
				showSetTimeDialog();
				break;
			case R.id.btn_no:
				m_dialogSetDate.dismiss();
				break;
			case R.id.btn_ok:
				m_dialogSetDate.dismiss();
				// The list and total are reset before the new range is queried; without this the
				// new day's entries would be appended after the old ones.
				m_stLogEvent.getList().clear();
				m_stLogEvent.setTotal(0);
				// DatePicker.getMonth() is also zero-based, hence the +1.
				m_strTimeS      = String.format("%d.%02d.%02d.00.00.00", m_datePicker.getYear(), m_datePicker.getMonth() + 1, m_datePicker.getDayOfMonth());
				m_strTimeE      = String.format("%d.%02d.%02d.23.59.59", m_datePicker.getYear(), m_datePicker.getMonth() + 1, m_datePicker.getDayOfMonth());
				getDataList(0);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each value carries a type prefix in front of its content, and the offset is encoded through
	 * setS32Value. The request is only sent here; the reply is handled in m_handler.
	 */
	private void getDataList(int s32Offset) {
		HashMap<String, String> hmEditLabel = new HashMap<String, String>();
		hmEditLabel.put("TimeS",  "DTA,19|"+m_strTimeS);
		hmEditLabel.put("TimeE",  "DTA,19|"+m_strTimeE);
		hmEditLabel.put("Type",   "TYP,SYSTEM|2");
		hmEditLabel.put("Offset", XmlDevice.setS32Value(s32Offset));
		byte[] pau8XmlData = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "GetLog", hmEditLabel, m_arrayLabel);	
		NetManage.getSingleton().reqTap(pau8XmlData, 41222);

		// State 1 makes the icon unclickable and animated, so the date cannot be changed while a
		// request is in flight.
		changeState(1);
		m_lvSettingLog.changeState(1);
		m_bIsLoading = true;
	}
	
	/**
	 * Returns null when the GetLog list cannot be parsed. Otherwise it returns a new event holding
	 * the reply's total, offset, optional type and one entry per non-null label map, with absent
	 * fields left as null or 0.
	 */
	private StructLogEvent processXmlForLogs(StructDocument staticDoc) {
		StructLogEvent        stLogEvent    = null;
		int                   s32Type       = 0;
		HashMap<String, String> m_hmLabel   = null;
		HashMap<String, String> hmData      = null;

		StructMuxList structMuxList = XmlDevice.parseListDataFourLabel(staticDoc.getDocument(), "Client", "GetLog");
		if(structMuxList == null){
			return null;
		}
		stLogEvent = new StructLogEvent();
		stLogEvent.setTotal(structMuxList.getTotal());
		stLogEvent.setOffset(structMuxList.getOffset());
		hmData = structMuxList.getMapLabel();

		// Type is optional in the reply; when absent the event's log type is left unset.
		if(hmData.containsKey("Type")&&hmData.get("Type")!=null){
			s32Type = XmlDevice.getS32Value(hmData.get("Type"));
			stLogEvent.setLogType(s32Type);			
		}		
		if(structMuxList.getLabelData()!=null){
			for(int s32 = 0; s32 < structMuxList.getLabelData().size(); s32 ++){
				String                sTime         = null;
				String                sCid          = null;
				int                   s32Num        = 0;
				int                   s32OptCode    = 0;
				int                   s32OptType    = 0;
				String                sOperator     = null;
				int                   s32Event      = 0;
				// Each element of the label data is treated as one log entry's field map.
				m_hmLabel = (HashMap<String, String>) structMuxList.getLabelData().get(s32);
				if(m_hmLabel!=null){					
					if(m_hmLabel.containsKey("Time")&&m_hmLabel.get("Time")!=null)	
						sTime=XmlDevice.getStrValue(m_hmLabel.get("Time"));
					if(m_hmLabel.containsKey("Cid")&&m_hmLabel.get("Cid")!=null)	
						sCid=XmlDevice.getStrValue(m_hmLabel.get("Cid"));	
					if(m_hmLabel.containsKey("Num")&&m_hmLabel.get("Num")!=null)	
						s32Num=XmlDevice.getS32Value(m_hmLabel.get("Num"));
					if(m_hmLabel.containsKey("OptCode")&&m_hmLabel.get("OptCode")!=null)	
						s32OptCode=XmlDevice.getS32Value(m_hmLabel.get("OptCode"));
					if(m_hmLabel.containsKey("OptType")&&m_hmLabel.get("OptType")!=null)	
						s32OptType=XmlDevice.getS32Value(m_hmLabel.get("OptType"));
					if(m_hmLabel.containsKey("Operator")&&m_hmLabel.get("Operator")!=null)	
						sOperator=XmlDevice.getStrValue(m_hmLabel.get("Operator"));	
					if(m_hmLabel.containsKey("Event")&&m_hmLabel.get("Event")!=null)	
						s32Event=XmlDevice.getS32Value(m_hmLabel.get("Event"));
					stLogEvent.addLog(sTime, sCid, s32Num, s32OptCode,s32OptType,sOperator,s32Event, null, null);
				}
			}
		}
		
		return stLogEvent;
	}

	/**
	 * State 1 shows the animated loading background, state 2 stops it and restores the clickable
	 * search icon, and any other value does nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 1:
			m_ivLoading.setClickable(false);
			m_ivLoading.setImageResource(android.R.color.transparent);
			m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
			// The AnimationDrawable is read back from the background just set, so it must come
			// after setBackgroundResource.
			m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
			m_loadAnim.start();
			break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setClickable(true); 			
			m_ivLoading.setBackgroundResource(android.R.color.transparent); 	
			m_ivLoading.setImageResource(R.drawable.all_search);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles only messages with code 4660 whose obj is a StructDocument. The loading icon is
	 * reset for every such document, but only documents whose last label is GetLog are parsed into
	 * log entries.
	 */
	private Handler m_handler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			StructLogEvent    structLogEvent    = null;
			StructDocument    staticDoc         = null;
			String[]          arrayLabels       = null;
			String            strLastLabel      = null;
			if (msg.what == 4660) {
				staticDoc       = (StructDocument) msg.obj;
				arrayLabels     = staticDoc.getArrayLabels();
				strLastLabel    = arrayLabels[arrayLabels.length-1];
				changeState(2);
				if (strLastLabel.equals("GetLog")) {
					structLogEvent = processXmlForLogs(staticDoc);
					// A reply that fails to parse shows a failure tip and sets the list footer to
					// state 3.
					if(structLogEvent == null){
						ToastUtil.showTips(R.string.all_refresh_fail);
						m_lvSettingLog.changeState(3);
					}else{						
						// The page is appended, while total and offset are overwritten with the
						// values from the latest reply.
						m_stLogEvent.getList().addAll(structLogEvent.getList());
						m_stLogEvent.setTotal(structLogEvent.getTotal());
						m_stLogEvent.setOffset(structLogEvent.getOffset());
						// Keep requesting pages until all logs are loaded
						if(m_stLogEvent.getList().size() < m_stLogEvent.getTotal()){
							// With a total of 45 and pages of 20, replies lead to requests at
							// offsets 20 and then 40, and the chain stops once 45 entries are
							// held.
							getDataList(m_stLogEvent.getList().size());
						}else{
							m_lvSettingLog.changeState(2);
							m_bIsLoading  = false;
							if(m_stLogEvent.getTotal()<=m_stLogEvent.getList().size()){
								m_lvSettingLog.changeState(3);
							}
						}
						// The adapter is refreshed after every page, so rows appear while later
						// pages are still loading.
						m_adapterLogXml.updateData(m_stLogEvent.getList());
						m_adapterLogXml.notifyDataSetChanged();
					}
				}
			}
			return false;
		}
	});

}
