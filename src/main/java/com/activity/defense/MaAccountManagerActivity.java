/*
 * Manages a list of saved logins, each stored as one string of account, password and service code
 * joined by slashes. On start the saved set is copied into a list that backs the ListView. Tapping
 * a row edits it, long-pressing deletes it, and the add icon creates a new entry. Each change
 * updates the list and the set, refreshes the adapter and persists the set. A save stores its
 * entry as the current login; a delete stores the new top entry, or cleared values when none
 * remain. The set is what gets persisted, while the list fixes the display order and is indexed by
 * row position.
 */
package com.activity.defense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 账户管理
 */

public class MaAccountManagerActivity extends Activity {
    /**
     * Entries in display order; an index here is the same as the ListView row position passed to
     * the dialogs.
     */
    private List<String> m_listAccountInfos;
    /**
     * Persisted form of the same entries. Because it is a set, identical strings are kept only
     * once.
     */
    private Set<String> m_setAccountInfos;
    private AccountsAdapter m_accountsAdapter;

    /**
     * These belong to the most recently opened add/edit dialog. verifyInput reads them, so every
     * showAddAccountDialog call replaces them.
     */
    private Dialog m_dialogAdd;
    private EditText m_etAccount;
    private EditText m_etPass;
    private EditText m_etServiceCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        // From Android M, the layout is drawn behind a transparent status bar that uses dark
        // icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int option = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        //软键盘弹出时调整布局大小
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_ma_account_manager);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_account_manager);
        m_listAccountInfos = new ArrayList<>();
        // A null result from storage becomes an empty set, so later add, remove and clear calls
        // have a target. Load order follows the set's iteration order.
        m_setAccountInfos = SharedPreferencesUtil.getAccountSetInfo();
        if (m_setAccountInfos == null) {
            m_setAccountInfos = new HashSet<>();
        }
        m_listAccountInfos.addAll(m_setAccountInfos);

        ImageView ivAdd = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
        ivAdd.setVisibility(View.VISIBLE);
        ivAdd.setImageResource(R.drawable.all_add_white);
        ViewUtil.setViewListener(this, R.id.ib_left, m_onClickListener);

        ListView lvAccount = (ListView) findViewById(R.id.lv_account);
        lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showAddAccountDialog(position);
            }
        });
        lvAccount.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteAccountDialog(position);
                return true;
            }
        });
        m_accountsAdapter = new AccountsAdapter();
        lvAccount.setAdapter(m_accountsAdapter);
    }

    @Override
    protected void onResume() {
        // Below M the window does not draw behind the status bar, so the spacer view that reserves
        // its height is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            findViewById(R.id.view_status_bar).setVisibility(View.GONE);
        }
        super.onResume();
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_left:
                    finish();
                    break;
                case R.id.iv_more:
                    // -1 marks a new entry, while any row index of 0 or more edits that row.
                    showAddAccountDialog(-1);
                    break;
            }
        }
    };

    /**
     * With position -1 the form is blank apart from the stored login id as service code. With 0 or
     * more it is pre-filled by splitting that row into account, password and code.
     */
    private void showAddAccountDialog(final int position) {
        View view = View.inflate(this, R.layout.dialog_add_account, null);
        m_etAccount = (EditText) view.findViewById(R.id.et_phone);
        m_etPass = (EditText) view.findViewById(R.id.et_pass);
        m_etServiceCode = (EditText) view.findViewById(R.id.et_service_code);
        if (position >= 0) {
            ((TextView) view.findViewById(R.id.tv_hint)).setText(R.string.account_change_account);
            String[] arrayAccount = SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(position));
            m_etAccount.setText(arrayAccount[0]);
            // Puts the cursor after the last character of the account.
            m_etAccount.setSelection(arrayAccount[0].length());
            m_etPass.setText(arrayAccount[1]);
            m_etServiceCode.setText(arrayAccount[2]);
        } else {
            // Concatenating with an empty string turns the int id into text for the field.
            m_etServiceCode.setText("" + SharedPreferencesUtil.getLoginCustomId());
        }

        ButtonUtil.setButtonListener(view, R.id.btn_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyInput(position);
            }
        });
        m_dialogAdd = new Dialog(this, R.style.BaseDialogStyle);
        // Touches outside the dialog do not close it, so typed input stays until the user saves or
        // presses back.
        m_dialogAdd.setCanceledOnTouchOutside(false);
        m_dialogAdd.setContentView(view);
        m_dialogAdd.show();
    }

    /**
     * Trims all three fields. If any of them is empty, a tip is shown and the dialog stays open
     * for correction.
     */
    private void verifyInput(int position) {
        String strAccount = m_etAccount.getText().toString().trim();
        String strPass = m_etPass.getText().toString().trim();
        String strServiceCode = m_etServiceCode.getText().toString().trim();

        if (TextUtils.isEmpty(strAccount) || TextUtils.isEmpty(strPass) || TextUtils.isEmpty(strServiceCode)) {
            ToastUtil.showTips(R.string.register_null_hint);
        } else {
            m_dialogAdd.dismiss();
            // For example, account 1380, pass abc and code 5 give "1380/abc/5", and the list row
            // later shows only "1380".
            String strAccountInfo = strAccount + "/" + strPass + "/" + strServiceCode;
            if (position >= 0) {
                // The row is replaced in place. Rebuilding the set from the list drops the edited
                // row's old string, which adding alone would have kept.
                m_listAccountInfos.remove(position);
                m_listAccountInfos.add(position, strAccountInfo);
                m_setAccountInfos.clear();
                m_setAccountInfos.addAll(m_listAccountInfos);
            } else {
                // New entries go to the top of the list; the set keeps no order.
                m_listAccountInfos.add(0, strAccountInfo);
                m_setAccountInfos.add(strAccountInfo);
            }
            m_accountsAdapter.notifyDataSetChanged();
            // The saved entry also becomes the current login: its account, password and service
            // code, parsed to int, are stored.
            SharedPreferencesUtil.saveAccountSetInfo(m_setAccountInfos);
            SharedPreferencesUtil.saveAccount(strAccount);
            SharedPreferencesUtil.savePassword(strPass);
            SharedPreferencesUtil.saveLoginCustomId(Integer.parseInt(strServiceCode));
        }
    }

    /**
     * 显示删除账户弹窗
     */
    private void showDeleteAccountDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(R.string.account_del_account);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The string is taken out of the set before the list index is removed, because the
                // lookup needs the row still in place.
                m_setAccountInfos.remove(m_listAccountInfos.get(position));
                m_listAccountInfos.remove(position);
                m_accountsAdapter.notifyDataSetChanged();
                SharedPreferencesUtil.saveAccountSetInfo(m_setAccountInfos);
                // After a deletion, the top remaining entry becomes the current login. If none are
                // left, account and password are cleared and the id is reset to 1.
                if (m_listAccountInfos.size() > 0) {
                    String[] arrayFirst = SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(0));
                    SharedPreferencesUtil.saveAccount(arrayFirst[0]);
                    SharedPreferencesUtil.savePassword(arrayFirst[1]);
                    SharedPreferencesUtil.saveLoginCustomId(Integer.parseInt(arrayFirst[2]));
                } else {
                    SharedPreferencesUtil.saveAccount("");
                    SharedPreferencesUtil.savePassword("");
                    SharedPreferencesUtil.saveLoginCustomId(1);
                }
            }
        });

        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Reads directly from m_listAccountInfos, so every list change must be followed by
     * notifyDataSetChanged for the rows to match.
     */
    class AccountsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listAccountInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listAccountInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and convertView is not reused.
            View view = View.inflate(MaAccountManagerActivity.this, R.layout.item_account_add_account, null);
            TextView tvAccount = (TextView) view.findViewById(R.id.tv_account);
            // Shows only the account, which is the text before the first slash.
            tvAccount.setText(m_listAccountInfos.get(position).split("/")[0]);
            return view;
        }
    }
}
