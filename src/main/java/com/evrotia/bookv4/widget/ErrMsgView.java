/*
 * Inflates view_err_msg into itself and keeps the message text and the network-setting button.
 * SetMsgText updates both together, showing the button only when the device is offline. Clicks on
 * the buttons are not handled in this class.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

/**
 * A load error in place of a page: the message, a refresh button (read_errmsg_refresh) and, when
 * the network is the cause, a network-setting button (read_net_setting). The host listens to both.
 */
public class ErrMsgView extends LinearLayout {
	private TextView msgView;
	private View netSetting;

	public ErrMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_err_msg, this, true);
		msgView = (TextView) findViewById(R.id.tv_errmsg);
		netSetting = findViewById(R.id.read_net_setting);
	}

	/** online: the device is online, so the network settings are no help. */
	public void SetMsgText(String msg, boolean online) {
		msgView.setText(msg);
		// GONE rather than INVISIBLE, so the hidden button takes no space.
		netSetting.setVisibility(online ? View.GONE : View.VISIBLE);
	}
}
