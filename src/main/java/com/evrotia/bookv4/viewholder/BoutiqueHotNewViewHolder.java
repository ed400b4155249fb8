/*
 * A RecyclerView row that shows a titled three-column grid of books in a nested RecyclerView and
 * opens the detail screen for a tapped book. The constructor reads the screen width, stores type
 * and builds the views. The adapter is created while bookList is still null, and it only receives
 * books through bindSection or setBookList. Both of those skip a null list, so the previous books
 * stay on screen. type sets a default heading from string resources, which bindSection then
 * overwrites with the section's own title. onClick maps two layout ids to list positions 3 and 4
 * and opens that book.
 */
package com.evrotia.bookv4.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.BoutiqueHotBookListAdapter;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.view.FullyGridLayoutManager;

import java.io.Serializable;
import java.util.List;

import unnamed.AnalyticsHelper;
import unnamed.BookInfo;
import unnamed.BookSection;
import unnamed.ScreenHelper;

public class BoutiqueHotNewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private View rootView;
    private Activity activity;
    private int type;
    private RecyclerView recyclerView;
    private List<BookInfo> bookList;
    private TextView titleText;
    private TextView guessHuanText;
    private ImageView titleIcon;
    int screenWidth;
    /**
     * Holds the same list object as bookList once a setter has run, which keeps adapter positions
     * and holder indexes aligned.
     */
    private BoutiqueHotBookListAdapter bookAdapter;

    public BoutiqueHotNewViewHolder(Activity activity, View rootView, int type) {
        super(rootView);
        this.screenWidth = ScreenHelper.getInstance(activity).getScreenWidth();
        this.activity = activity;
        this.rootView = rootView;
        this.type = type;
        initViews();
    }

    private void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        guessHuanText = (TextView) rootView.findViewById(R.id.guess_huan);
        titleIcon = (ImageView) rootView.findViewById(R.id.iv_title);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);

        // Span count 3 gives three columns.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(manager);
        // bookList is null at this point because initViews runs from the constructor.
        bookAdapter = new BoutiqueHotBookListAdapter(activity, bookList);
        recyclerView.setAdapter(bookAdapter);
        bookAdapter.setOnBookClickListener(new BoutiqueHotBookListAdapter.OnBookClickListener() {
            @Override
            public void onBookClick(int position) {
                Intent intent = new Intent();
                intent.putExtra("bookInfo", (Serializable) bookList.get(position));
                intent.setClass(activity, BookDetailActivity.class);
                // Plain startActivity, unlike onClick, which launches with request code 32021 and
                // so expects a result.
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        });


        guessHuanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Types 1 to 6 each pick a heading string; any other value leaves the layout's text until
        // bindSection sets a title.
        switch (type) {
            case 1:
                titleText.setText(R.string.txt_hot_boy);
                break;
            case 2:
                titleText.setText(R.string.txt_hot_girl);
                break;
            case 3:
                titleText.setText(R.string.txt_hot_all);
                break;
            case 4:
                titleText.setText(R.string.txt_hot_publish);
                break;
            case 5:
                titleText.setText(R.string.hot_red);
                break;
            case 6:
                titleText.setText(R.string.new_book);
                break;
            default:
        }
    }

    public void bindSection(BookSection section) {
        // section must be non-null; its title replaces the type-based heading set in initViews.
        titleText.setText(section.title);
        // A null list keeps the previous books, unlike the free-book holder; an empty list still
        // replaces them.
        if (section.list != null) {
            this.bookList = section.list;
            this.bookAdapter.setBooks(bookList);
        }
    }


    public void setBookList(List<BookInfo> bl) {
        if (bl != null) {
            this.bookList = bl;
            this.bookAdapter.setBooks(bookList);
        }
    }

    private String getBookNameAt(int index) {
        if (bookList.size() > index) {
            BookInfo bookInfo = bookList.get(index);
            return (bookInfo != null) ? bookInfo.BookName : "";
        } else {
            return "";
        }
    }

    /**
     * Returns "" when index is at or beyond the size or the entry is null; bookList must already
     * be set.
     */
    private String getDetailAt(int index) {
        if (bookList.size() > index) {
            BookInfo bookInfo = bookList.get(index);
            return (bookInfo != null) ? bookInfo.Detail : "";
        } else {
            return "";
        }
    }

    private String getCategoryAuthorAt(int index) {
        if (bookList.size() > index) {
            BookInfo bookInfo = bookList.get(index);
            return (bookInfo != null) ? bookInfo.FtypeName + " | " + bookInfo.Author : "";
        } else {
            return "";
        }
    }

    @Override
    public void onClick(View view) {
        // Defaults to 3, so an unlisted id opens the fourth entry.
        int index = 3;
        switch (view.getId()) {
            case R.id.lo_boutique_hot_1:
                AnalyticsHelper.trackLabeledEvent(activity, "click_hot_new_book", "first");
                index = 3;
                break;
            case R.id.lo_boutique_hot_2:
                AnalyticsHelper.trackLabeledEvent(activity, "click_hot_new_book", "second");
                index = 4;
                break;
        }

        // Navigation happens only when the list is set, has an entry at index and that entry is
        // non-null; the event is logged either way.
        if (bookList != null && bookList.size() > index && bookList.get(index) != null) {
            Intent i = new Intent();
            i.putExtra("bookInfo", bookList.get(index));
            i.setClass(activity, BookDetailActivity.class);
            activity.startActivityForResult(i, 32021);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    }

}
