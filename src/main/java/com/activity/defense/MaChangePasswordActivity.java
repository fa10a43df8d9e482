/*
 * Lets the signed-in user change their account password. On creation it registers a network
 * handler and requests the account record. The reply fills hmUserInfo and the stored old password.
 * On commit, verifyInput checks the typed fields against that record. regChangePass then sends a
 * ModifyAccountInfo request that repeats every fetched field with the new password swapped in. A
 * successful reply rewrites the saved login entries through saveAccount and closes the screen, so
 * GetAccountInfo must arrive before a change can be submitted.
 */
package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.MaApplication;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUuidFactory;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

public class MaChangePasswordActivity extends MaBaseActivity {
    private EditText m_etOldPassword;
    private EditText m_etNewPassword;
    private EditText m_etAgainNewPassword;

    /**
     * First entry of the GetAccountInfo reply list. It stays null until that reply arrives, and
     * verifyInput refuses to submit while it is null.
     */
    private HashMap<String, Object> hmUserInfo;
    /**
     * Decoded Psw from the fetched record. It is compared with the typed old password, so while it
     * is null every attempt fails the old-password check.
     */
    private String m_strReqOldPass;

    private LoadingDialog m_dialogWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_change_password);

        setBackButton();
        setTitle(R.string.forget_change_password);

        initView();

        m_dialogWait = new LoadingDialog(this);

        // Registered before the request is sent so the GetAccountInfo reply can reach m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume so replies come back here after another screen has
        // registered its own handler.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    private void initView() {
        m_etOldPassword = (EditText) findViewById(R.id.et_old_password);
        m_etNewPassword = (EditText) findViewById(R.id.et_new_password);
        m_etAgainNewPassword = (EditText) findViewById(R.id.et_again_password);
        ButtonUtil.setButtonListener(this, R.id.btn_commit, m_onClickListener);
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_commit){
                verifyInput();
            }
        }
    };

    /**
     * Asks for this account's own record, with both ReqAccount and AccountId set to the signed-in
     * account. The reply is handled in the GetAccountInfo branch of m_handler.
     */
    private void getUserInfo(){
        HashMap<String, String> editMapLabel = new HashMap<>();
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("IsOnlyTotal", XmlDevice.setS32Value(0));
        editMapLabel.put("ReqType", XmlDevice.setS32Value(5));
        editMapLabel.put("AccountId", XmlDevice.setStrValue(MaApplication.getAccount()));
        byte[] bytesXml = XmlDevice.setSimplePara(
                "Pat",
                "GetAccountInfo",
                editMapLabel,
                R.array.GetAccountInfo);
        NetManage.getSingleton().reqTap(bytesXml, 14);
    }

    /**
     * Shows the wait dialog and sends the full account record back with only Psw replaced. The
     * dialog is dismissed by m_handler on failure, or by onDestroy after a successful reply
     * finishes the activity.
     */
    private void regChangePass() {
        m_dialogWait.show();

        HashMap<String, String> editMapLabel = new HashMap<>();
        // These fields are passed on in the form parseLnList returned them, while Psw, ReqAccount
        // and IdentityId are freshly encoded with XmlDevice setters.
        editMapLabel.put("AccountType", (String) hmUserInfo.get("AccountType"));
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("AccountId",(String)  hmUserInfo.get("AccountId"));
        editMapLabel.put("Alias", (String)  hmUserInfo.get("Alias"));
        editMapLabel.put("Psw", XmlDevice.setStrValue(m_etNewPassword.getText().toString()));
        editMapLabel.put("AreaId", (String)  hmUserInfo.get("AreaId"));
        editMapLabel.put("Email", (String)  hmUserInfo.get("Email"));
        editMapLabel.put("StartTime", (String)  hmUserInfo.get("StartTime"));
        editMapLabel.put("EndTime",  (String) hmUserInfo.get("EndTime"));
        editMapLabel.put("LinkMan1",  (String) hmUserInfo.get("LinkMan1"));
        editMapLabel.put("LinkMan2",  (String) hmUserInfo.get("LinkMan2"));
        editMapLabel.put("LinkMan1Tel",  (String) hmUserInfo.get("LinkMan1Tel"));
        editMapLabel.put("LinkMan2Tel", (String)  hmUserInfo.get("LinkMan2Tel"));
        editMapLabel.put("LinkMan1Mobile",  (String) hmUserInfo.get("LinkMan1Mobile"));
        editMapLabel.put("LinkMan2Mobile",  (String) hmUserInfo.get("LinkMan2Mobile"));
        editMapLabel.put("LinkMan1Addr",  (String) hmUserInfo.get("LinkMan1Addr"));
        editMapLabel.put("LinkMan2Addr",  (String) hmUserInfo.get("LinkMan2Addr"));
        editMapLabel.put("Remarks",  (String) hmUserInfo.get("Remarks"));
        editMapLabel.put("Mode", XmlDevice.setS32Value(1));
        editMapLabel.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        byte[] bytesXml = XmlDevice.setSimplePara(
                "Pat",
                "ModifyAccountInfo",
                editMapLabel,
                R.array.ModifyAccountInfo);
        NetManage.getSingleton().reqTap(bytesXml, 243);

    }

    /**
     * Checks run in a fixed order and only the first failure shows a tip: empty field, old
     * password not matching the fetched one, new equal to old, confirmation mismatch, and finally
     * a missing account record.
     */
    protected void verifyInput() {
        String oldPass = m_etOldPassword.getText().toString();
        String newPass = m_etNewPassword.getText().toString();
        String confirmNewPass = m_etAgainNewPassword.getText().toString();
        if (TextUtils.isEmpty(oldPass) || TextUtils.isEmpty(newPass)
                || TextUtils.isEmpty(confirmNewPass)) {
            ToastUtil.showTips(R.string.register_null_hint);
        } else if (!oldPass.equals(m_strReqOldPass)) {
            ToastUtil.showTips(R.string.setting_title_gesture_err);
        }else if (oldPass.equals(newPass)) {
            ToastUtil.showTips(R.string.change_password_password_same);
        } else if (!newPass.equals(confirmNewPass)) {
            ToastUtil.showTips(R.string.register_not_equal_hint);
        } else {
            // hmUserInfo can still be null here if the record never arrived. regChangePass would
            // fail on its first get without this check.
            if (hmUserInfo != null) {
                regChangePass();
            } else {
                ToastUtil.showTips(R.string.all_ctrl_fail);
            }
        }
    }


    /**
     * Dispatches replies by the last element of the reply's label path, so one handler serves both
     * requests. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    String lastLabel = arrayLabels[arrayLabels.length - 1];
                    if ("GetAccountInfo".equals(lastLabel)) {
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            Map<String, Object> mapLnList = XmlDevice.parseLnList(document, arrayLabels);
                            @SuppressWarnings("unchecked")
                            List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) mapLnList.get("Ln");
                            if (listMap != null && listMap.size() > 0) {
                                // Only the first record is kept. Any further entries in the list
                                // are ignored.
                                hmUserInfo = listMap.get(0);
                                m_strReqOldPass = XmlDevice.getStrValue((String) hmUserInfo.get("Psw"));
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        }
                    } else if ("ModifyAccountInfo".equals(lastLabel)) {
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            // The saved login entries must be rewritten before finish, while the
                            // EditTexts still hold the old and new passwords that saveAccount
                            // reads.
                            saveAccount();
                            finish();
                            ToastUtil.showTips(R.string.all_ctrl_success);
                        }else {
                            if (m_dialogWait.isShowing()) {
                                m_dialogWait.dismiss();
                            }
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    /**
     * Saved logins are kept as "account/password/customId" strings. With account "u1", old
     * password "a", new password "b" and customId 3, the entry "u1/a/3" is removed and "u1/b/3" is
     * added.
     */
    private void saveAccount() {
        String strAccount = MaApplication.getAccount();
        String strOldPass = m_etOldPassword.getText().toString();
        String strNewPass = m_etNewPassword.getText().toString();
        int s32CustomId = SharedPreferencesUtil.getLoginCustomId();
        String strOldAccountInfo = strAccount + "/" + strOldPass + "/" + s32CustomId;
        String strNewAccountInfo = strAccount + "/" + strNewPass + "/" + s32CustomId;
        Set<String> setAccountInfos = SharedPreferencesUtil.getAccountSetInfo();
        // A null set means nothing was saved yet, so a new set is started and still receives the
        // new entry.
        if (setAccountInfos == null) {
            setAccountInfos = new HashSet<>();
        }
        // Removing an entry that is not present does nothing, so the new entry is added whether or
        // not the old one was stored.
        setAccountInfos.remove(strOldAccountInfo);
        setAccountInfos.add(strNewAccountInfo);
        SharedPreferencesUtil.saveAccountSetInfo(setAccountInfos);

        SharedPreferencesUtil.savePassword(strNewPass);
    }


    @Override
    protected void onDestroy() {
        // Dismisses the dialog that a successful change leaves showing when finish is called.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }

}
