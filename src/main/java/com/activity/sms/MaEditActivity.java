/*
 * Edits, for one SMS panel, the text of each command and the panel's name and phone number.
 * onCreate reads the panel's row id from SEND_ID, opens MaMsmDataBase and fills the list from
 * AdapterEdit. A tap on a command row opens a dialog prefilled from the database and writes the
 * text back on save. The title button does the same for name and number and then refreshes the
 * title. Every read reopens a cursor through getValue, so each dialog shows what is stored at that
 * moment.
 */
package com.activity.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterEdit;
import com.database.MaMsmDataBase;
import com.jalrino.R;

/**
 * Editor of one SMS panel (row "SEND_ID" of MaMsmDataBase): the message text of each command,
 * one row per command as listed by AdapterEdit, and, from the title bar button, the panel's name
 * and phone number. Every change is saved at once.
 */
public class MaEditActivity extends Activity
{
	/**
	 * Column of each AdapterEdit row, in row order. Rows past these have no stored text.
	 */
	private static final String[] COMMAND_COLUMNS = {
		MaMsmDataBase.KEY_ALARM_ARM,
		MaMsmDataBase.KEY_ALARM_DISARM,
		MaMsmDataBase.KEY_ALARM_STAY,
		MaMsmDataBase.KEY_ALARM_STATUS,
		MaMsmDataBase.KEY_ALARM_CLEAR,
		MaMsmDataBase.KEY_ALARM_CUSTOM,
		MaMsmDataBase.KEY_ALARM_SWITCH_ON,
		MaMsmDataBase.KEY_ALARM_SWITCH_OFF };

	private int				m_s32Id;
	/**
	 * Opened in onCreate and closed in onDestroy; every read and write in between goes through it.
	 */
	private MaMsmDataBase	m_dataBase;
	private TextView		m_tvTitle;
	/**
	 * Dialog titles, indexed by the same position as COMMAND_COLUMNS, so R.array.EditSms must hold
	 * at least as many entries as there are columns.
	 */
	private String[]		m_arrayCommandName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_peripheral_dev);

		// 0 when the extra is missing.
		m_s32Id = getIntent().getIntExtra("SEND_ID", 0);
		m_dataBase = new MaMsmDataBase();
		m_arrayCommandName = getResources().getStringArray(R.array.EditSms);

		m_tvTitle = (TextView)findViewById(R.id.tv_title);
		findViewById(R.id.ib_left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				// Called after finish so the closing screen slides out to the right.
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		ImageView ivEdit = (ImageView)findViewById(R.id.iv_more);
		ivEdit.setVisibility(View.VISIBLE);
		ivEdit.setImageResource(R.drawable.edit_setting_info);
		ivEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showNameTelDialog();
			}
		});

		ListView lvCommand = (ListView)findViewById(R.id.lv_device);
		lvCommand.setAdapter(new AdapterEdit(this));
		lvCommand.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Rows past the column list open nothing.
				if (position < COMMAND_COLUMNS.length)
				{
					showCommandDialog(position);
				}
			}
		});

		updateTitle();
	}

	@Override
	protected void onDestroy()
	{
		m_dataBase.close();
		super.onDestroy();
	}

	/**
	 * The stored value of one column of this panel; empty when the row is gone.
	 */
	private String getValue(String strColumn)
	{
		Cursor cursor = m_dataBase.fetchDeviceData(m_s32Id);
		String strValue = "";
		// An empty cursor means there is no row for this id, which yields "" instead of a read.
		if (cursor.getCount() > 0)
		{
			strValue = cursor.getString(cursor.getColumnIndex(strColumn));
		}
		// Closed on every call, and each call runs a new query, so values saved a moment earlier
		// are seen.
		cursor.close();
		return strValue;
	}

	private void updateTitle()
	{
		m_tvTitle.setText(getValue(MaMsmDataBase.KEY_ALARM_NAME));
	}

	private void showCommandDialog(final int s32Position)
	{
		final EditText etContent = new EditText(this);
		// Prefilled with the stored text, so saving without changes writes the same text back.
		etContent.setText(getValue(COMMAND_COLUMNS[s32Position]));

		new AlertDialog.Builder(this)
			.setTitle(m_arrayCommandName[s32Position])
			.setView(etContent)
			.setPositiveButton(R.string.all_save, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					ContentValues values = new ContentValues();
					// Saved as typed: nothing is trimmed, and an empty text is stored too.
					values.put(COMMAND_COLUMNS[s32Position], etContent.getText().toString());
					m_dataBase.updateDeviceData(m_s32Id, values);
					Toast.makeText(MaEditActivity.this, getString(R.string.all_save_success),
							Toast.LENGTH_SHORT).show();
				}
			})
			.setNegativeButton(R.string.all_cancel, null)
			.show();
	}

	private void showNameTelDialog()
	{
		LinearLayout layoutInput = new LinearLayout(this);
		layoutInput.setOrientation(LinearLayout.VERTICAL);
		final EditText etName = new EditText(this);
		etName.setHint(R.string.all_name);
		etName.setSingleLine();
		etName.setText(getValue(MaMsmDataBase.KEY_ALARM_NAME));
		layoutInput.addView(etName);
		final EditText etTel = new EditText(this);
		etTel.setHint(R.string.setting_phone_number);
		etTel.setInputType(InputType.TYPE_CLASS_PHONE);
		etTel.setText(getValue(MaMsmDataBase.KEY_ALARM_TEL));
		layoutInput.addView(etTel);

		new AlertDialog.Builder(this)
			.setView(layoutInput)
			.setPositiveButton(R.string.all_save, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					String strName = etName.getText().toString().trim();
					String strTel = etTel.getText().toString().trim();
					// Both fields are trimmed and both are required; if either is empty, only a
					// tip shows and nothing is written, though the dialog still closes.
					if (TextUtils.isEmpty(strName) || TextUtils.isEmpty(strTel))
					{
						Toast.makeText(MaEditActivity.this, getString(R.string.register_null_hint),
								Toast.LENGTH_SHORT).show();
						return;
					}
					ContentValues values = new ContentValues();
					values.put(MaMsmDataBase.KEY_ALARM_NAME, strName);
					values.put(MaMsmDataBase.KEY_ALARM_TEL, strTel);
					m_dataBase.updateDeviceData(m_s32Id, values);
					// Reads the name back from the database so the title shows what was stored.
					updateTitle();
					Toast.makeText(MaEditActivity.this, getString(R.string.all_save_success),
							Toast.LENGTH_SHORT).show();
				}
			})
			.setNegativeButton(R.string.all_cancel, null)
			.show();
	}
}
