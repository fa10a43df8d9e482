/*
 * Click handler that closes the login screen's saved-account popup and then opens
 * MaAccountManagerActivity through the activity's gotoClass.
 */
package com.activity.defense;

import android.view.View;

class AccountManagerClickListener implements View.OnClickListener {
    final MaLoginActivity loginActivity;

    AccountManagerClickListener(MaLoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        loginActivity.m_popupAccount.dismiss();
        loginActivity.gotoClass(MaAccountManagerActivity.class);
    }
}
