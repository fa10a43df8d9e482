/*
 * Shows and edits the policy details of one device. onCreate reads the device id from the intent,
 * sends a get request through ContractUtil with m_handler as the reply target, and shows a wait
 * dialog. The handler fills the form from the reply. The commit button checks the required fields,
 * builds a JSON object and sends a set request on the same handler, whose reply becomes a success
 * or failure toast. The store region comes from a three-column picker dialog, and both business
 * hours come from one time dialog. The shared field m_tvSetTimeTemp decides which hours field the
 * time dialog writes to.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.ContractUtil;
import com.view.LoadingDialog;
import com.view.cityview.ScrollerNumberPicker;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaPolicyInformationJsonActivity extends MaBaseActivity
{
	private LoadingDialog m_dialogWait;
	/**
	 * Null until the first time dialog opens. Each opening replaces it with a new dialog, so
	 * onDestroy null-checks it and only reaches the latest one.
	 */
	private Dialog m_dialogSetTime;
	/**
	 * Taken from the "IT_DEV_ID" intent extra. It is used for the get request and sent as both
	 * devId and devName on save.
	 */
	private String m_strDevId;
	private EditText m_etStoreName;
	private EditText m_etUserName;
	private EditText m_etIdCard;
	private EditText m_etContactPhone;
	private EditText m_etContactEmail;
	/**
	 * Holds the region picked in the city dialog. m_etStoreAddress holds the typed detail, and the
	 * two are saved as separate keys.
	 */
	private TextView m_tvStoreAddress;
	private EditText m_etStoreAddress;
	private EditText m_etStoreArea;
	private EditText m_etBusinessScope;
	private EditText m_etInsuranceAmount;
	private EditText m_etShopId;
	private EditText m_etDeviceNote;
	private EditText m_etSuggest;
	private TextView m_tvOpeningHours;
	private TextView m_tvClosingHours;
	private Spinner m_spinnerBusinessCategory;
	/**
	 * Target of the time dialog's confirm button. A click on either hours field sets it before the
	 * dialog is shown.
	 */
	private TextView m_tvSetTimeTemp;
	/**
	 * Spinner position plus one; it stays 0 until onItemSelected first fires. It is sent as
	 * userType, and the handler maps userType 1 or 2 back to positions 0 or 1.
	 */
	private int m_s32BusinessCategory;
	/**
	 * Replaced each time the time dialog is built. The confirm branch reads whichever picker was
	 * created last.
	 */
	private TimePicker m_timePicker;
	/**
	 * Created with the activity, so replies are processed on that thread. It is passed to both
	 * requests and to NetManage in onResume. Returning false lets the Handler's own handleMessage
	 * run too, which does nothing here.
	 */
	private Handler m_handler = new Handler(new Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			String result = (String)msg.obj;
			
			LogUtil.e("handleMessage result:"+result);
			// Every message dismisses the wait dialog, a failed request's empty one too. Only
			// message 4661 carrying a non-empty body is handled.
			m_dialogWait.dismiss();
			if(msg.what == 4661 && !TextUtils.isEmpty(result))
			{
				try
				{
					JSONObject resultObj = new JSONObject(result);
					// getString throws if "opt" is missing. The catch below logs it and leaves the
					// form as it was.
					String opt = resultObj.getString("opt");
					if("GetDevPolicyInfo".equals(opt))
					{
						JSONObject responseObj = resultObj.getJSONObject("response");
						int ret = responseObj.getInt("ret");
						if(ret == 0)
						{
							JSONArray dataArray = responseObj.getJSONArray("data");
							// Only the first element of data is used. An empty array throws here
							// before any field is filled.
							JSONObject dataJsonObject = dataArray.getJSONObject(0);
							// getString throws on a missing key, which stops the fill partway.
							// Fields already set keep their new text. getStringData turns JSON
							// null, which getString renders as "null", into an empty field.
							String strStoreName = getStringData(dataJsonObject.getString("storeName"));
							String strInsuredName = getStringData(dataJsonObject.getString("insuredName"));
							String strID = getStringData(dataJsonObject.getString("ID"));
							String strLink = getStringData(dataJsonObject.getString("link"));
							String strInsuredEmail = getStringData(dataJsonObject.getString("insuredEmail"));
							String strStoreAddr = getStringData(dataJsonObject.getString("storeAddr"));
							String strStoreDetailAddr = getStringData(dataJsonObject.getString("storeDetailAddr"));
							
							m_etStoreName.setText(strStoreName);
							m_etUserName.setText(strInsuredName);
							m_etIdCard.setText(strID);
							m_etContactPhone.setText(strLink);
							m_etContactEmail.setText(strInsuredEmail);
							m_tvStoreAddress.setText(strStoreAddr);
							m_etStoreAddress.setText(strStoreDetailAddr);
							
							String strStoreArea = getStringData(dataJsonObject.getString("storeArea"));
							String strScopeOfBusiness = getStringData(dataJsonObject.getString("scopeOfBusiness"));
							String strCoverage = getStringData(dataJsonObject.getString("coverage"));
							String strLicense = getStringData(dataJsonObject.getString("license"));
							String strRemark = getStringData(dataJsonObject.getString("remark"));
							String strSuggest = getStringData(dataJsonObject.getString("suggest"));
							
							m_etStoreArea.setText(strStoreArea);
							m_etBusinessScope.setText(strScopeOfBusiness);
							m_etInsuranceAmount.setText(strCoverage);
							m_etShopId.setText(strLicense);
							m_etDeviceNote.setText(strRemark);
							m_etSuggest.setText(strSuggest);
							
							String strBeginHours = getStringData(dataJsonObject.getString("beginHours"));
							String strEndHours = getStringData(dataJsonObject.getString("endHours"));
							
							m_tvOpeningHours.setText(strBeginHours);
							m_tvClosingHours.setText(strEndHours);
							
							// Only userType 1 or 2 moves the spinner, to position userType-1; for
							// example "2" selects position 1. Any other value leaves the current
							// selection.
							int s32UserType = XmlDevice.changeStrToS32(dataJsonObject.getString("userType"));
							if(s32UserType > 0 && s32UserType < 3)
							{
								m_spinnerBusinessCategory.setSelection(s32UserType-1);
							}
						}
					}
					else if("SetDevPolicyInfo".equals(opt))
					{
						JSONObject responseObj = resultObj.getJSONObject("response");
						int ret = responseObj.getInt("ret");
						if(ret == 0)
						{
							ToastUtil.showTips(R.string.two_area_dev_group_assign_success);
						}
						else
						{
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					}
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_policy_information);
		setTitle(R.string.two_area_dev_group_policy);
		setBackButton();
		// The activity expects this extra. A null id is passed straight to the get request.
		m_strDevId = this.getIntent().getStringExtra("IT_DEV_ID");
		
		// The title bar's right button serves as the commit button. Its click reaches
		// reqSetDevPolicyInfo through m_onClickListener.
		Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(R.string.all_commit);
		
		m_etStoreName = (EditText)findViewById(R.id.et_store_name);
		m_etUserName = (EditText)findViewById(R.id.et_user_name);
		m_etIdCard = (EditText)findViewById(R.id.et_id_card);
		m_etContactPhone = (EditText)findViewById(R.id.et_contact_phone);
		m_etContactEmail = (EditText)findViewById(R.id.et_contact_email);
		// The region and both hours fields are click targets that open pickers rather than being
		// typed into.
		m_tvStoreAddress = (TextView)ViewUtil.setViewListener(this, R.id.tv_store_address, m_onClickListener);
		m_etStoreAddress = (EditText)findViewById(R.id.et_store_address);
		m_etStoreArea = (EditText)findViewById(R.id.et_store_area);
		m_etBusinessScope = (EditText)findViewById(R.id.et_business_scope);
		m_etInsuranceAmount = (EditText)findViewById(R.id.et_insurance_amount);
		m_etShopId = (EditText)findViewById(R.id.et_shop_id);
		m_etDeviceNote = (EditText)findViewById(R.id.et_device_note);
		m_etSuggest = (EditText)findViewById(R.id.et_suggest);
		m_tvOpeningHours = (TextView)ViewUtil.setViewListener(this, R.id.tv_opening_hours, m_onClickListener);
		m_tvClosingHours = (TextView)ViewUtil.setViewListener(this, R.id.tv_closing_hours, m_onClickListener);
		m_spinnerBusinessCategory = (Spinner)findViewById(R.id.spinner_business_category);
		m_spinnerBusinessCategory.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, android.view.View view,
					int i, long l)
			{
				// Stores the one-based category, e.g. position 0 gives 1, mirroring the minus one
				// applied when a reply is loaded.
				m_s32BusinessCategory = i + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		
		// The wait dialog must exist before the request, because the handler dismisses it on any
		// reply.
		m_dialogWait = new LoadingDialog(this);
		ContractUtil.getSingleton().reqGetDevPolicyInfo(m_handler, m_strDevId);
		m_dialogWait.show();
	}

	@Override
	protected void onResume()
	{
		// Re-registered on every resume, so the handler is known to NetManage again whenever the
		// activity returns to the foreground.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	/**
	 * Returns "" when the input is null, empty or the literal text "null", otherwise the input
	 * unchanged. For example, "null" gives "" and "Shop A" gives "Shop A".
	 */
	private String getStringData(String strData)
	{
		if(TextUtils.isEmpty(strData) || "null".equals(strData))
		{
			return "";
		}
		else
		{
			return strData;
		}
	}
	
	/**
	 * builder.show() both creates and shows the dialog. The returned reference is captured so the
	 * confirm click can close it.
	 */
	private void showCityDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_city, null);
		builder.setView(view);
		TextView tvSure = (TextView)view.findViewById(R.id.tv_sure);

		final ScrollerNumberPicker provincePicker = (ScrollerNumberPicker)view.findViewById(R.id.province);
		final ScrollerNumberPicker cityPicker = (ScrollerNumberPicker)view.findViewById(R.id.city);
		final ScrollerNumberPicker counyPicker = (ScrollerNumberPicker)view.findViewById(R.id.couny);
		final AlertDialog dialog = builder.show();
		tvSure.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String strProvince = provincePicker.getSelectedText();
				String strCity = cityPicker.getSelectedText();
				String strCouny = counyPicker.getSelectedText();
				// The three selections are joined with no separator, e.g. "A", "B" and "C" give
				// "ABC".
				m_tvStoreAddress.setText(strProvince + strCity + strCouny);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Checks the fields in three groups, and any empty one shows the same hint and sends nothing.
	 * Device note, suggestion and shop id are optional. The wait dialog appears only once the
	 * request has gone out.
	 */
	private void reqSetDevPolicyInfo()
	{
		String strStoreName = m_etStoreName.getText().toString().trim();
		String strUserName = m_etUserName.getText().toString().trim();
		String strIdCard = m_etIdCard.getText().toString().trim();
		String strContactPhone = m_etContactPhone.getText().toString().trim();
		String strContactEmail = m_etContactEmail.getText().toString().trim();
		String strStoreAddr = m_tvStoreAddress.getText().toString().trim();
		String strStoreDetailAddr = m_etStoreAddress.getText().toString().trim();
		// Used only for the empty check. Because it joins region and detail, the check passes when
		// either one is filled, while the two parts are still saved separately.
		String strStoreAddress = strStoreAddr + strStoreDetailAddr;
		if(TextUtils.isEmpty(strStoreName) || TextUtils.isEmpty(strUserName) || TextUtils.isEmpty(strIdCard)
				|| TextUtils.isEmpty(strContactPhone) || TextUtils.isEmpty(strContactEmail)|| TextUtils.isEmpty(strStoreAddress))
		{
			ToastUtil.showTips(R.string.register_null_hint);
			return;
		}
		
		String strStoreArea = m_etStoreArea.getText().toString().trim();
		String strBusinessScope = m_etBusinessScope.getText().toString().trim();
		String strInsuranceAmount = m_etInsuranceAmount.getText().toString().trim();
		
		if(TextUtils.isEmpty(strStoreArea) || TextUtils.isEmpty(strBusinessScope) || TextUtils.isEmpty(strInsuranceAmount))
		{
			ToastUtil.showTips(R.string.register_null_hint);
			return;
		}
		
		String strOpeningHours = m_tvOpeningHours.getText().toString().trim();
		String strClosingHours = m_tvClosingHours.getText().toString().trim();
		
		if(TextUtils.isEmpty(strOpeningHours) || TextUtils.isEmpty(strClosingHours))
		{
			ToastUtil.showTips(R.string.register_null_hint);
			return;
		}
		
		String strDeviceNote = m_etDeviceNote.getText().toString().trim();
		String strSuggest = m_etSuggest.getText().toString().trim();
		String strShopId = m_etShopId.getText().toString().trim();
		
		JSONObject objData = new JSONObject();
		try
		{
			objData.put("devId", m_strDevId);
			objData.put("devName", m_strDevId);
			objData.put("storeName", strStoreName);
			objData.put("ID", strIdCard);
			objData.put("link", strContactPhone);
			objData.put("storeAddr", strStoreAddr);
			objData.put("storeDetailAddr", strStoreDetailAddr);
			objData.put("storeArea", strStoreArea);
			objData.put("scopeOfBusiness", strBusinessScope);
			// String concatenation turns the category into decimal text, e.g. 2 becomes "2", or
			// "0" if the spinner never reported a selection.
			objData.put("userType", "" + m_s32BusinessCategory);
			objData.put("coverage", strInsuranceAmount);
			objData.put("beginHours", strOpeningHours);
			objData.put("endHours", strClosingHours);
			objData.put("remark", strDeviceNote);
			objData.put("suggest", strSuggest);
			objData.put("insuredName", strUserName);
			objData.put("insuredEmail", strContactEmail);
			objData.put("license", strShopId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A failed put returns before any request is sent, so no wait dialog is shown.
			return;
		}
		
		ContractUtil.getSingleton().reqSetDevPolicyInfo(m_handler, objData);
		m_dialogWait.show();
	}
	
	/**
	 * Builds a fresh view and dialog on each call. Before showing, it clears the margins of the
	 * NumberPicker children inside the TimePicker's first child layout.
	 */
	private void showSetTimeDialog()
	{
		View viewSetTime = View.inflate(this, R.layout.dialog_get_time, null);
		m_timePicker = (TimePicker)viewSetTime.findViewById(R.id.timepicker);
		//去掉时间选择器内各数字选择器的边距
		LinearLayout timepicker = (LinearLayout) m_timePicker.getChildAt(0);
		// The first inner child gets margins cleared on its own when it is a NumberPicker.
		if(timepicker.getChildAt(0) instanceof NumberPicker)
		{
			NumberPicker numpicker = (NumberPicker) timepicker.getChildAt(0);
			ViewGroup.LayoutParams mParams = numpicker.getLayoutParams();
			MarginLayoutParams params = null;
			if(mParams instanceof MarginLayoutParams)
			{
				params = (MarginLayoutParams) mParams;
			}
			else
			{
				// Layout params without margin support are wrapped so setMargins can be applied;
				// the wrapper keeps the original width and height.
				params = new MarginLayoutParams(mParams);
			}
			params.setMargins(0,0,0,0);
			numpicker.setLayoutParams(params);
		}
		
		// The class comparison is exact, so child 0 is used only when it is a plain LinearLayout;
		// a subclass or any other view selects child 1.
		LinearLayout numbberpickerlayout=(LinearLayout) timepicker.getChildAt(timepicker.getChildAt(0).getClass() == LinearLayout.class ? 0 : 1);
		for(int i=0;i<numbberpickerlayout.getChildCount();i++)
		{
			if(numbberpickerlayout.getChildAt(i) instanceof NumberPicker)
			{
				NumberPicker numpicker = (NumberPicker) numbberpickerlayout.getChildAt(i);
				ViewGroup.LayoutParams mParams = numpicker.getLayoutParams();
				MarginLayoutParams params = null;
				if(mParams instanceof MarginLayoutParams)
				{
					params = (MarginLayoutParams) mParams;
				}
				else
				{
					params = new MarginLayoutParams(mParams);
				}
				params.setMargins(0,0,0,0);
				numpicker.setLayoutParams(params);
			}

		}
		// The confirm button is routed to the shared listener, which reads m_timePicker and writes
		// to m_tvSetTimeTemp.
		ButtonUtil.setButtonListener(viewSetTime, R.id.btn_confirm_time, m_onClickListener);
		
		m_dialogSetTime = new Dialog(this, R.style.BaseDialogStyle);
		m_dialogSetTime.setContentView(viewSetTime);
		m_dialogSetTime.show();
	}
	
	/**
	 * Handles the commit button, the region field, both hours fields and the time confirm button.
	 * Ids not listed are ignored.
	 */
	OnClickListener m_onClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch(view.getId())
			{
				case R.id.btn_right:
					reqSetDevPolicyInfo();
					break;
				case R.id.tv_store_address:
					showCityDialog();
					break;
				case R.id.tv_opening_hours:
					// The target field must be set before the dialog opens so that confirm writes
					// to the right view.
					m_tvSetTimeTemp = m_tvOpeningHours;
					showSetTimeDialog();
					break;
				case R.id.tv_closing_hours:
					m_tvSetTimeTemp = m_tvClosingHours;
					showSetTimeDialog();
					break;
				case R.id.btn_confirm_time:
					m_dialogSetTime.dismiss();
					String strHour = String.valueOf(m_timePicker.getCurrentHour());
					String strMinute = String.valueOf(m_timePicker.getCurrentMinute());
					
					// Hour and minute are not zero-padded, so 9:05 is written as "9:5:00". Seconds
					// are always "00".
					m_tvSetTimeTemp.setText(strHour + ":" + strMinute + ":" + "00");
					break;
			}
		}
	};
	
	@Override
	protected void onDestroy()
	{
		// The wait dialog is created in onCreate, so it needs no null check. The time dialog is
		// checked below because it may never have been opened.
		if(m_dialogWait.isShowing())
		{
			m_dialogWait.dismiss();
		}
		if(m_dialogSetTime != null && m_dialogSetTime.isShowing())
		{
			m_dialogSetTime.dismiss();
		}
		super.onDestroy();
	}
}
