/*
 * Click listener that adds an overload receiving the clicked View and its Topic.
 */
package com.evrotia.bookv4.listener;

import android.view.View;

import com.evrotia.bookv4.been.Topic;

/**
 * 话题OnclickListener接口
 * 
 */
public interface TopicOnclickListener extends View.OnClickListener {

	void onClick(View v, Topic topic);

}
