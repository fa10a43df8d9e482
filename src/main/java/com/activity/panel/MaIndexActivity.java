/*
 * Panel home screen for one device, built from the IT_HMDATA map passed in the intent; without
 * that map the screen finishes at once. The screen shows the arm state as a status text and three
 * icons, and the active mode gets the large icon. Arm, stay, disarm and clear-alarm taps send a
 * SetAlarmStatus request and run a loading animation until the reply arrives. The reply, like
 * every other one, is routed in m_handler by its last label. An ARM_STATUS_CHANGED broadcast and a
 * GetAlarmStatus reply redraw the state directly, and a module list opens bypass, smart-switch or
 * log screens by position.
 */
package com.activity.panel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * 面板首页
 */
public class MaIndexActivity extends MaBaseActivity {
    private ListView m_lvIndexList = null;

	private TextView m_tvStatus = null;

	private ImageView m_ivLeaveDefense = null;
	private ImageView m_ivStayDefense = null;
	private ImageView m_ivCancelDefense = null;
	private ImageView m_ivMore = null;
	private ImageView m_ivLoading;

	/**
	 * Keys are list positions as strings ("0" to "2"), matched in the item click listener.
	 */
	private HashMap<String, Class<?>> m_hmGoToClass = null;
	

	private String m_strDevId = null;
	/**
	 * Starts as the AlarmState from the intent. Each arm, stay or disarm tap overwrites it before
	 * the request goes out, but the icons show it only after a successful SetAlarmStatus reply.
	 */
	private int m_s32AlarmState;

	private HashMap<String, Object> m_hmData = null;


    /**
     * Broadcast action this screen listens for; the new state comes in the ARM_STATUS int extra.
     */
    private final String ARM_STATUS_CHANGED = "HOSR_ARM_STATUS_CHANGED";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_index);

        NetManage.getSingleton().registerHandler(m_handler);

		m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
		m_ivLeaveDefense = (ImageView) findViewById(R.id.iv_leaveDefense);
		m_ivStayDefense = (ImageView) findViewById(R.id.iv_stayDefense);
		m_ivCancelDefense = (ImageView) findViewById(R.id.iv_cancelDefense);
		// The foreground is made transparent so that only the animated background shows.
		// m_loadAnim has to be read after setBackgroundResource, because getBackground returns
		// that drawable.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_tvStatus = (TextView) findViewById(R.id.tv_status);
		m_ivMore = (ImageView)findViewById(R.id.iv_more);
		m_ivMore.setVisibility(View.VISIBLE);
        m_ivMore.setOnClickListener(m_onClickListener);

		setBackButton();

		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"IT_HMDATA");
		// The receiver is set to null so that onDestroy skips unregisterReceiver for a receiver
		// that was never registered.
		if (m_hmData == null) {
			m_broadcastReceiver = null;
			finish();
			return;
		}
		m_strDevId = (String) m_hmData.get("DevId");
		setTitle((String) m_hmData.get("DevAlias"));

		ViewUtil.setViewListener(this, R.id.ll_leaveDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_stayDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_cancelDefense,
				m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_clearAlarm, m_onClickListener);

        m_lvIndexList = (ListView)findViewById(R.id.lv_module);

        //定义要跳转的类
        m_hmGoToClass = new HashMap<String, Class<?>>();
        m_hmGoToClass.put(String.valueOf(0), SettingBypassActivity.class);
        m_hmGoToClass.put(String.valueOf(1), SettingSmartSwitchActivity.class);
        m_hmGoToClass.put(String.valueOf(2), SettingPanelLogActivity.class);

        AdapterIndexModule adapter = new AdapterIndexModule(this);
        m_lvIndexList.setAdapter(adapter);

        m_lvIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                Intent intent = null;
                // The tapped position picks the target class from m_hmGoToClass, and the device id
                // goes along as IT_DEV_ID.
                intent = new Intent(MaIndexActivity.this, m_hmGoToClass.get(String.valueOf(position)));
                intent.putExtra("IT_DEV_ID", m_strDevId);
                startActivity(intent);
            }
        });

        int s32DevState = XmlDevice.changeStrToS32((String) m_hmData.get("DevState"));
        m_s32AlarmState =  XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));

        // A DevState of 0 wins over any stored alarm state and is shown as state 9.
        if (s32DevState == 0)   //离线
		{
			setDevStateUI(9);
		}
		else
		{
            setDevStateUI(m_s32AlarmState);
		}

        // Sent once at creation; its reply is handled in the GetVersion branch of m_handler.
        reqGetVersion();
        
        //注册广播事件
 		registerBoradcastReceiver();
	}

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

	private void setDevStateUI(int s32State)
	{
        String strState = "";

		// For states 3, 2 and 1 exactly one icon gets its _big drawable. Offline (9) and any other
		// value show all three small; for example, the -1 default from the broadcast receiver
		// shows "unknown".
		switch (s32State)
		{
            case 3:     //布防
               strState = getString(R.string.all_system_arm);
                m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense_big);
                m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
                m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
                break;
            case 2:     //留守布防
                strState = getString(R.string.all_system_stay);
                m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
                m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
                m_ivStayDefense.setImageResource(R.drawable.index_safety_stay_big);
               break;
            case 1:     //撤防
               strState = getString(R.string.all_system_disarm);
                m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
                m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel_big);
                m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
				break;
            case 9:     //离线
               strState = getString(R.string.all_dev_offline);
                m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
                m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
                m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
				break;
            default:
                strState = getString(R.string.all_state_unknow);
                m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
                m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
                m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
                break;
		}

		// The state text is appended to a fixed status prefix.
		m_tvStatus.setText(getString(R.string.video_index_status) + strState);
	}

	/***** 点击事件 *****/

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stays null for iv_more and for unknown view ids, so those taps send no request.
			String strHmVal = null;

			switch (v.getId()) {
			case R.id.iv_more:
				Intent intent = new Intent(MaIndexActivity.this,
						MaSettingPanelActivity.class);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				startActivity(intent);
				break;

			case R.id.ll_leaveDefense: {
				// Each command pairs a type name with an index after "|", and is sent as the
				// DevStatus label.
				strHmVal = "TYP,ARM|0"; //ARM
				// The expected state is recorded now but drawn only when the reply confirms
				// success.
				m_s32AlarmState = 3;
				break;
			}

			case R.id.ll_cancelDefense: {
				strHmVal = "TYP,DISARM|1"; //DISARM
				m_s32AlarmState = 1;
				break;
			}

			case R.id.ll_stayDefense: {
				strHmVal = "TYP,STAY|2"; //STAY
				m_s32AlarmState = 2;
				break;
			}

			case R.id.ll_clearAlarm: {
				// Clearing an alarm leaves m_s32AlarmState unchanged, so a successful reply
				// redraws the previous arm state.
				strHmVal = "TYP,CLEAR|3"; //CLEAR
				break;
			}
			default:
				break;
			}

			if (strHmVal != null) {
				LogUtil.d("reqSetDevStatus");
				
				HashMap<String, String> editMapLabel = new HashMap<String, String>();
				editMapLabel.put("DevStatus", strHmVal);
				byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host",
						"SetAlarmStatus", editMapLabel);

                NetManage.getSingleton().reqTap(bytesXml, 41222);
				// The loading animation starts here; changeState(2) in the SetAlarmStatus reply
				// branch stops it.
				changeState(1);
			}
		}
	};

	/**
	 * Builds each row from three resource arrays with the same index. The count comes from
	 * IndexOption, so IndexIcon and IndexDescription need at least as many entries, or getView
	 * goes out of bounds.
	 */
	public class AdapterIndexModule extends BaseAdapter
	{
		private String[] m_arrayMoudle;
		private int[] m_arrayIconIds;
		private String[] m_arrayMoudleDescription;

		private LayoutInflater m_inflater;
		private Context m_context;

		public AdapterIndexModule(Context context)
		{
			m_context = context;
			m_inflater = LayoutInflater.from(m_context);

			m_arrayMoudle = m_context.getResources().getStringArray(
					R.array.IndexOption);
			m_arrayMoudleDescription = m_context.getResources()
					.getStringArray(R.array.IndexDescription);
			TypedArray typedArray = context.getResources().obtainTypedArray(
					R.array.IndexIcon);
			// The resource ids are copied out before recycle(), because a TypedArray must not be
			// read after it is recycled.
			m_arrayIconIds = new int[typedArray.length()];
			for (int i = 0; i < typedArray.length(); i++)
			{// 设置得到资源文件ID
				m_arrayIconIds[i] = typedArray.getResourceId(i, 0);
			}
			typedArray.recycle();
		}

		@Override
		public int getCount()
		{
			return m_arrayMoudle != null ? m_arrayMoudle.length : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			// A new row view is inflated on every call; the recycled view passed in is not reused.
			View convertView = m_inflater.inflate(R.layout.item_index_module,
					null);

			ImageView ivIcon = (ImageView)convertView.findViewById(R.id.iv_icon);
			TextView tvText = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tvDescription = (TextView) convertView
					.findViewById(R.id.tv_description);

			ivIcon.setBackgroundResource(m_arrayIconIds[position]);
			tvText.setText(m_arrayMoudle[position]);
			tvDescription.setText(m_arrayMoudleDescription[position]);

			return convertView;
		}
	}



    private void reqGetVersion()
    {
        // The label names for this request come from the GetVersionLabel array resource.
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "GetVersion",R.array.GetVersionLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 4660: {
					StructDocument stDocument = (StructDocument)msg.obj;
					Document document = stDocument.getDocument();
					String[] arrayLabels = stDocument.getArrayLabels();
					String strLastLabel = arrayLabels[arrayLabels.length - 1];

					// A state pushed from the device: DevStatus is parsed from the <Third> section
					// and drawn directly.
					if (strLastLabel.equals("GetAlarmStatus")) {
						if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            //从<Third>中解析出DevStatus
							HashMap<String, String> mapValue = XmlDevice.parseThird(stDocument
									.getDocument());
							int s32DevState = XmlDevice.getS32Value(mapValue
									.get("DevStatus"));
							setDevStateUI(s32DevState);
						}
					} else if (strLastLabel
							.equals("SetAlarmStatus")) {
						// The animation stops on every SetAlarmStatus reply, whether it succeeded
						// or failed.
						changeState(2);

						if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
							setDevStateUI(m_s32AlarmState);
						} else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					} else if (strLastLabel.equals("GetVersion"))
					{
                        HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                        // DevType is read only when the reply succeeded and actually contains that
                        // key.
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels) && mapLabel.containsKey("DevType"))
                        {
                            String strValue = mapLabel.get("DevType");
                            XmlDevice.getStrValue(strValue);
                        }
					}
					break;
				}
			}
			return false;
		}
	});

	/**
	 * Taken from m_ivLoading's background in onCreate, so it is non-null from then on.
	 */
	private AnimationDrawable m_loadAnim;

	/**
	 * State 1 shows the loading view and starts the animation, state 2 stops and hides it, and any
	 * other value does nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
            break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

    /* 广播接收 */
	
	public void registerBoradcastReceiver() {
		// Called at the end of onCreate and filtered to the single ARM_STATUS_CHANGED action.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ARM_STATUS_CHANGED); 
		//注册广播
		registerReceiver(m_broadcastReceiver, intentFilter);
	}
	
	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(ARM_STATUS_CHANGED))
			{
                // A missing extra gives -1, which setDevStateUI shows as "unknown".
                int s32Status = intent.getIntExtra("ARM_STATUS",-1);
                setDevStateUI(s32Status);
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		// The receiver is null only when onCreate finished early, before it was registered.
		if (m_broadcastReceiver != null)
			// 取消注册广播
			unregisterReceiver(m_broadcastReceiver);
		super.onDestroy();
	}
}
