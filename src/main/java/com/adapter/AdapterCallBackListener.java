package com.adapter;

/**
 * Row events of the device list adapters: s32Cmd is the adapter's CMD_ code, s32Position the row,
 * and the last two arguments carry what that command needs (a switch number, a state, a serial).
 */
public interface AdapterCallBackListener {

	void onListenerCallBack(int s32Cmd, int s32Position, int s32Arg1, int s32Arg2);
}
