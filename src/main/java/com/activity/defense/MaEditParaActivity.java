/*
 * Lets the user edit one device parameter and sends the edited value back to the calling screen.
 * The parameter arrives in the "PARA" extra as "TYPE[,limits]|value". onCreate parses the header,
 * sets up the text field for that type, and for GBA and UTF decodes hex into text;
 * setTextChangedListener keeps m_bIsReachMaxStrLen current against a UTF-8 byte limit. On save,
 * the listener checks that flag, validates the input by type and returns "PARA", "PARA_SAVE" and
 * the caller's "POSITION" with RESULT_OK. The back button returns RESULT_CANCELED with no data.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.StringUtil;

import java.io.UnsupportedEncodingException;

/**
 * 编辑参数界面
 */
public class MaEditParaActivity extends MaBaseActivity {

    private LinearLayout m_layoutTips;
    private TextView m_tvTips;
    private EditText m_etPara;
    /**
     * The PARA extra split on "|". Index 0 is the type header, reused unchanged in every result;
     * index 1 is the value as received. It stays null when PARA is empty.
     */
    private String[] m_arrayPara;
    /**
     * Stays null when PARA is empty or does not split into exactly two parts, so a save then
     * reaches the final else branch.
     */
    private String m_strType;
    /**
     * Byte limit read by the text watcher. A value of zero or less turns the check off, because
     * isStrLengthReachMax then always returns false.
     */
    private int m_s32MaxStrByteLen;
    /**
     * Only the watcher from setTextChangedListener changes this flag, so for IPA, NUM and S32 it
     * stays false. While it is true, saving is blocked.
     */
    private boolean m_bIsReachMaxStrLen;
    // NUM最小、最大长度
    private int m_s32MinNumLen;
    private int m_s32MaxNumLen;
    // S32最小、最大值
    private int m_s32MinNum;
    /**
     * Both keep the int default 0 unless the S32 header has exactly three comma-separated fields.
     */
    private int m_s32MaxNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_edit_para);
        setTitle(R.string.setting_dev_net_basic);

        Button btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setText(R.string.all_save);

        m_layoutTips = (LinearLayout)findViewById(R.id.layout_tips);
        m_tvTips = (TextView)findViewById(R.id.tv_tips);
        m_etPara = (EditText)findViewById(R.id.edt_content);
        ViewUtil.setViewListener(this, R.id.ib_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 直接返回
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        Intent intent = getIntent();
        setTitle(intent.getStringExtra("TITLE"));
        String strPara = intent.getStringExtra("PARA");
        if (!TextUtils.isEmpty(strPara)) {
            m_bIsReachMaxStrLen = false;
            // The -1 limit keeps trailing empty strings, so "STR,32|" gives two elements with an
            // empty value, and the editor opens blank instead of being skipped.
            m_arrayPara = strPara.split("\\|", -1);
            // Any other count, such as no "|" or more than one, leaves the field empty and
            // m_strType null.
            if (2 == m_arrayPara.length) {
                // For example, "NUM,1,6" gives type NUM with a minimum length of 1 and a maximum
                // length of 6.
                String[] arrayType = m_arrayPara[0].split(",");
                m_strType = arrayType[0];
                if ("MAC".equals(m_strType)) {
                    m_etPara.setText(m_arrayPara[1]);
                    if (arrayType.length > 1) {
                        // If parsing fails this stays 0, so the tip still shows the limit but the
                        // byte check is off.
                        int s32MaxLen = 0;
                        try {
                            s32MaxLen = Integer.parseInt(arrayType[1]);
                        } catch (NumberFormatException e){
                        }
                        setTextChangedListener(s32MaxLen);
                    }
                    // Stored MACs use dots. Six dot-separated parts are shown with dashes, so
                    // "aa.bb.cc.dd.ee.ff" becomes "aa-bb-cc-dd-ee-ff"; any other shape stays as
                    // set above.
                    String[] arrayMAC = m_arrayPara[1].split("\\.");
                    if (6 == arrayMAC.length) {
                        m_etPara.setText(arrayMAC[0] + "-" + arrayMAC[1] + "-" + arrayMAC[2] + "-" + arrayMAC[3] + "-"
                                + arrayMAC[4] + "-" + arrayMAC[5]);
                    }
                } else if ("IPA".equals(m_strType)) {
                    m_etPara.setText(m_arrayPara[1]);
                    m_etPara.setInputType(InputType.TYPE_CLASS_PHONE);
                    // IPA caps the character count with a LengthFilter instead of the byte
                    // watcher, so no tip is shown and m_bIsReachMaxStrLen stays false.
                    if (arrayType.length > 1) {
                        int s32MaxLen = 0;
                        try {
                            s32MaxLen = Integer.parseInt(arrayType[1]);
                        } catch (NumberFormatException e){
                        }
                        if (s32MaxLen > 0) {
                            // setFilters replaces any filters already on the field, and only a
                            // positive limit installs one.
                            m_etPara.setFilters(new InputFilter[]{new InputFilter.LengthFilter(s32MaxLen)});
                        }
                    }
                } else if ("PWD".equals(m_strType)) {
                    m_etPara.setText(m_arrayPara[1]);
                    m_etPara.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if (arrayType.length > 1) {
                        int s32MaxLen = 0;
                        try {
                            s32MaxLen = Integer.parseInt(arrayType[1]);
                        } catch (NumberFormatException e){
                        }
                        setTextChangedListener(s32MaxLen);
                    }
                }
                else if ("NUM".equals(m_strType)) {
                    m_etPara.setText(m_arrayPara[1]);
                    m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Length bounds are read only with exactly three header fields; otherwise both
                    // stay 0 and no filter is added.
                    if (3 == arrayType.length) {
                        try {
                            m_s32MinNumLen = Integer.parseInt(arrayType[1]);
                        }  catch (NumberFormatException e){
                            m_s32MinNumLen = 0;
                        }
                        try {
                            m_s32MaxNumLen = Integer.parseInt(arrayType[2]);
                        }  catch (NumberFormatException e){
                            m_s32MaxNumLen = 0;
                        }
                        if (m_s32MaxNumLen > 0) {
                            m_etPara.setFilters(new InputFilter[]{new InputFilter.LengthFilter(m_s32MaxNumLen)});
                        }
                    }
                }
                else if ("STR".equals(m_strType)) {
                    m_etPara.setText(m_arrayPara[1]);
                    if (arrayType.length > 1) {
                        int s32MaxLen = 0;
                        try {
                            s32MaxLen = Integer.parseInt(arrayType[1]);
                        } catch (NumberFormatException e){
                        }
                        setTextChangedListener(s32MaxLen);
                    }
                }
                else if ("GBA".equals(m_strType)) {
                    // The value arrives as a hex string of GBK bytes. It is decoded here for
                    // display and re-encoded to hex on save.
                    String decodeStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "GBK");
                    m_etPara.setText(decodeStr);
                    if (arrayType.length > 1) {
                        int s32MaxLen = 0;
                        try {
                            s32MaxLen = Integer.parseInt(arrayType[1]);
                        } catch (NumberFormatException e){
                        }
                        setTextChangedListener(s32MaxLen);
                    }
                }
                else if ("UTF".equals(m_strType)) {
                    String decodeStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "UTF-8");
                    m_etPara.setText(decodeStr);
                    if (arrayType.length > 1) {
                        int s32MaxLen = 0;
                        try {
                            s32MaxLen = Integer.parseInt(arrayType[1]);
                        } catch (NumberFormatException e){
                        }
                        setTextChangedListener(s32MaxLen);
                    }
                }
                else if ("S32".equals(m_strType)) {
                    m_etPara.setText(m_arrayPara[1]);
                    m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // If the header does not have exactly three fields, no range is parsed and the
                    // bounds keep the values in m_s32MinNum and m_s32MaxNum.
                    if (3 == arrayType.length) {
                        try {
                            m_s32MinNum = Integer.parseInt(arrayType[1]);
                        }  catch (NumberFormatException e){
                            m_s32MinNum = 0;
                        }
                        try {
                            m_s32MaxNum = Integer.parseInt(arrayType[2]);
                        }  catch (NumberFormatException e){
                            // If the upper bound cannot be parsed, it falls back to the largest
                            // int, so in effect only the minimum limits the value.
                            m_s32MaxNum = Integer.MAX_VALUE;
                        }
                    }
                }
                else {
                    m_etPara.setText(m_arrayPara[1]);
                }
            }
        }
    }

    /**
     * Shows the limit tip and installs a watcher that recomputes the flag after each edit. The
     * watcher is added after onCreate has already set the text, so the initial value is not
     * checked until the first change; until then the flag stays false even if that value is over
     * the limit.
     */
    private void setTextChangedListener(final int s32MaxLen) {
        m_layoutTips.setVisibility(View.VISIBLE);
        String strTmp = getString(R.string.setting_edit_input_length_tips);
        m_tvTips.setText(String.format(strTmp, s32MaxLen));
        if (null != m_etPara) {
            m_s32MaxStrByteLen = s32MaxLen;
            // 注册监听事件
            m_etPara.addTextChangedListener(new TextWatcher() {
                // The full text captured in onTextChanged, read again in afterTextChanged.
                private String temp;
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    temp = s.toString();
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(temp)) {
                        // Compares UTF-8 bytes, not characters. For example, ten Chinese
                        // characters are 30 bytes and pass a limit of 32, but eleven (33 bytes)
                        // set the flag, and the toast then repeats on every further edit while the
                        // text stays over the limit.
                        if (isStrLengthReachMax(temp, m_s32MaxStrByteLen)) {
                            m_bIsReachMaxStrLen = true;
                            ToastUtil.showTips(getString(R.string.all_set_input_reach_max)
                                    + String.valueOf(s32MaxLen));
                        } else {
                            m_bIsReachMaxStrLen = false;
                        }
                    } else {
                        m_bIsReachMaxStrLen = false;
                    }
                }
            });
        }
    }

    /**
     * Returns true only when the text is non-empty, the limit is positive and the UTF-8 length is
     * strictly greater. For example, "abc" with a limit of 3 gives 3 > 3, which is false.
     */
    private boolean isStrLengthReachMax(String strTemp, int s32MaxLen) {
        boolean isReached = false;
        if (!TextUtils.isEmpty(strTemp) && s32MaxLen > 0) {
            try {
                int s32CurrentLen = strTemp.getBytes("utf-8").length;
                if (s32CurrentLen > s32MaxLen) {
                    isReached = true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return isReached;
    }

    /**
     * 全部点击事件
     */
    public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // POSITION is copied from the incoming intent, defaulting to 0, so the caller can
            // match the result to the item it opened.
            Intent intent = new Intent();
            intent.putExtra("POSITION", getIntent().getIntExtra("POSITION", 0));
            switch (v.getId()) {
                case R.id.btn_right: // 保存
                    m_etPara.setFocusable(true);
                    m_etPara.setFocusableInTouchMode(true);
                    m_etPara.requestFocus();
                    m_etPara.requestFocusFromTouch();
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Trimmed before any check, so leading and trailing spaces are never saved and
                    // are not counted in NUM length checks.
                    String strPara = m_etPara.getText().toString().trim();
                    // Uses the flag as it stood after the last edit; the length is not measured
                    // again here.
                    if (!m_bIsReachMaxStrLen) {
                        if ("IPA".equals(m_strType)) {
                            if (!StringUtil.isIpV4Addr(strPara)) {
                                ToastUtil.showTips(R.string.all_set_format_err);
                            } else {
                                intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
                                intent.putExtra("PARA_SAVE", m_arrayPara[0] + "|" + strPara);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        } else if ("MAC".equals(m_strType)) {
                            if (!StringUtil.isMac(strPara)) {
                                ToastUtil.showTips(R.string.all_set_format_err);
                            } else {
                                // 普通的strPara的格式是 xx-xx-xx-xx-xx-xx
                                // 需要转换成xx.xx.xx.xx.xx.xx
                                String[] arrayMAC = strPara.split("-");
                                // The six indexes assume strPara has six dash-separated parts,
                                // which the isMac check above must ensure. The dashes are turned
                                // back into the dotted storage form.
                                String strMac = arrayMAC[0] + "." + arrayMAC[1]
                                        + "." + arrayMAC[2] + "." + arrayMAC[3]
                                        + "." + arrayMAC[4] + "." + arrayMAC[5];
                                intent.putExtra("PARA", m_arrayPara[0] + "|" + strMac);
                                intent.putExtra("PARA_SAVE", m_arrayPara[0] + "|" + strMac);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        } else if ("PWD".equals(m_strType)) {
                            intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
                            // PARA keeps the original header, while PARA_SAVE rebuilds it with the
                            // new text's byte count. For example, "abc" gives "PWD,3|abc",
                            // replacing the limit that was in the header.
                            intent.putExtra("PARA_SAVE", "PWD," + strPara.getBytes().length + "|" + strPara);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else if ("NUM".equals(m_strType)) {
                            // 当输入参数不为空时需要判断长度是否在范围内
                            if (TextUtils.isEmpty(strPara) || StringUtil.isRegNumLen(strPara.length(), m_s32MinNumLen, m_s32MaxNumLen)) {
                                intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
                                intent.putExtra("PARA_SAVE", m_arrayPara[0] + "|" + strPara);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }  else {
                                ToastUtil.showTips(R.string.all_set_format_err);
                            }
                        } else if ("STR".equals(m_strType)) {
                            intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
                            intent.putExtra("PARA_SAVE", "STR," + strPara.getBytes().length + "|" + strPara);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else if ("GBA".equals(m_strType)) {
                            String strEncode =  StringUtil.toCodeFormatHexStr(strPara, "GBK");
                            intent.putExtra("PARA", m_arrayPara[0] + "|" + strEncode);
                            // The count comes from getBytes() on the plain text in the platform
                            // default charset (UTF-8 on Android), not from the GBK bytes or the
                            // hex. So "中" gives "GBA,3|" followed by the hex of its two GBK bytes.
                            intent.putExtra("PARA_SAVE", "GBA," + strPara.getBytes().length + "|" + strEncode);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else if ("UTF".equals(m_strType)) {
                            String strEncode =  StringUtil.toCodeFormatHexStr(strPara, "UTF-8");
                            intent.putExtra("PARA", m_arrayPara[0] + "|" + strEncode);
                            intent.putExtra("PARA_SAVE", "UTF," + strPara.getBytes().length + "|" + strEncode);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else if ("S32".equals(m_strType)) {
                            // 当输入参数不为空时需要判断数值
                            if (strPara.equals("") || StringUtil.isRegNumVal(strPara, m_s32MinNum, m_s32MaxNum)) {
                                intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
                                intent.putExtra("PARA_SAVE", m_arrayPara[0] + "|" + strPara);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }  else {
                                ToastUtil.showTips(getString(R.string.all_set_format_err) +
                                        ", " + m_s32MinNum + "~" + m_s32MaxNum);
                            }
                        } else {
                            // m_arrayPara is null only when PARA was empty, and then the result
                            // carries only POSITION. With a wrong part count, index 0 is the whole
                            // received string.
                            if (null != m_arrayPara) {
                                intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
                                intent.putExtra("PARA_SAVE", m_arrayPara[0] + "|" + strPara);
                            }
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        // The screen stays open while the text is over the byte limit, so the user
                        // can shorten it.
                        ToastUtil.showTips(R.string.all_set_input_reach_max);
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
