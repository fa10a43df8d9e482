/*
 * Adapts a list of data objects into an expandable tree shown in a ListView. The constructor
 * builds a sorted node list through TreeHelper and derives the currently visible subset from it.
 * It also takes over the ListView's click and long-click handlers, so a click toggles a node and
 * is then forwarded to the optional listener. Nodes without a data map render as area headers.
 * Nodes with one render as device rows, whose "DevState", "AlarmState", "DevType", "SourceType"
 * and "Privacy" strings pick the icon, background and status text.
 */
package com.tech.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrino.R;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;

import java.util.HashMap;
import java.util.List;

public class TreeListViewAdapter<T> extends BaseAdapter
{
	/**
	 * Value of "DevState" that marks a device as offline.
	 */
	private final int ALARM_STATE_DEV_OFFLINE = 0;//设备不在线

	/**
	 * Every node in sorted order; the expand flags stored on these nodes decide which of them are
	 * visible.
	 */
	private List<TreeNode> m_listAllNodes;
	/**
	 * Visible subset rebuilt by filterVisibleNode after any expand change; all ListView positions
	 * index into this list.
	 */
	private List<TreeNode> m_listNodes;
	private LayoutInflater m_inflater;
	private OnTreeNodeClickListener onTreeNodeClickListener;
	private OnTreeNodeLongClickListener onTreeNodeLongClickListener;
	private Context m_context;

	public TreeListViewAdapter(ListView listView, Context context, List<T> datas, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException
	{
		m_context = context;
		m_inflater = LayoutInflater.from(context);

		m_listAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);

		m_listNodes = TreeHelper.filterVisibleNode(m_listAllNodes);


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
			{
				// Toggling happens first, so the listener receives the node with its new expand
				// state, looked up in the rebuilt visible list.
				expandOrCollapse(s32Position);
				if (onTreeNodeClickListener != null)
				{
					onTreeNodeClickListener.onClick(m_listNodes.get(s32Position), s32Position);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int s32Position, long id)
			{
				if (onTreeNodeLongClickListener != null)
				{
					onTreeNodeLongClickListener.onLongClick(m_listNodes.get(s32Position), s32Position);
				}
				// Returning true consumes the long press even when no listener is set, so no
				// ordinary click follows it.
				return true;
			}
		});

	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener)
	{
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	public void setOnTreeNodeLongClickListener(OnTreeNodeLongClickListener onTreeNodeLongClickListener)
	{
		this.onTreeNodeLongClickListener = onTreeNodeLongClickListener;
	}

	/**
	 * 相应ListView的点击事件 展开或关闭某节点
	 *
	 * @param s32Position
	 */
	private void expandOrCollapse(int s32Position)
	{
		TreeNode n = m_listNodes.get(s32Position);

		if (n != null)// 排除传入参数错误异常
		{
			// Leaves are not toggled; a click on a leaf only reaches the click listener.
			if (!n.isLeaf())
			{
				n.setExpand(!n.isExpand());
				// The visible list is a snapshot, so it must be re-filtered before notifying, or
				// getCount and getItem would keep the old rows.
				m_listNodes = TreeHelper.filterVisibleNode(m_listAllNodes);
				notifyDataSetChanged();// 刷新视图
			}
		}
	}

	/**
	 * Call after changing node data or expand flags from outside, so the visible list is
	 * recomputed before the views refresh.
	 */
	public void myNotifyDataSetChanged()
	{
		m_listNodes = TreeHelper.filterVisibleNode(m_listAllNodes);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return m_listNodes.size();
	}

	@Override
	public TreeNode getItem(int s32Position)
	{
		return m_listNodes.get(s32Position);
	}

	@Override
	public long getItemId(int s32Position)
	{
		// The id is the row position, so a node's id changes whenever rows above it expand or
		// collapse.
		return s32Position;
	}

	@Override
	public View getView(int s32Position, View convertView, ViewGroup parent)
	{
		TreeNode node = getItem(s32Position);
		View view = getView(node, s32Position, convertView, parent);
		// 设置内边距
		if (node.getHmData() == null)
		{
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(40));
			view.setLayoutParams(layoutParams);
			view.setPadding(node.getLevel() * 40, 3, 3, 3);
		}
		else
		{
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(80));
			view.setLayoutParams(layoutParams);
			view.setPadding(0, 3, 3, 3);
		}
		return view;
	}

	private View getView(TreeNode node, int s32Position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// Rows are recycled with their ViewHolder kept in the tag. Each branch below therefore
		// sets the visibility of every child, or a recycled device row would keep its GPRS or
		// privacy icon when reused as a header.
		if (convertView == null)
		{
			convertView = m_inflater.inflate(R.layout.item_ma_area_dev_tree, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.ivGprs = (ImageView) convertView.findViewById(R.id.iv_gprs);
			viewHolder.ivDevPrivacy = (ImageView) convertView.findViewById(R.id.iv_dev_privacy);
			viewHolder.ivDevItemArrow = (ImageView) convertView.findViewById(R.id.iv_dev_item_arrow);
			viewHolder.tvDevAlias = (TextView) convertView.findViewById(R.id.tv_dev_alias);
			viewHolder.tvExplain = (TextView) convertView.findViewById(R.id.tv_explain);
			viewHolder.tvDevId = (TextView) convertView.findViewById(R.id.tv_dev_id);
			viewHolder.tvDevState = (TextView) convertView.findViewById(R.id.tv_dev_state);
			viewHolder.layoutAreaDevTree = (RelativeLayout) convertView.findViewById(R.id.layout_area_dev_tree);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (node.getHmData() == null)//区域标题
		{
			viewHolder.tvDevAlias.setText(node.getName());
			viewHolder.tvDevAlias.setTextColor(m_context.getResources().getColor(R.color.theme));
			viewHolder.ivDevItemArrow.setVisibility(View.GONE);
			// A positive value is used as a drawable resource id; otherwise a transparent image
			// clears any icon left from a recycled row.
			if (node.getIcon() > 0)
			{
				viewHolder.ivIcon.setImageResource(node.getIcon());

			}
			else
			{
				viewHolder.ivIcon.setImageResource(android.R.color.transparent);
			}
			viewHolder.ivIcon.setBackgroundResource(android.R.color.transparent);
			// The explanation text appears only on the first visible row.
			if (s32Position == 0)
			{
				viewHolder.tvExplain.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.tvExplain.setVisibility(View.GONE);
			}
			viewHolder.layoutAreaDevTree.setBackgroundResource(R.drawable.selector_main_listview_title_bg);
			viewHolder.tvDevId.setVisibility(View.GONE);
			viewHolder.tvDevState.setVisibility(View.GONE);
			viewHolder.ivGprs.setVisibility(View.GONE);
			viewHolder.ivDevPrivacy.setVisibility(View.GONE);
		}
		else//设备
		{
			HashMap<String, Object> hmData = node.getHmData();
			// Map values are strings and are converted to numbers through XmlDevice before
			// comparison.
			int s32DevState = XmlDevice.changeStrToS32((String) hmData.get("DevState"));
			int s32AlarmState = XmlDevice.changeStrToS32((String) hmData.get("AlarmState"));
			String strDevAlias = (String) hmData.get("DevAlias");
			String strDevId = (String) hmData.get("DevId");
			String strDevPrivacy = (String) hmData.get("Privacy");
			long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));

			viewHolder.layoutAreaDevTree.setBackgroundResource(R.drawable.selector_main_listview_item_bg);
			viewHolder.tvExplain.setVisibility(View.GONE);
			viewHolder.ivDevItemArrow.setVisibility(View.VISIBLE);
			viewHolder.tvDevId.setVisibility(View.VISIBLE);
			viewHolder.tvDevState.setVisibility(View.VISIBLE);

			//根据设备类型加载图标
			if (DeviceUtil.checkIsGsS2(s64DevType))
			{
				viewHolder.ivIcon.setImageResource(R.drawable.ic_evas);
			}
			else if (DeviceUtil.checkIsFishEye(s64DevType) || DeviceUtil.checkIsIpc(s64DevType) || DeviceUtil.checkIs99H265(s64DevType))
			{
				viewHolder.ivIcon.setImageResource(R.drawable.ic_ipc);
			}
			else if (DeviceUtil.checkIsWiFiGdHostPanel(s64DevType))
			{
				viewHolder.ivIcon.setImageResource(R.drawable.ic_panel);
			}
			else if (DeviceUtil.checkIsPanel(s64DevType))//其他类型主机
			{
				viewHolder.ivIcon.setImageResource(R.drawable.ic_panel);
			}
			else if (DeviceUtil.checkIsGlnk(s64DevType) || DeviceUtil.checkIsEnZhi(s64DevType))
			{
				viewHolder.ivIcon.setImageResource(R.drawable.ic_ipc);
				// For these types, online and state 1 are written back into the node's shared map,
				// so the row always takes the disarmed branch and later readers of the map see
				// these values.
				hmData.put("DevState", "1");
				hmData.put("AlarmState", "1");
				s32DevState = 1;
				s32AlarmState = 1;
			}
			else
			{
				viewHolder.ivIcon.setImageResource(R.drawable.ic_evas);
			}

			//判断设备在线还是离线
			if (s32DevState == ALARM_STATE_DEV_OFFLINE)//离线
			{
				viewHolder.ivIcon.setBackgroundResource(R.drawable.bg_dev_arm_off_line);
				viewHolder.tvDevState.setText(R.string.all_dev_offline);
				viewHolder.ivGprs.setVisibility(View.GONE);
				viewHolder.ivDevPrivacy.setVisibility(View.GONE);
			}
			else//在线
			{
				// States 1, 2 and 3 select the disarm, stay and arm visuals; any other value shows
				// the unknown state.
				if (s32AlarmState == 1)//撤防
				{
					viewHolder.ivIcon.setBackgroundResource(R.drawable.bg_dev_arm_disarmed);
					viewHolder.tvDevState.setText(R.string.all_system_disarm);
				}
				else if (s32AlarmState == 2)//留守
				{
					viewHolder.ivIcon.setBackgroundResource(R.drawable.bg_dev_arm_stay);
					viewHolder.tvDevState.setText(R.string.all_system_stay);
				}
				else if (s32AlarmState == 3)//布防
				{
					viewHolder.ivIcon.setBackgroundResource(R.drawable.bg_dev_arm_arm);
					viewHolder.tvDevState.setText(R.string.all_system_arm);
				}
				else
				{
					viewHolder.ivIcon.setBackgroundResource(R.drawable.bg_dev_arm_unknown);
					viewHolder.tvDevState.setText(R.string.all_state_unknow);
				}
				int s32SourceType = XmlDevice.changeStrToS32((String) hmData.get("SourceType"));
				//联网类型为0或1时不显示GPRS图标
				if (s32SourceType == 0 || s32SourceType == 1)
				{
					viewHolder.ivGprs.setVisibility(View.GONE);
				}
				else
				{
					viewHolder.ivGprs.setVisibility(View.VISIBLE);
				}

				//设备隐私设置
				if ("1".equals(strDevPrivacy))
				{
					viewHolder.ivDevPrivacy.setVisibility(View.VISIBLE);
				}
				else
				{
					viewHolder.ivDevPrivacy.setVisibility(View.GONE);
				}
			}

			viewHolder.tvDevAlias.setText(strDevAlias);
			viewHolder.tvDevAlias.setTextColor(Color.DKGRAY);
			viewHolder.tvDevId.setText(strDevId);
		}

		return convertView;
	}


	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById calls.
	 */
	private final class ViewHolder
	{
		ImageView ivIcon;
		ImageView ivGprs;
		ImageView ivDevPrivacy;
		ImageView ivDevItemArrow;
		TextView tvDevAlias;
		TextView tvExplain;
		TextView tvDevId;
		TextView tvDevState;
		RelativeLayout layoutAreaDevTree;
	}

	/**
	 * 点击回调
	 */
	public interface OnTreeNodeClickListener
	{
		/**
		 * position is the node's index in the visible list at the time of the click.
		 */
		void onClick(TreeNode node, int position);
	}

	/**
	 * 长点击回调
	 */
	public interface OnTreeNodeLongClickListener
	{
		void onLongClick(TreeNode node, int position);
	}


}
