package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tech.xml.XmlDevice;

import java.util.HashMap;

/**
 * Home-automation gateway (device type 0x20): the sub-devices behind the gateway, shown and
 * switched through its Home DevList / CtrlDev requests, with adding and editing of sub-devices.
 * That is the peripheral device screen for the gateway's id, so this one only hands it the
 * gateway from the device row (IT_HMDATA) and shows the gateway's name.
 */
public class MaSmartGatewayActivity extends MaPeripheralDevActivity {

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
