package com.activity.sms;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.database.MaMsmDataBase;
import com.jalrino.R;
import com.service.SmsService;
import com.util.PermissionHelper;
import com.util.PermissionInterface;

/**
 * Home of the SMS module: the alarm panels driven by text message, as stored in MaMsmDataBase.
 * It works without login. A tap opens the panel's send screen, a long press deletes the panel,
 * and the add button asks for name and phone number and then opens the new panel's command editor.
 * Once RECEIVE_SMS is granted it starts SmsService, which shows the texts that these panels send.
 */
public class MaIndexActivity extends Activity implements PermissionInterface
{
	private MaMsmDataBase			m_dataBase;
	private SimpleCursorAdapter		m_adapterDevice;
	private PermissionHelper		m_permissionHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_peripheral_dev);

		((TextView)findViewById(R.id.tv_title)).setText(R.string.setting_alarm_message);
		findViewById(R.id.ib_left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		ImageView ivAdd = (ImageView)findViewById(R.id.iv_more);
		ivAdd.setVisibility(View.VISIBLE);
		ivAdd.setImageResource(R.drawable.all_add_white);
		ivAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showAddDialog();
			}
		});

		m_dataBase = new MaMsmDataBase();

		// One row per panel: name above phone number. The cursor is set in onResume.
		m_adapterDevice = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
				new String[] {MaMsmDataBase.KEY_ALARM_NAME, MaMsmDataBase.KEY_ALARM_TEL},
				new int[] {android.R.id.text1, android.R.id.text2}, 0);
		ListView lvDevice = (ListView)findViewById(R.id.lv_device);
		lvDevice.setAdapter(m_adapterDevice);
		lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The adapter's item id is the row's KEY_ID.
				Intent intent = new Intent(MaIndexActivity.this, MaSendActivity.class);
				intent.putExtra("SEND_ID", (int)id);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		lvDevice.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				showDeleteDialog((int)id);
				return true;
			}
		});

		m_permissionHelper = new PermissionHelper(this, this);
		m_permissionHelper.requestPermissions();
	}

	@Override
	public void onRequestPermissionsResult(int s32RequestCode, String[] arrayPermissions, int[] arrayGrantResults)
	{
		if (!m_permissionHelper.requestPermissionsResult(s32RequestCode, arrayPermissions, arrayGrantResults))
		{
			super.onRequestPermissionsResult(s32RequestCode, arrayPermissions, arrayGrantResults);
		}
	}

	@Override
	public int getPermissionsRequestCode()
	{
		return 10000;
	}

	@Override
	public String[] getPermissions()
	{
		return new String[] {Manifest.permission.RECEIVE_SMS};
	}

	@Override
	public void requestPermissionsSuccess()
	{
		startService(new Intent(this, SmsService.class));
	}

	@Override
	public void requestPermissionsFail()
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Read again on every return, so names changed in the editor show here.
		refreshList();
	}

	@Override
	protected void onDestroy()
	{
		m_adapterDevice.changeCursor(null);
		m_dataBase.close();
		super.onDestroy();
	}

	private void refreshList()
	{
		// changeCursor closes the cursor it replaces.
		m_adapterDevice.changeCursor(m_dataBase.fetchDeviceAllData());
	}

	private void showAddDialog()
	{
		LinearLayout layoutInput = new LinearLayout(this);
		layoutInput.setOrientation(LinearLayout.VERTICAL);
		final EditText etName = new EditText(this);
		etName.setHint(R.string.all_name);
		etName.setSingleLine();
		layoutInput.addView(etName);
		final EditText etTel = new EditText(this);
		etTel.setHint(R.string.setting_phone_number);
		etTel.setInputType(InputType.TYPE_CLASS_PHONE);
		layoutInput.addView(etTel);

		new AlertDialog.Builder(this)
			.setView(layoutInput)
			.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					String strName = etName.getText().toString().trim();
					String strTel = etTel.getText().toString().trim();
					if (TextUtils.isEmpty(strName) || TextUtils.isEmpty(strTel))
					{
						Toast.makeText(MaIndexActivity.this, getString(R.string.register_null_hint),
								Toast.LENGTH_SHORT).show();
						return;
					}
					ContentValues values = new ContentValues();
					values.put(MaMsmDataBase.KEY_ALARM_NAME, strName);
					values.put(MaMsmDataBase.KEY_ALARM_TEL, strTel);
					long s64Id = m_dataBase.insertDeviceData(values);
					if (s64Id != -1)
					{
						// A new panel has no command texts yet, so its editor comes next.
						Intent intent = new Intent(MaIndexActivity.this, MaEditActivity.class);
						intent.putExtra("SEND_ID", (int)s64Id);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
				}
			})
			.setNegativeButton(R.string.all_cancel, null)
			.show();
	}

	private void showDeleteDialog(final int s32Id)
	{
		new AlertDialog.Builder(this)
			.setTitle(R.string.all_tips)
			.setMessage(R.string.dialog_message_delete_dev)
			.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					m_dataBase.deleteDeviceData(s32Id);
					refreshList();
				}
			})
			.setNegativeButton(R.string.all_cancel, null)
			.show();
	}
}
