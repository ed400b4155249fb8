/*
 * Adapter for a list of past topics that reuses the view_head_topic header layout for every row.
 * setData only swaps the backing list without notifying observers, so the caller must call
 * notifyDataSetChanged afterwards. getView then fills each row from the TopicBean at that
 * position, and recycled rows are rebound through a ViewHolder kept in the view's tag.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.TopicBean;
import com.evrotia.bookv4.bitmap.FinalBitmap;

import java.util.List;

// 往期
public class TopicHistoryAdapter extends BaseAdapter {
    private List<TopicBean> list;
    private LayoutInflater layoutInflater;
    private Context context;
    private FinalBitmap fb;

    public TopicHistoryAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        fb = FinalBitmap.create(context);
        fb.configLoadingImage(R.drawable.img_default);
        fb.configLoadfailImage(R.drawable.img_default_failed);
    }

    public void setData(List<TopicBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn before setData.
        return list != null && list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with a topic when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so layout_* attributes on the layout's root are not
            // applied.
            convertView = layoutInflater.inflate(R.layout.view_head_topic, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.bg_topic_head);
            viewHolder.title = (TextView) convertView.findViewById(R.id.new_topic_title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.new_topic_content);
            viewHolder.bt = (RelativeLayout) convertView.findViewById(R.id.rl_public_bt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Hidden on every bind, recycled or new, because the shared layout carries the header's
        // button area and history rows have no action.
        viewHolder.bt.setVisibility(View.GONE);

        TopicBean topicBean = list.get(position);
        viewHolder.title.setText(topicBean.period);
        viewHolder.content.setText(topicBean.content);
        fb.display(viewHolder.imageView, topicBean != null ? topicBean.img : "");

        return convertView;
    }

    class ViewHolder {
        public TextView title, content;
        public ImageView imageView;
        public RelativeLayout bt;
    }
}
