/*
 * A RecyclerView row of five entry tiles that open the male, female and all channel screens, a
 * welfare web page and the member area. Which tiles are shown depends on the current section. The
 * constructor builds the views and registers the holder as the click listener for every tile. It
 * then tries to parse a label list, printing any exception instead of failing. iconLayouts keeps
 * the five tiles in a fixed order, so entry i of a section's list controls tile i in bindSection.
 */
package com.evrotia.bookv4.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.ChannelDetailActivity;
import com.evrotia.bookv4.ui.MemberAreaActivity;
import com.evrotia.bookv4.ui.WebActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsHelper;
import unnamed.BookInfo;
import unnamed.BookSection;
import unnamed.JsonHelper;
import unnamed.LabelItem;

public class BoutiqueLabelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private View rootView;
    private Activity activity;

    private TextView boyText;
    private TextView girlText;
    private TextView sellText;
    private TextView rankText;
    private TextView monthText;
    private TextView topicText;
    private TextView actionText;
    private TextView otherText;
    private ImageView iconView1;
    private ImageView iconView2;
    private ImageView iconView3;
    private ImageView iconView4;
    private ImageView iconView5;
    private ImageView iconView6;
    private ImageView iconView7;
    private ImageView iconView8;

    private int type;
    private List<LabelItem> labelList;

    /**
     * Order must match the section's entries: index 0 is icon_layout1, through index 4 for
     * icon_layout5.
     */
    private List<View> iconLayouts = new ArrayList<>();

    public BoutiqueLabelViewHolder(Activity activity, View rootView, int type) {
        super(rootView);

        this.activity = activity;
        this.rootView = rootView;
        this.type = type;

        initViews();
        loadLabelList();
    }

    private void initViews() {
        boyText = (TextView) rootView.findViewById(R.id.tv_index_boy1);
        girlText = (TextView) rootView.findViewById(R.id.tv_index_girl1);
        sellText = (TextView) rootView.findViewById(R.id.tv_index_sell1);
        rankText = (TextView) rootView.findViewById(R.id.tv_index_rank1);
        monthText = (TextView) rootView.findViewById(R.id.tv_index_month);
        topicText = (TextView) rootView.findViewById(R.id.tv_index_topic);
        actionText = (TextView) rootView.findViewById(R.id.tv_index_action);
        otherText = (TextView) rootView.findViewById(R.id.tv_index_other);

        iconView1 = (ImageView) rootView.findViewById(R.id.image1);
        iconView2 = (ImageView) rootView.findViewById(R.id.image2);
        iconView3 = (ImageView) rootView.findViewById(R.id.image3);
        iconView4 = (ImageView) rootView.findViewById(R.id.image4);
        iconView5 = (ImageView) rootView.findViewById(R.id.image5);
        iconView6 = (ImageView) rootView.findViewById(R.id.image6);
        iconView7 = (ImageView) rootView.findViewById(R.id.image7);
        iconView8 = (ImageView) rootView.findViewById(R.id.image8);

        View iconLayout1 = rootView.findViewById(R.id.icon_layout1);
        View iconLayout2 = rootView.findViewById(R.id.icon_layout2);
        View iconLayout3 = rootView.findViewById(R.id.icon_layout3);
        View iconLayout4 = rootView.findViewById(R.id.icon_layout4);
        View iconLayout5 = rootView.findViewById(R.id.icon_layout5);

        // All five tiles share this holder's onClick, which branches on the view id.
        iconLayout1.setOnClickListener(this);
        iconLayout2.setOnClickListener(this);
        iconLayout3.setOnClickListener(this);
        iconLayout4.setOnClickListener(this);
        iconLayout5.setOnClickListener(this);

        iconLayouts.add(iconLayout1);
        iconLayouts.add(iconLayout2);
        iconLayouts.add(iconLayout3);
        iconLayouts.add(iconLayout4);
        iconLayouts.add(iconLayout5);
    }


    private void loadLabelList() {

        // Any exception is printed and swallowed, leaving labelList null as set at construction.
        try {
            Type listType = new TypeToken<List<LabelItem>>() {
            }.getType();
            labelList = (List<LabelItem>) new JsonHelper().parseJson((String) null, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void bindSection(BookSection section) {
        // A null or empty list changes nothing; the list must have at most five entries, since
        // iconLayouts.get throws IndexOutOfBoundsException beyond that.
        if (section.list != null && section.list.size() > 0) {
            for (int i = 0; i < section.list.size(); i++) {
                BookInfo bookInfo = section.list.get(i);
                // Type 0 shows the matching tile, 1 hides it, and any other value leaves its
                // visibility as it was.
                if (bookInfo.Type == 0) {
                    iconLayouts.get(i).setVisibility(View.VISIBLE);
                } else if (bookInfo.Type == 1) {
                    iconLayouts.get(i).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The first three tiles open ChannelDetailActivity with "type" 1, 2 or 3 respectively,
            // each after logging its own event.
            case R.id.icon_layout1:
                AnalyticsHelper.trackEvent(activity, "into_male");
                Intent intentMale = new Intent();
                intentMale.putExtra("type", 1);
                intentMale.setClass(activity, ChannelDetailActivity.class);
                activity.startActivity(intentMale);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.icon_layout2:
                AnalyticsHelper.trackEvent(activity, "into_female");
                Intent intentFemale = new Intent();
                intentFemale.putExtra("type", 2);
                intentFemale.setClass(activity, ChannelDetailActivity.class);
                activity.startActivity(intentFemale);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.icon_layout3:
                AnalyticsHelper.trackEvent(activity, "into_all");
                Intent intentAll = new Intent();
                intentAll.putExtra("type", 3);
                intentAll.setClass(activity, ChannelDetailActivity.class);
                activity.startActivity(intentAll);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.icon_layout4:
                // Opens WebActivity with a fixed address and a title taken from a string resource,
                // using the same "pageid" extra value as the keyword holder.
                AnalyticsHelper.trackEvent(activity, "into_welfare_activity");
                Intent i = new Intent(activity, WebActivity.class);
                i.putExtra("pageid", 10);
                i.putExtra("url", "http://books.example/xuan/index.php?m=ApkWelfare&a=index&wsto=0");
                i.putExtra("title", activity.getString(R.string.activity_tip1));
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.icon_layout5:
                AnalyticsHelper.trackEvent(activity,"into_vip");
                // The member area is opened with no extras.
                Intent imember = new Intent(activity,MemberAreaActivity.class) ;
                activity.startActivity(imember);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
        }
    }
}
