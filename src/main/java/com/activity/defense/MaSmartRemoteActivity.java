package com.activity.defense;

/**
 * Universal remote (device type 0x32): the appliances and keys the remote has learned, shown and
 * sent through its Home DevList / CtrlDev requests (a key press is CtrlDev with its Cmd), with
 * learning (adding) and renaming of keys. That is the peripheral device screen for the remote's
 * id, fed from the device row (IT_HMDATA) as the gateway's is.
 */
public class MaSmartRemoteActivity extends MaSmartGatewayActivity {
}
