package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tech.xml.XmlDevice;

import java.util.HashMap;

/**
 * Universal remote (device type 0x32): the appliances and keys the remote has learned, shown and
 * sent through its Home DevList / CtrlDev requests (a key press is CtrlDev with its Cmd), with
 * learning (adding) and renaming of keys. That is the peripheral device screen for the remote's
 * id, so this one only hands it the remote from the device row (IT_HMDATA) and shows its name.
 */
public class MaSmartRemoteActivity extends MaPeripheralDevActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HashMap<String, Object> hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        Intent intent = getIntent();
        intent.putExtra("IT_DEV_ID", (String) hmData.get("DevId"));
        intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String) hmData.get("DevType")));
        int s32Chs = XmlDevice.changeStrToS32((String) hmData.get("Channels"));
        intent.putExtra("IT_DEV_CH", s32Chs > 0 ? s32Chs : 1);

        super.onCreate(savedInstanceState);

        String strDevAlias = (String) hmData.get("DevAlias");
        setTitle(TextUtils.isEmpty(strDevAlias) ? (String) hmData.get("DevId") : strDevAlias);
    }
}
