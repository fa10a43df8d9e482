package com.adapter;

import android.content.Context;

/**
 * Page two of the SMS switch commands: cells 0 to 3 switch outputs 5 to 8 on, cells 4 to 7
 * switch outputs 5 to 8 off, matching the numbers MaSendActivity appends to the on and off
 * commands.
 */
public class AdapterSendSwitch2 extends AdapterSendSwitch1 {

	public AdapterSendSwitch2(Context context) {
		super(context, 5);
	}
}
