package com.tech.custom;

/**
 * Row events of the setting list adapters (e.g. AdapterXmlParam): s32What is the adapter's CMD_
 * code, s32Position the row, strValue the new value of the row where the event carries one
 * ("T"/"F", "BOL|T"/"BOL|F"), else null.
 */
public interface CallBackListener
{
	void onVideoCallBack(int s32What, int s32Position, String strValue);
}
