/*
 * Shows the open-door password screen for one access entry: one button asks the server for a
 * temporary password, and "记录" opens the apply-record screen with the same AccessInfo. Requests go
 * through AccessUtil with m_handler as the reply target. The handler closes the wait dialog, then
 * for code 4661 reads "ret" from "response" and shows either the password with its validity period
 * or a tip for the error code. m_bIsUtcDate, read once in onCreate, decides whether the times are
 * converted from UTC to local before display.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bean.AccessInfo;
import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.util.AccessUtil;
import com.util.DateUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import org.json.JSONObject;

//============================================================================
// Summary: “开门密码”界面
//============================================================================

public class MaSmartAccessOpenDoorPasswordActivity extends MaBaseActivity {

    private TextView m_tvPassword;
    private TextView m_tvExplain;
    private AccessInfo m_accessInfo;
    private LoadingDialog m_dialogWait;
    /**
     * True when the stored server version is above 1002; for example 1003 converts times, while
     * 1002 shows them as received.
     */
    private boolean m_bIsUtcDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ma_smart_access_open_door_password);
        setBackButton();
        setTitle(R.string.access_password_opening);

        m_dialogWait = new LoadingDialog(this);
        m_accessInfo = (AccessInfo) getIntent().getSerializableExtra("IT_DATA_KEY");
        ButtonUtil.setButtonListener(this, R.id.btn_apply_password, m_onClickListener);
        // setButtonListener returns the button, so the right-hand title button can be relabelled
        // and made visible here.
        Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnRight.setText("记录");
        btnRight.setVisibility(View.VISIBLE);

        m_tvPassword = (TextView)findViewById(R.id.tv_password);
        m_tvExplain = (TextView)findViewById(R.id.tv_explain);
        TextView tvName = (TextView)findViewById(R.id.tv_name);
        // Falls back to the id when the name is empty or the literal string "null".
        String strTitle = !TextUtils.isEmpty(m_accessInfo.name) && !"null".equals(m_accessInfo.name)
                ? m_accessInfo.name : m_accessInfo.id;
        tvName.setText(strTitle);

        m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002;

    }

    /**
     * 按钮监听
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right:
                    //记录
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("IT_DATA_KEY", m_accessInfo);
                    // The record screen gets the same AccessInfo under "IT_DATA_KEY".
                    Intent intent = new Intent(MaSmartAccessOpenDoorPasswordActivity.this, MaSmartAccessPasswordApplyRecordActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.btn_apply_password:
                    //申请开门密码
                    AccessUtil.getSingleton().reqMakeTemporaryPassword(m_handler, m_accessInfo.id);
                    // Shown after the request is queued; any handler message closes it.
                    m_dialogWait.show();
                    break;
                default:
                    break;
            }
        }
    };

    //============================ handler处理 ===============================
    private Handler m_handler =  new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String result = (String) msg.obj;
            // 响应中含开门密码，不写入日志
            LogUtil.d("handleMessage what:" + msg.what);
            // Every message dismisses the dialog, a failed request's empty one too.
            m_dialogWait.dismiss();
            // Only message code 4661 with a non-empty body is parsed; the dialog is already closed
            // for every other case.
            if (msg.what == 4661 && !TextUtils.isEmpty(result)) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonResponse = jsonObject.getJSONObject("response");
                    switch (jsonResponse.getInt("ret")) {
                        case 0:
                            // An empty pwd keeps the previously shown password, while the period
                            // text below still updates.
                            String strPwd = jsonResponse.getString("pwd");
                            if (!TextUtils.isEmpty(strPwd)) {
                                m_tvPassword.setText(strPwd);
                            }
                            // getString throws if either time is absent; the catch then leaves the
                            // period text unchanged, though a new password may already be shown.
                            String strBeginTime = jsonResponse.getString("beginTime");
                            String strEndTime = jsonResponse.getString("endTime");
                            StringBuilder sb = new StringBuilder();
                            // Builds "有效期: <begin>至<end>", converting each time with utc2Local
                            // only when m_bIsUtcDate is set.
                            sb.append("有效期: ").append(m_bIsUtcDate ? DateUtil.utc2Local(strBeginTime) : strBeginTime).
                                    append("至").append(m_bIsUtcDate ? DateUtil.utc2Local(strEndTime) : strEndTime);
                            m_tvExplain.setText(sb.toString());
                            break;
                        // -1 means no door permission; -2 means too many passwords requested
                        // today.
                        case -1:
                            ToastUtil.showTips("您没有开门权限");
                            break;
                        case -2:
                            ToastUtil.showTips("当天申请密码过多，请使用后或者隔天再申请");
                            break;
                        // Any other ret value gets the generic failure tip.
                        default:
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    });

    //============================ 重写函数 ===================================
    @Override
    public void onDestroy() {
        // Android reports a leaked window if a dialog is still showing when its activity is
        // destroyed, so any open wait dialog is closed first.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }

}
