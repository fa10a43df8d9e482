package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrino.R;
import com.tech.custom.TreeListViewAdapter;
import com.tech.custom.TreeNode;
import com.tech.util.ViewUtil;

import java.util.List;

/**
 * Tree of the devices this account shares: the area at the root, each shared device below it and
 * the accounts it is shared to as leaves. Expanding and collapsing work as in the area tree; a
 * row shows only the node's name (area, device id or account), indented by its level.
 */
public class ShareTreeListViewAdapter<T> extends TreeListViewAdapter<T> {

	private LayoutInflater m_inflater;
	private Context m_context;

	public ShareTreeListViewAdapter(ListView listView, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		super(listView, context, datas, defaultExpandLevel);
		m_context = context;
		m_inflater = LayoutInflater.from(context);
	}

	/**
	 * The listener gets the long-pressed node and its visible position.
	 */
	public void setOnShareTreeNodeLongClickListener(final OnShareTreeNodeLongClickListener listener) {
		setOnTreeNodeLongClickListener(new OnTreeNodeLongClickListener() {
			@Override
			public void onLongClick(TreeNode node, int position) {
				if (listener != null) {
					listener.onLongClick(node, position);
				}
			}
		});
	}

	@Override
	public View getView(int s32Position, View convertView, ViewGroup parent) {
		TreeNode node = getItem(s32Position);
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.item_ma_area_dev_tree, parent, false);
		}

		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_dev_alias);
		RelativeLayout layoutRow = (RelativeLayout) convertView.findViewById(R.id.layout_area_dev_tree);
		convertView.findViewById(R.id.iv_gprs).setVisibility(View.GONE);
		convertView.findViewById(R.id.iv_dev_privacy).setVisibility(View.GONE);
		convertView.findViewById(R.id.iv_dev_item_arrow).setVisibility(View.GONE);
		convertView.findViewById(R.id.tv_explain).setVisibility(View.GONE);
		convertView.findViewById(R.id.tv_dev_id).setVisibility(View.GONE);
		convertView.findViewById(R.id.tv_dev_state).setVisibility(View.GONE);

		// The expand or collapse mark of a parent node; leaves have none.
		if (node.getIcon() > 0) {
			ivIcon.setImageResource(node.getIcon());
		} else {
			ivIcon.setImageResource(android.R.color.transparent);
		}
		ivIcon.setBackgroundResource(android.R.color.transparent);
		tvName.setText(node.getName());

		if (node.getLevel() == 0) {
			tvName.setTextColor(m_context.getResources().getColor(R.color.theme));
			layoutRow.setBackgroundResource(R.drawable.selector_main_listview_title_bg);
		} else {
			tvName.setTextColor(Color.DKGRAY);
			layoutRow.setBackgroundResource(R.drawable.selector_main_listview_item_bg);
		}

		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				ViewUtil.dp2px(node.getLevel() == 0 ? 40 : 50)));
		convertView.setPadding(node.getLevel() * 40, 3, 3, 3);
		return convertView;
	}

	/**
	 * Long press on a node of the share tree.
	 */
	public interface OnShareTreeNodeLongClickListener {
		void onLongClick(TreeNode node, int position);
	}

}
