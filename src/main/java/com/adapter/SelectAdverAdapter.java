package com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.defense.MaAdverWebActivity;
import com.bean.AdverInfo;
import com.jalrino.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Adverts of the function introduction tab: each row shows the advert's first picture, its title,
 * publisher and push time, and its text. Tapping a row that carries a link opens that link in the
 * advert page. The list is the caller's own, so adverts it appends show after
 * notifyDataSetChanged.
 */
public class SelectAdverAdapter extends BaseAdapter {

	private Activity m_activity;
	private List<AdverInfo> m_listAdverInfo;
	/** One loader serves every row and shows image_default while a picture loads. */
	private BitmapUtils m_bitmapUtils;

	public SelectAdverAdapter(Activity activity, List<AdverInfo> listAdverInfo) {
		m_activity = activity;
		m_listAdverInfo = listAdverInfo;
		m_bitmapUtils = new BitmapUtils(activity);
		m_bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
	}

	@Override
	public int getCount() {
		return m_listAdverInfo.size();
	}

	@Override
	public AdverInfo getItem(int position) {
		return m_listAdverInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(m_activity, R.layout.item_record_info, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_result);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row starts from the default image, so an advert without a picture does not
		// keep the previous row's one.
		holder.ivPic.setImageResource(R.drawable.image_default);

		final AdverInfo adverInfo = m_listAdverInfo.get(position);
		if (adverInfo.getPicUrl() != null && !adverInfo.getPicUrl().isEmpty()) {
			m_bitmapUtils.display(holder.ivPic, adverInfo.getPicUrl().get(0));
		}
		holder.tvTitle.setText(adverInfo.getTitle());
		holder.tvTime.setText(TextUtils.isEmpty(adverInfo.getPublisher()) ? adverInfo.getPushTime()
				: adverInfo.getPublisher() + " " + adverInfo.getPushTime());
		holder.tvContent.setText(adverInfo.getContent());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adverInfo.getClickPicUrl() != null && !adverInfo.getClickPicUrl().isEmpty()) {
					Intent intent = new Intent(m_activity, MaAdverWebActivity.class);
					intent.putExtra("IT_ADVER_URL", adverInfo.getClickPicUrl().get(0));
					m_activity.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private static final class ViewHolder {
		ImageView ivPic;
		TextView tvTitle;
		TextView tvTime;
		TextView tvContent;
	}

}
