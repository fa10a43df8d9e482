/*
 * Lists the entry records of one access device with a photo, source, method, result and time per
 * row. onCreate binds an empty list to the adapter, makes item taps open that row's photo URL in
 * MaViewBigImageUrlActivity, sends a single request with m_handler and the device id, and shows
 * the wait dialog. The handler dismisses the dialog and, for what 4661 with ret 0, appends parsed
 * RecordInfo rows and refreshes the list. The adapter loads photos through BitmapUtils and maps
 * the type and result codes to text, converting times to local when the server version marks them
 * as UTC.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.AccessInfo;
import com.lidroid.xutils.BitmapUtils;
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
 * 出入记录
 */
public class MaSmartAccessRecordActivity extends MaBaseActivity
{
	private boolean m_bIsUtcDate;							/// 服务器时间是否为UTC
	private AccessInfo m_accessInfo;								/// 门禁信息
	private List<RecordInfo> m_listRecordInfo;					/// 记录列表
	private RecordInfoAdapter m_recordInfoAdapter;				/// 列表适配器
	private LoadingDialog m_dialogWait;							/// 等待对话框
	/**
	 * The dialog is closed for any message, and only what 4661 carries list data; other values are
	 * ignored.
	 */
	private Handler m_handler = new Handler(new Handler.Callback()		/// 消息处理句柄
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			m_dialogWait.dismiss();
			String res = (String) msg.obj;
			LogUtil.d("handleMessage result:" + res);
			switch (msg.what)
			{
			case 4661:
				if (!TextUtils.isEmpty(res))
				{
					try
					{
						JSONObject objectResult = new JSONObject(res);
						int nResult = objectResult.getJSONObject("response").getInt("ret");
						if (0 == nResult)
						{
							JSONArray jsonArrayData = objectResult.getJSONArray("data");
							for (int i = 0; i < jsonArrayData.length(); ++i)
							{
								JSONObject objectData = jsonArrayData.getJSONObject(i);
								RecordInfo info = new RecordInfo();
								// Every "_s.jpg" in the URL becomes ".jpg", e.g. "x/y_s.jpg"
								// becomes "x/y.jpg", so both the row and the big-image screen use
								// the same rewritten path.
								info.pic = objectData.getString("pic").replace("_s.jpg", ".jpg");
								info.result = objectData.getString("result");
								info.type = objectData.getString("type");
								info.time = objectData.getString("time");

								m_listRecordInfo.add(info);
							}

							m_recordInfoAdapter.notifyDataSetChanged();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						LogUtil.d("handleMessage parse error:" + e);
						// Refreshing here shows whatever rows were appended before the failing
						// entry, since the loop stops at the first bad one.
						m_recordInfoAdapter.notifyDataSetChanged();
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
		setContentView(R.layout.activity_ma_smart_access_record);

		setBackButton();

		m_accessInfo = (AccessInfo) getIntent().getSerializableExtra("IT_DATA_KEY");
		setTitle(R.string.access_visitor_photo);

		PullAbleLoadMoreListView lvList = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);
		m_listRecordInfo = new ArrayList<RecordInfo>();
		m_recordInfoAdapter = new RecordInfoAdapter();
		lvList.setAdapter(m_recordInfoAdapter);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(MaSmartAccessRecordActivity.this, MaViewBigImageUrlActivity.class);
				// Passes the already rewritten URL; an empty pic is passed on as it is.
				intent.putExtra("IT_DATA_KEY", m_listRecordInfo.get(position).pic);
				startActivity(intent);
			}
		});

		m_dialogWait = new LoadingDialog(this);
		// Set before the request is sent; server versions above 1002 mean times arrive as UTC.
		m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002;
		// A missing IT_DATA_KEY extra leaves m_accessInfo null, and this line then throws.
		AccessUtil.getSingleton().reqGetAppTrafficRecordList(m_handler, m_accessInfo.id, 0, 1);
		m_dialogWait.show();
	}

	class RecordInfo
	{
		public String pic;
		public String result;
		public String type;
		public String time;
	}

	class RecordInfoAdapter extends BaseAdapter
	{

		/**
		 * One BitmapUtils per adapter, configured to show a default image while a photo loads.
		 */
		private BitmapUtils s_utils;

		RecordInfoAdapter()
		{
			s_utils = new BitmapUtils(MaSmartAccessRecordActivity.this);
			s_utils.configDefaultLoadingImage(R.drawable.image_default);
		}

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
				convertView = View.inflate(MaSmartAccessRecordActivity.this, R.layout.item_record_info, null);
				holder = new ViewHolder();
				holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.tvResult = (TextView) convertView.findViewById(R.id.tv_result);
				holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
				// A reused row first drops its previous photo, so a record with an empty pic shows
				// the default instead of another record's image.
				holder.ivPic.setImageResource(R.drawable.image_default);
			}

			RecordInfo info = m_listRecordInfo.get(position);
			String strAlarmPic = info.pic;
			if (!TextUtils.isEmpty(strAlarmPic))
			{
				s_utils.display(holder.ivPic, strAlarmPic);
				// The URL is also stored as the image view's tag.
				holder.ivPic.setTag(strAlarmPic);
			}
			StringBuilder sb = new StringBuilder();
			sb.append("来自:");
			// Falls back to the device id when the name is empty or the literal string "null",
			// e.g. name "null" with id "A1" gives "来自:A1 ".
			sb.append(TextUtils.isEmpty(m_accessInfo.name) || "null".equals(m_accessInfo.name) ? m_accessInfo.id
					: m_accessInfo.name)
					.append(" ");
			// Type codes: "2" is password, "3" is call and "4" is remote app; any other value,
			// including null, reads unknown.
			if ("2".equals(info.type))
			{
				sb.append("密码开门");
			}
			else if ("3".equals(info.type))
			{
				sb.append("呼叫开门");
			}
			else if ("4".equals(info.type))
			{
				sb.append("App远程开门");
			}
			else
			{
				sb.append("未知");
			}
			holder.tvType.setText(sb.toString());
			// Only result "0" counts as success; anything else, even a missing value, shows
			// failure.
			holder.tvResult.setText("0".equals(info.result) ? "开门成功":"开门失败");

			String strAlarmTime = info.time;
			// The conversion runs on every getView call; the stored time stays as the server sent
			// it.
			holder.tvTime.setText(m_bIsUtcDate ? DateUtil.utc2Local(strAlarmTime) : strAlarmTime);

			return convertView;
		}
	}

	class ViewHolder
	{
		public TextView tvTime;		/// 时间
		public TextView tvResult;		/// 结果
		public TextView tvType;			/// 类型
		public ImageView ivPic;		/// 图片
	}
}
