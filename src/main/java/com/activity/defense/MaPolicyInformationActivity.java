/*
 * Collects store and policyholder details for one device and sends them to the server as a
 * ModifyPolicy request through the NetManage singleton. The shared m_onClickListener routes every
 * tap: submit, the two time fields, the time dialog's confirm button and the store address picker.
 * The time dialog and the city dialog only fill TextViews, and reqModifyPolicy later reads them
 * back with the other fields. Before a time dialog opens, m_tvSetTimeTemp must be set, because the
 * confirm branch writes into that view. After a request is sent, the wait dialog stays up until
 * m_handler gets a 4660 message and reports the outcome, closing the screen on success.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.MaApplication;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DateUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;
import com.view.cityview.ScrollerNumberPicker;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaPolicyInformationActivity extends MaBaseActivity
{
    private EditText m_etStoreName;
    private EditText m_etUserName;
    private EditText m_etIdCard;
    private EditText m_etContactPhone;
    private EditText m_etContactEmail;
    private TextView m_tvStoreAddress;
    private EditText m_etStoreAddress;
    private EditText m_etStoreArea;
    private EditText m_etBusinessScope;
    private EditText m_etInsuranceAmount;
    private EditText m_etDeviceNote;
    private EditText m_etSuggest;
    private TextView m_tvOpeningHours;
    private TextView m_tvClosingHours;

    private String m_strDevId;
    /**
     * Holds the spinner position plus one, so the first entry is sent as UserType 1. It stays 0
     * until the spinner reports a selection.
     */
    private int m_s32BusinessCategory;
    private LoadingDialog m_dialogWait;
    private Dialog m_dialogSetTime;
    private TimePicker m_timePicker;
    /**
     * Set by the time-field click branches and read by the confirm branch, so the picked time goes
     * to whichever field opened the dialog.
     */
    private TextView m_tvSetTimeTemp;
    /**
     * When true, both shop times are converted from local time to UTC before sending.
     */
    private boolean m_bIsUtcDate;

    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.btn_right:
                    reqModifyPolicy();
                    break;
                // The target is assigned before the dialog opens because the confirm branch reads
                // it. Without this, the time would land in the previously chosen field, or throw
                // if none was chosen yet.
                case R.id.tv_opening_hours:
                    m_tvSetTimeTemp = m_tvOpeningHours;
                    showSetTimeDialog();
                    break;
                case R.id.tv_closing_hours:
                    m_tvSetTimeTemp = m_tvClosingHours;
                    showSetTimeDialog();
                    break;
                case R.id.btn_confirm_time:
                    m_dialogSetTime.dismiss();
                    // Hour and minute are not zero-padded. Hour 9 and minute 5 give "9:5", which
                    // getTime turns into "<date> 9:5:00".
                    String strHours = String.valueOf(m_timePicker.getCurrentHour());
                    String strMin = String.valueOf(m_timePicker.getCurrentMinute());
                    m_tvSetTimeTemp.setText(strHours + ":" + strMin);
                    break;
                case R.id.tv_store_address:
                    showCityDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_policy_information);
        setTitle(R.string.two_area_dev_group_policy);
        setBackButton();

        // Registered here and again in each onResume, so replies from NetManage reach m_handler
        // while this screen is active.
        NetManage.getSingleton().registerHandler(m_handler);

        // The device this policy belongs to, passed by the caller under "IT_DEV_ID" and sent as
        // DevId.
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        // Reuses the title bar's right button as the submit button.
        Button btnSubmit = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnSubmit.setVisibility(View.VISIBLE);
        btnSubmit.setText(R.string.all_commit);

        m_etStoreName = (EditText)findViewById(R.id.et_store_name);
        m_etUserName = (EditText)findViewById(R.id.et_user_name);
        m_etIdCard = (EditText)findViewById(R.id.et_id_card);
        m_etContactPhone = (EditText)findViewById(R.id.et_contact_phone);
        m_etContactEmail = (EditText)findViewById(R.id.et_contact_email);
        // Tapping the address TextView opens the city picker. Its text is then used as the prefix
        // of the full address.
        m_tvStoreAddress = (TextView)ViewUtil.setViewListener(this, R.id.tv_store_address, m_onClickListener);
        m_etStoreAddress = (EditText)findViewById(R.id.et_store_address);
        m_etStoreArea = (EditText)findViewById(R.id.et_store_area);
        m_etBusinessScope = (EditText)findViewById(R.id.et_business_scope);
        m_etInsuranceAmount = (EditText)findViewById(R.id.et_insurance_amount);
        m_etDeviceNote = (EditText)findViewById(R.id.et_device_note);
        m_etSuggest = (EditText)findViewById(R.id.et_suggest);
        m_tvOpeningHours = (TextView)ViewUtil.setViewListener(this, R.id.tv_opening_hours, m_onClickListener);
        m_tvClosingHours = (TextView)ViewUtil.setViewListener(this, R.id.tv_closing_hours, m_onClickListener);

        Spinner spinnerBusinessCategory = (Spinner)findViewById(R.id.spinner_business_category);
        spinnerBusinessCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                m_s32BusinessCategory = position+1;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        m_dialogWait = new LoadingDialog(this);

        // A stored server version of 1003 or higher enables UTC conversion, and 1002 or lower
        // keeps local time.
        m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002;
    }

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Builds a province, city and county picker dialog. On confirm it joins the three selected
     * texts with no separator into the address TextView. The shown AlertDialog is captured as
     * final so the confirm listener can dismiss it.
     */
    private void showCityDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View outerView =
                LayoutInflater.from(this).inflate(R.layout.dialog_city, null);
        builder.setView(outerView);
        TextView tvSure= (TextView)outerView.findViewById(R.id.tv_sure);
        final ScrollerNumberPicker provincePicker = (ScrollerNumberPicker)outerView.findViewById(R.id.province);
        final ScrollerNumberPicker cityPicker = (ScrollerNumberPicker)outerView.findViewById(R.id.city);
        final ScrollerNumberPicker counyPicker = (ScrollerNumberPicker)outerView.findViewById(R.id.couny);
        final AlertDialog dialog = builder.show();
        tvSure.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                m_tvStoreAddress.setText(provincePicker.getSelectedText()+cityPicker.getSelectedText()+counyPicker.getSelectedText());
                dialog.dismiss();
            }
        });
    }

    /**
     * Validates the form in three groups, then the two times, and returns after a tip on the first
     * empty group, before anything is sent. Each value is wrapped with XmlDevice.setStrValue or
     * setS32Value under the server's label. The remark and proposal fields are optional and are
     * sent even when empty.
     */
    private void reqModifyPolicy()
    {
        HashMap<String,String> labelsMap = new HashMap<String,String>();
        labelsMap.put("Token", XmlDevice.setStrValue("APP"));
        labelsMap.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        labelsMap.put("DevId", XmlDevice.setStrValue(m_strDevId));

        String strStoreName = m_etStoreName.getText().toString().trim();
        String strUserName = m_etUserName.getText().toString().trim();
        String strIdCard = m_etIdCard.getText().toString().trim();
        String strContactPhone = m_etContactPhone.getText().toString().trim();
        String strContactEmail = m_etContactEmail.getText().toString().trim();
        // Picker text and typed detail are joined before the emptiness check, so the address
        // passes when either part has text. For example, an empty picker plus "Room 5" gives "Room
        // 5".
        String strStoreAddress = m_tvStoreAddress.getText().toString().trim() + m_etStoreAddress.getText().toString().trim();
        if(!TextUtils.isEmpty(strStoreName) && !TextUtils.isEmpty(strUserName) && !TextUtils.isEmpty(strIdCard)
            && !TextUtils.isEmpty(strContactPhone) && !TextUtils.isEmpty(strContactEmail)
            && !TextUtils.isEmpty(strStoreAddress))
        {
            labelsMap.put("ShopName", XmlDevice.setStrValue(strStoreName));
            labelsMap.put("PolicyHolder", XmlDevice.setStrValue(strUserName));
            labelsMap.put("IdCardNo", XmlDevice.setStrValue(strIdCard));
            labelsMap.put("ContactInfo", XmlDevice.setStrValue(strContactPhone));
            labelsMap.put("Email", XmlDevice.setStrValue(strContactEmail));
            labelsMap.put("ShopAddr", XmlDevice.setStrValue(strStoreAddress));
        }
        else
        {
            ToastUtil.showTips(R.string.register_null_hint);
            return;
        }

        String strStoreArea = m_etStoreArea.getText().toString().trim();
        String strBusinessScope = m_etBusinessScope.getText().toString().trim();
        String strInsuranceAmount = m_etInsuranceAmount.getText().toString().trim();
        if(!TextUtils.isEmpty(strStoreArea) && !TextUtils.isEmpty(strBusinessScope)
                && !TextUtils.isEmpty(strInsuranceAmount))
        {
            labelsMap.put("ShopArea", XmlDevice.setStrValue(strStoreArea));
            labelsMap.put("ManageScope", XmlDevice.setStrValue(strBusinessScope));
            labelsMap.put("InsuranceAmount", XmlDevice.setStrValue(strInsuranceAmount));
        }
        else
        {
            ToastUtil.showTips(R.string.register_null_hint);
            return;
        }

        // Both times must have text before they can be expanded and converted.
        String strOpeningHoursTemp = m_tvOpeningHours.getText().toString().trim();
        String strClosingHoursTemp = m_tvClosingHours.getText().toString().trim();
        if(TextUtils.isEmpty(strOpeningHoursTemp) || TextUtils.isEmpty(strClosingHoursTemp))
        {
            ToastUtil.showTips(R.string.register_null_hint);
            return;
        }
        String strOpeningHours = getTime(strOpeningHoursTemp);
        String strClosingHours = getTime(strClosingHoursTemp);
        // The full date-time string from getTime is converted, not just the hour and minute. The
        // same rule applies to the closing time below.
        if(m_bIsUtcDate)
        {
            strOpeningHours = DateUtil.local2UTC(strOpeningHours);
        }
        labelsMap.put("StartShop", XmlDevice.setStrValue(strOpeningHours));
        if(m_bIsUtcDate)
        {
            strClosingHours = DateUtil.local2UTC(strClosingHours);
        }
        labelsMap.put("EndShop", XmlDevice.setStrValue(strClosingHours));

        labelsMap.put("UserType", XmlDevice.setS32Value(m_s32BusinessCategory));

        labelsMap.put("ReMark", XmlDevice.setStrValue(m_etDeviceNote.getText().toString().trim()));
        labelsMap.put("Proposal", XmlDevice.setStrValue(m_etSuggest.getText().toString().trim()));

        // The label map is encoded under "Pat"/"ModifyPolicy" and handed to NetManage with request
        // code 38. The wait dialog shown afterwards is dismissed by m_handler.
        byte[] pSend = XmlDevice.setSimplePara("Pat", "ModifyPolicy", labelsMap);
        NetManage.getSingleton().reqTap(pSend, 38);

        m_dialogWait.show();
    }

    /**
     * Wraps an "H:M" string in a fixed date prefix and a ":00" seconds suffix. "8:30" becomes
     * "<fixed date> 8:30:00", a full date-time string that DateUtil.local2UTC can take.
     */
    private String getTime(String strDate)
    {
        String strTime = "2018-12-12 "+strDate+":00";
        return strTime;
    }

    /**
     * Inflates a new layout and TimePicker on every call, replacing m_timePicker, so the confirm
     * branch always reads the picker that is showing. The margins of the inner NumberPickers are
     * then set to zero.
     */
    private void showSetTimeDialog()
    {
        View viewSetTime = View.inflate(this, R.layout.dialog_get_time, null);
        m_timePicker = (TimePicker)viewSetTime.findViewById(R.id.timepicker);

        // This relies on the TimePicker's own child tree. The first child is a LinearLayout whose
        // child 0 is the AM/PM picker (a Button under the app's themes) where the locale puts it
        // first, followed by the plain LinearLayout of the hour and minute pickers; elsewhere that
        // LinearLayout is child 0.
        LinearLayout tpContainer = (LinearLayout) m_timePicker.getChildAt(0);
        // Only a NumberPicker in the first slot gets its margins cleared here. Any other kind of
        // view there is left untouched.
        if(tpContainer.getChildAt(0) instanceof NumberPicker)
        {
            NumberPicker numPicker = (NumberPicker) tpContainer.getChildAt(0);
            //重新设置间距
            ViewGroup.LayoutParams params = numPicker.getLayoutParams();
            ViewGroup.MarginLayoutParams marginParams;
            if (params instanceof ViewGroup.MarginLayoutParams)
            {
                marginParams = (ViewGroup.MarginLayoutParams) params;
            } else
            {
                // Layout params without margin support are wrapped in new MarginLayoutParams so
                // setMargins can be applied.
                marginParams = new ViewGroup.MarginLayoutParams(params);
            }
            marginParams.setMargins(0, 0, 0, 0);
            numPicker.setLayoutParams(marginParams);
        }

        // Index 0 is chosen only when child 0's exact class is LinearLayout, and a subclass does
        // not count. Otherwise the hour and minute container is taken as child 1.
        LinearLayout tpSpinner = (LinearLayout) tpContainer.getChildAt(tpContainer.getChildAt(0).getClass() == LinearLayout.class ? 0 : 1);
        // Clears the margins of each NumberPicker inside the hour and minute container and skips
        // any other children.
        for(int i = 0; i < tpSpinner.getChildCount(); i ++)
        {
            if(tpSpinner.getChildAt(i) instanceof NumberPicker)
            {
                NumberPicker numPicker = (NumberPicker) tpSpinner.getChildAt(i);
                //重新设置间距
                ViewGroup.LayoutParams params = numPicker.getLayoutParams();
                ViewGroup.MarginLayoutParams marginParams;
                if (params instanceof ViewGroup.MarginLayoutParams)
                {
                    marginParams = (ViewGroup.MarginLayoutParams) params;
                } else
                {
                    marginParams = new ViewGroup.MarginLayoutParams(params);
                }
                marginParams.setMargins(0, 0, 0, 0);
                numPicker.setLayoutParams(marginParams);
            }
        }

        // The confirm button goes through the shared listener, which reads m_timePicker and
        // m_tvSetTimeTemp.
        ButtonUtil.setButtonListener(viewSetTime, R.id.btn_confirm_time, m_onClickListener);

        // Kept in a field so the confirm branch and onDestroy can dismiss it.
        m_dialogSetTime = new Dialog(this, R.style.BaseDialogStyle);
        m_dialogSetTime.setContentView(viewSetTime);
        m_dialogSetTime.show();
    }

    @Override
    protected void onDestroy()
    {
        // Dismisses any dialog still showing before the activity is destroyed. m_dialogSetTime
        // needs a null check because it exists only after a time field has been tapped.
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

    //处理消息
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 4660:
                    // The wait dialog is dismissed for every 4660 message, even before checking
                    // which request the reply belongs to.
                    if(m_dialogWait.isShowing())
                    {
                        m_dialogWait.dismiss();
                    }

                    StructDocument struDoc = (StructDocument) msg.obj;
                    Document doc = struDoc.getDocument();
                    String[] strlabels = struDoc.getArrayLabels();
                    // The last label names the reply's request, and only replies whose last label
                    // is "ModifyPolicy" are handled here.
                    String strLast = strlabels[strlabels.length - 1];
                    if("ModifyPolicy".equals(strLast))
                    {
                        // On success a tip is shown and the screen closes. On failure only a tip
                        // is shown, so the user stays on the form and can submit again.
                        if(XmlDevice.parseReqIsSuccess(doc, strlabels))
                        {
                            ToastUtil.showTips(R.string.two_area_dev_group_assign_success);
                            finish();
                        }
                        else
                        {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }

                    }
                    break;
            }

            return false;
        }
    });
}
