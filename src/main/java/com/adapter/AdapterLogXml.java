package com.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrino.R;
import com.tech.struct.StructLogEvent;
import com.util.AlarmUtil;
import com.util.StringUtil;

import java.util.List;

/**
 * Rows of a device log read page by page (Client/GetLog): number, time, event (the alarm code, the
 * operation code or the system event), the zone of an alarm or the type of an operation, and for
 * the alarm log the area and device, for the operation and system logs the operator. The list
 * handed to updateData is kept, so pages appended to it show after notifyDataSetChanged.
 */
public class AdapterLogXml extends BaseAdapter {

	/** Log types as the log screens request them. */
	public static final int LOG_TYPE_ALARM = 0;
	public static final int LOG_TYPE_OPERATION = 1;
	public static final int LOG_TYPE_SYSTEM = 2;

	private LayoutInflater m_inflater;
	private List<StructLogEvent.LogEvent> m_listLog;
	private int m_s32LogType;

	public AdapterLogXml(Context context, List<StructLogEvent.LogEvent> listLog, int s32LogType) {
		m_inflater = LayoutInflater.from(context);
		m_listLog = listLog;
		m_s32LogType = s32LogType;
	}

	public void updateData(List<StructLogEvent.LogEvent> listLog) {
		m_listLog = listLog;
	}

	@Override
	public int getCount() {
		return m_listLog == null ? 0 : m_listLog.size();
	}

	@Override
	public StructLogEvent.LogEvent getItem(int position) {
		return m_listLog.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.item_system_logs, parent, false);
		}
		StructLogEvent.LogEvent logEvent = m_listLog.get(position);

		TextView tvLogId = (TextView) convertView.findViewById(R.id.tv_log_id);
		tvLogId.setText(String.valueOf(position + 1));

		TextView tvLogTime = (TextView) convertView.findViewById(R.id.tv_log_time);
		tvLogTime.setText(logEvent.getTime() == null ? "" : StringUtil.formatDateTime(logEvent.getTime()));

		// The event code is shown by its text; a code without one is shown as it is.
		TextView tvLogEvent = (TextView) convertView.findViewById(R.id.tv_log_event);
		String strEvent = TextUtils.isEmpty(logEvent.getCid()) ? "" : AlarmUtil.getAlarmString(logEvent.getCid());
		tvLogEvent.setText(TextUtils.isEmpty(strEvent) ? logEvent.getCid() : strEvent);
		// the operation log shows its operation code and type, the system log its event
		if (m_s32LogType == LOG_TYPE_OPERATION) {
			tvLogEvent.setText(String.valueOf(logEvent.getOptCode()));
		} else if (m_s32LogType == LOG_TYPE_SYSTEM) {
			strEvent = AlarmUtil.getAlarmString(String.valueOf(logEvent.getEvent()));
			tvLogEvent.setText(TextUtils.isEmpty(strEvent) ? String.valueOf(logEvent.getEvent()) : strEvent);
		}

		TextView tvLogZone = (TextView) convertView.findViewById(R.id.tv_log_zone);
		tvLogZone.setText(m_s32LogType == LOG_TYPE_ALARM ? String.valueOf(logEvent.getNum())
				: m_s32LogType == LOG_TYPE_OPERATION ? String.valueOf(logEvent.getOptType()) : "");

		TextView tvLogArea = (TextView) convertView.findViewById(R.id.tv_log_area);
		if (m_s32LogType == LOG_TYPE_ALARM) {
			StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(logEvent.getAreaName())) {
				sb.append(logEvent.getAreaName());
			}
			if (!TextUtils.isEmpty(logEvent.getDevName())) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(logEvent.getDevName());
			}
			tvLogArea.setText(sb.toString());
		} else {
			tvLogArea.setText(logEvent.getOperator() == null ? "" : logEvent.getOperator());
		}
		return convertView;
	}

}
