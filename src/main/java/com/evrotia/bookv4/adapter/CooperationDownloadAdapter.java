/*
 * Lists downloadable items, each with an icon, a name and one button that starts or cancels a
 * download. Whether an item is downloading is read on every bind from AppService.downloadIdList, a
 * static map from download queue id to item id. Starting hands the item to AppService through an
 * Intent. Cancelling removes the queue id from AppService.downloadManager and from that map.
 */
package com.evrotia.bookv4.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.DownLoadCooperation;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.service.AppService;

import java.util.List;
import java.util.Map;

public class CooperationDownloadAdapter extends BaseAdapter {

	private Context context;

	private List<DownLoadCooperation> list;

	private FinalBitmap finalBitmap;

	/**
	 * Shared by all rows; it holds the queue id found most recently, and the cancel path searches
	 * the map again before using it.
	 */
	private long dlQueueId;

	/**
	 * Scratch value written during each bind; its only reader is the listener created right after.
	 */
	private boolean downloading;

	public CooperationDownloadAdapter(Context context, List<DownLoadCooperation> list) {
		this.context = context;
		this.list = list;
		finalBitmap = FinalBitmap.create(context);
		// Both placeholders use the launcher icon while an item image loads or after it fails.
		finalBitmap.configLoadfailImage(R.drawable.ic_launcher);
		finalBitmap.configLoadingImage(R.drawable.ic_launcher);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View conversView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (conversView == null) {
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_cooperation_download, null);
			viewHolder.downloadBt = (Button) conversView.findViewById(R.id.bt_cooperation_download);
			viewHolder.softIv = (ImageView) conversView.findViewById(R.id.iv_cooperation_download);
			viewHolder.nameTv = (TextView) conversView.findViewById(R.id.tv_download_name);
			conversView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conversView.getTag();
		}
		viewHolder.nameTv.setText(list.get(position).name);
		finalBitmap.display(viewHolder.softIv, list.get(position).img);

		viewHolder.downloadBt.setText(R.string.download_start);
		downloading = false;
		// The button starts as "start" and switches to "cancel" only when an entry's value equals
		// this item's id. For example, an entry 42 → this id sets the button to cancel and
		// dlQueueId to 42; with several matches, the last one wins.
		for (Map.Entry<Long, String> entry : AppService.downloadIdList.entrySet()) {
			if (entry.getValue().equals(list.get(position).id)) {
				viewHolder.downloadBt.setText(R.string.download_cancel);
				downloading = true;
				dlQueueId = entry.getKey();
				Log.i("download", "下载队列--->" + dlQueueId);
			}
		}
		viewHolder.downloadBt.setOnClickListener(new View.OnClickListener() {
			// This row's own state from the bind above; the adapter's flag is the last bound row's.
			private boolean downloading = CooperationDownloadAdapter.this.downloading;

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (downloading) {// 已经在下载，点取消

					// The queue id is looked up again because the map may have changed since this
					// row was bound.
					for (Map.Entry<Long, String> entry : AppService.downloadIdList.entrySet()) {
						if (entry.getValue().equals(list.get(position).id)) {
							dlQueueId = entry.getKey();
							Log.i("download", "下载队列--->" + dlQueueId);
						}
					}

					// 取消下载
					AppService.downloadManager.remove(dlQueueId);
					// Removing the key from the map as well keeps later binds from showing cancel
					// for this item.
					AppService.downloadIdList.remove(dlQueueId);
					downloading = false;
					((Button) v).setText(R.string.download_start);
				} else {
					// When AppContext.isExistSD returns false, the click does nothing.
					if (AppContext.isExistSD(context)) {
						// Build.VERSION.SDK is the API level as a string. Above 10, the item goes
						// to AppService; otherwise its url opens with ACTION_VIEW and the button
						// text stays unchanged.
						if (Integer.parseInt(Build.VERSION.SDK) > 10) {// 可使用downloadManager
							downloading = true;
							Intent intent = new Intent(context, AppService.class);
							intent.putExtra("type", AppService.TYPE_DOWNLOAD_COOPERATION);
							intent.putExtra("soft", list.get(position));
							context.startService(intent);
							((Button) v).setText(R.string.download_cancel);
						} else {
							Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(list.get(position).url));
							context.startActivity(it);
						}
					}

				}
			}

		});
		Log.i("download", list.get(position).url);
		return conversView;
	}

	private class ViewHolder {
		TextView nameTv;
		ImageView softIv;
		Button downloadBt;

	}
}
