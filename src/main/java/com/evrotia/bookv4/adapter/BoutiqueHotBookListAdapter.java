/*
 * Shows a list of books as cards in a RecyclerView. Each card is a quarter of the screen wide and
 * has a 3:4 cover. Card alignment cycles through left, centre and right across consecutive
 * positions. A tap on a card reaches OnBookClickListener with the holder's adapter position.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;

import java.util.List;

import unnamed.BookInfo;
import unnamed.ImageLoader;
import unnamed.ScreenUtil;

public class BoutiqueHotBookListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<BookInfo> books;
    private int itemWidth;
    private int itemHeight ;
    private OnBookClickListener listener ;
    public BoutiqueHotBookListAdapter(Context context, List<BookInfo> books) {
        this.context = context;
        this.books = books;
        // Example: a 1080px-wide screen gives itemWidth 270 and itemHeight 270 / 3 * 4 = 360.
        // Dividing first truncates, so a 1084px screen gives 271, then 90 * 4 = 360.
        itemWidth = ScreenUtil.getInstance(context).getScreenWidth() / 4 ;
        itemHeight = itemWidth / 3 * 4 ;
    }

    public void setBooks(List<BookInfo> books) {
        this.books = books;
        // Reports a full data change, so every visible card is bound again.
        this.notifyDataSetChanged();
    }

    public void setOnBookClickListener(OnBookClickListener listener){
        this.listener = listener ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHotBookViewHolder(viewGroup, viewType);
    }

    public HotBookViewHolder createHotBookViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.boutique_hot_book_item, viewGroup, false);
        return new HotBookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHotBookViewHolder((HotBookViewHolder) holder, position);
    }

    public void bindHotBookViewHolder(HotBookViewHolder holder, int position) {
        // New params on every bind, so alignment rules from a recycled holder's earlier position
        // do not carry over; for example, position 4 gives remainder 1 and is centred.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int remindder = position % 3;
        if (remindder == 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (remindder == 1) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (remindder == 2) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        // books must be non-null here; getItemCount returns 0 for a null list, so no bind happens
        // then.
        BookInfo book = books.get(position);
        holder.itemLayout.setLayoutParams(params);
        holder.nameView.setText(book.BookName);
        holder.authorView.setText(book.Author);
        ImageLoader.withContext(context)
                .load(book.Webface)
                .centerCrop()
                .placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).into(holder.coverImage);
    }

    @Override
    public int getItemCount() {
        return books != null ? books.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * An inner, non-static class, so it reads itemWidth, itemHeight and listener from the adapter.
     * listener is read at tap time, so setOnBookClickListener may be called after holders exist.
     */
    class HotBookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView coverImage;//封面
        TextView nameView;//书名
        TextView authorView;//作者
        RelativeLayout itemLayout;

        public HotBookViewHolder(View view) {
            super(view);
            coverImage = (ImageView) view.findViewById(R.id.iv_index_limit_free_1);
            nameView = (TextView) view.findViewById(R.id.textView1);
            authorView = (TextView) view.findViewById(R.id.tv_type1);
            itemLayout = (RelativeLayout) view.findViewById(R.id.iv_index_lay1);
            // The cover size is set once per holder, since it depends only on the screen width.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
            coverImage.setLayoutParams(params);

            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition may be RecyclerView.NO_POSITION (-1) when the holder is no
                // longer tied to a data position.
                listener.onBookClick(this.getAdapterPosition());
            }
        }
    }

    public interface OnBookClickListener{
        void onBookClick(int position);
    }
}
