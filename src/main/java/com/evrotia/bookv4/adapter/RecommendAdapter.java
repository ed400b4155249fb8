/*
 * Fills list rows with recommended app entries and loads each row's logo asynchronously. getView
 * binds a Recommend to a new or recycled row held by a ViewHolder. It shows a bitmap the image
 * manager already has in memory, or otherwise a default logo while it requests the image with this
 * adapter as the callback. imageLoaded is that callback: it finds the item with the loaded URL and
 * triggers a refresh. Tapping a row's guli count bumps a counter on RecommendActivity, records the
 * item's id and guli in shared preferences and starts the app download.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.Recommend;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.imageloader.AbsAsyImageManager;
import com.evrotia.bookv4.ui.RecommendActivity;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter implements AbsAsyImageManager.AsyncImageLoadedCallBack {
	/**
	 * Holds a row's child views, looked up once when the row is inflated and kept as the row's tag
	 * so rebinding skips findViewById.
	 */
	class ViewHolder {
		TextView app_down_count;
		TextView app_name;
		TextView app_recommend_tips;
		TextView app_size;
		ImageView icon;
		TextView tv_guli_count;
	}

	private List<Recommend> datas;
	private LayoutInflater layoutInflater;
	private Context context;
	private Handler handler;

	public RecommendAdapter(List<Recommend> datas, Context context, Handler handler) {
		super();
		this.datas = datas;
		this.context = context;
		this.handler = handler;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Binds the adapter to a new ArrayList copy of the given items, so later changes to the
	 * caller's list reach the rows only through another setDatas call; the constructor instead
	 * keeps the caller's list itself.
	 */
	public void setDatas(List<Recommend> datas) {
		List<Recommend> datas_new = new ArrayList<Recommend>();
		datas_new.addAll(datas);
		this.datas = datas_new;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		final Recommend item = datas.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.recommend_list_item, null);
			viewHolder.app_down_count = (TextView) convertView.findViewById(R.id.app_down_count);
			viewHolder.app_name = (TextView) convertView.findViewById(R.id.app_name);
			viewHolder.app_recommend_tips = (TextView) convertView.findViewById(R.id.app_recommend_tips);
			viewHolder.app_size = (TextView) convertView.findViewById(R.id.app_size);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.tv_guli_count = (TextView) convertView.findViewById(R.id.tv_guli_count);

			viewHolder.tv_guli_count.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row's item of its latest bind (tagged below), not the one it was made for.
					Recommend item = (Recommend) v.getTag();
					// The counter is static, so it is shared by every instance that reads it
					// rather than belonging to this adapter.
					RecommendActivity.hasUpdateGuli++;
					Toast.makeText(context, context.getString(R.string.app_down_tips), Toast.LENGTH_SHORT).show();
					// Each tap overwrites the single app_guli entry with the item's id and guli
					// joined by a comma.
					SharePreferenceUtils.putString(context, "app_guli", item.id + "," + item.guli);
					AppContext.downApp(item.link);
				}
			});
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.app_down_count.setText(item.count);
		viewHolder.app_name.setText(item.name);
		viewHolder.app_recommend_tips.setText(item.title);
		viewHolder.app_size.setText(item.size);
		Bitmap bm = AbsAsyImageManager.GetInstance().LoadImgFromMemery(item.logo);
		if (bm != null) {
			viewHolder.icon.setImageBitmap(bm);
		} else {
			// Resetting to the default logo also clears an icon a recycled row kept from its
			// previous item.
			viewHolder.icon.setImageResource(R.drawable.app_default_logo);
			AbsAsyImageManager.GetInstance().LoadImage(item.logo, this);
		}
		viewHolder.tv_guli_count.setText(item.guli);
		viewHolder.tv_guli_count.setTag(item);
		return convertView;
	}

	@Override
	public void imageLoaded(Bitmap imageBitmap, String imgUrl) {
		// Only the first item whose logo equals the URL is handled, and a null bitmap changes
		// nothing; notifyDataSetChanged is what makes the list call getView again for its visible
		// rows.
		for (int i = 0; i < getCount(); i++) {
			if (datas.get(i).logo.equals(imgUrl)) {
				View v = getView(i, null, null);
				ViewHolder holder = (ViewHolder) v.getTag();
				if (imageBitmap != null) {
					holder.icon.setImageBitmap(imageBitmap);
					notifyDataSetChanged();
				}
				break;
			}
		}
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

}
