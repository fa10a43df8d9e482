/*
 * Shows the temporary door-access passwords requested for one access device. onCreate reads the
 * AccessInfo from the intent, binds an empty list to the adapter, sends one request with m_handler
 * and the device id, and shows the wait dialog. The handler later dismisses the dialog, parses the
 * JSON reply into PasswordApplyRecordInfo rows and refreshes the adapter. The adapter renders each
 * row's password, validity period and a status taken from the vaild and status fields, converting
 * times to local only when the server version marks them as UTC.
 */
package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.AccessInfo;
import com.jalrino.R;
import com.tech.util.LogUtil;
import com.util.AccessUtil;
import com.util.DateUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;
import com.view.PullAbleLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 门禁密码申请记录
 */
public class MaSmartAccessPasswordApplyRecordActivity extends MaBaseActivity
{
	/**
	 * Fixed in onCreate from the stored server version; any version above 1002 makes the adapter
	 * pass both times through DateUtil.utc2Local.
	 */
	private boolean m_bIsUtcDate;					/// 服务器时间是否为UTC
	private AccessInfo m_accessInfo;				/// 门禁信息

	/**
	 * Filled only by the handler, which appends to it; the adapter reads it directly by position.
	 */
	private List<PasswordApplyRecordInfo> m_listRecordInfo;		/// 记录列表
	private RecordInfoAdapter m_recordInfoAdapter;				/// 列表适配器

	private LoadingDialog m_dialogWait;							/// 等待对话框
	private Handler m_handler = new Handler(new Handler.Callback()		/// 消息处理句柄
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// The dialog is dismissed for every message, whatever its what value, before the reply
			// is examined.
			m_dialogWait.dismiss();
			String res = (String) msg.obj;
			LogUtil.d("handleMessage what:" + msg.what);
			switch (msg.what)
			{
			case 4661:
				if (!TextUtils.isEmpty(res))
				{
					try
					{
						JSONObject objectResult = new JSONObject(res);
						// A missing response or ret throws and lands in the catch below; any ret
						// other than 0 leaves the list untouched.
						int nResult = objectResult.getJSONObject("response").getInt("ret");
						if (0 == nResult)
						{
							JSONArray jsonArrayData = objectResult.getJSONArray("data");
							for (int i = 0; i < jsonArrayData.length(); ++i)
							{
								JSONObject objectData = jsonArrayData.getJSONObject(i);
								PasswordApplyRecordInfo info = new PasswordApplyRecordInfo();
								info.password = objectData.getString("password");
								info.beginTime = objectData.getString("beginTime");
								info.endTime = objectData.getString("endTime");
								info.status = objectData.getString("status");
								// getString and getInt throw when a key is absent, so one
								// incomplete entry stops the loop at that entry.
								info.vaild = objectData.getInt("vaild");

								m_listRecordInfo.add(info);
							}

							m_recordInfoAdapter.notifyDataSetChanged();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}

			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_smart_access_password_apply_record);

		setBackButton();
		setTitle("申请记录");

		m_dialogWait = new LoadingDialog(this);
		m_accessInfo = (AccessInfo) getIntent().getSerializableExtra("IT_DATA_KEY");
		// Read before the request is sent, so the adapter already knows the time format when rows
		// arrive on the handler.
		m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002;

		PullAbleLoadMoreListView lvList = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);
		m_listRecordInfo = new ArrayList<MaSmartAccessPasswordApplyRecordActivity.PasswordApplyRecordInfo>();
		m_recordInfoAdapter = new RecordInfoAdapter();
		lvList.setAdapter(m_recordInfoAdapter);

		// Requires the IT_DATA_KEY extra: a null AccessInfo makes m_accessInfo.id throw here.
		AccessUtil.getSingleton().reqGetTemporaryPasswordList(m_handler, m_accessInfo.id, 1);
		m_dialogWait.show();
	}

	@Override
	public void onDestroy()
	{
		// Checking isShowing first covers the case where the handler has already closed the
		// dialog.
		if (m_dialogWait.isShowing())
			m_dialogWait.dismiss();

		super.onDestroy();
	}

	/**
	 * Holds one reply entry as read; vaild and status keep the server's raw values and are only
	 * interpreted in getView.
	 */
	class PasswordApplyRecordInfo
	{
		public String password;
		public String beginTime;
		public String endTime;
		public String status;
		public int vaild;
	}

	class RecordInfoAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return m_listRecordInfo.size();
		}

		@Override
		public Object getItem(int position)
		{
			return m_listRecordInfo.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (null == convertView)
			{
				// Views are inflated once and reused through the ViewHolder tag; every text and
				// colour is set below on each call, so recycled rows show no stale values.
				convertView = View.inflate(MaSmartAccessPasswordApplyRecordActivity.this, R.layout.item_password_apply_record_info, null);
				holder = new ViewHolder();
				holder.tvPassword = (TextView) convertView.findViewById(R.id.tv_password);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			PasswordApplyRecordInfo info = m_listRecordInfo.get(position);
			String strBeginTime = info.beginTime;
			String strEndTime = info.endTime;
			StringBuilder sb = new StringBuilder();

			sb.append("有效期:");
			// The time line reads "有效期:" + begin + "至" + end, each part converted first when the
			// server reports UTC.
			if (m_bIsUtcDate)
				strBeginTime = DateUtil.utc2Local(strBeginTime);
			sb.append(strBeginTime).append("至");

			if (m_bIsUtcDate)
				strEndTime = DateUtil.utc2Local(strEndTime);
			sb.append(strEndTime);

			holder.tvPassword.setText(info.password);
			holder.tvTime.setText(sb.toString());

			// 未使用 已过期 已使用 未知状态
			if (1 == info.vaild && "1".equals(info.status))
			{
				// Reached only when vaild is 1 and status is "1"; both the status and the password
				// take the theme colour.
				holder.tvStatus.setText("未使用");
				holder.tvStatus.setTextColor(getResources().getColor(R.color.theme));
				holder.tvPassword.setTextColor(getResources().getColor(R.color.theme));
			}
			else
			{
				holder.tvStatus.setTextColor(getResources().getColor(R.color.popu_hint));
				holder.tvPassword.setTextColor(getResources().getColor(R.color.popu_hint));
				// vaild 0 wins over status: vaild 0 with status "1" still reads expired, vaild 1
				// with status "0" reads used, and vaild 1 with status "2" falls to unknown.
				if (0 == info.vaild)
				{
					holder.tvStatus.setText("已过期");
				}
				else if ("0".equals(info.status))
				{
					holder.tvStatus.setText("已使用");
				}
				else
				{
					holder.tvStatus.setText("未知状态");
				}
			}

			return convertView;
		}

	}

	class ViewHolder
	{
		public TextView tvPassword;
		public TextView tvStatus;
		public TextView tvTime;
	}
}
