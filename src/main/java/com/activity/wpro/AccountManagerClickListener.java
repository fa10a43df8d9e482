/*
 * Click handler that closes the login screen's account popup and then opens the account manager
 * screen through the activity's gotoClass, which also adds the slide animation.
 */
package com.activity.wpro;

import android.view.View;

import com.activity.defense.MaAccountManagerActivity;

class AccountManagerClickListener implements View.OnClickListener
{
    final WpLoginActivity activity;

    AccountManagerClickListener(WpLoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.m_popupAccount.dismiss();
        activity.gotoClass(MaAccountManagerActivity.class);
    }
}
