/*
 * Supplies image cells for a gallery of book covers that can scroll on and on. getCount reports a
 * huge count, and getView wraps each position back onto the book list. Each cell's ImageView is
 * sized once when it is inflated. Covers load through FinalBitmap with one shared display config.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;

import java.util.List;

public class IndexGalleryAdapter extends BaseAdapter {
	private Context _context;
	List<BookInfo> bookInfoList;
	private FinalBitmap fb;
	BitmapDisplayConfig bitmapDisplayConfig;
	int width;
	public IndexGalleryAdapter(Context context, List<BookInfo> infoList) {
		_context = context;
		bookInfoList = infoList;
		width = context.getResources().getDisplayMetrics().widthPixels;
		fb = FinalBitmap.create(context);
		// One config for every cell: no animation, and the same placeholder drawable while loading
		// and after a failed load.
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(_context.getResources(),
				R.drawable.img_default_2));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(_context.getResources(),
				R.drawable.img_default_2));
	}

	@Override
	public int getCount() {
		// Reports a near-endless count so the gallery can keep scrolling. getView maps each
		// position back onto the list with a modulo. With no books there is nothing to show.
		return bookInfoList == null || bookInfoList.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw position, not a BookInfo, since positions run far past the list size.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(_context).inflate(R.layout.item_boutique_gallery_iv,
					null);
			viewHolder.gallery_iv = (ImageView) convertView.findViewById(R.id.gallery_iv);
			// The height is a third of the screen width minus two margins. The (int) cast applies
			// to the dimension before it is doubled. Example: a width of 1080 px and a margin of
			// 24 px give (1080 - 48) / 3 = 344 px. It is set only at inflation, since width is
			// read once in the constructor.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					(width-(int) _context.getResources().getDimension(R.dimen.bookself_iv_margin_8)*2)/3);
			viewHolder.gallery_iv.setLayoutParams(lp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Wraps the position, e.g. with 5 books position 12 shows book 2.
		fb.display(viewHolder.gallery_iv, bookInfoList.get(position%bookInfoList.size()).Webface,bitmapDisplayConfig);
		return convertView;
	}

	private class ViewHolder {
		ImageView gallery_iv;
	}
}
