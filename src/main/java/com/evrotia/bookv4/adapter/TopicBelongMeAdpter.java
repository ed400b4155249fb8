/*
 * A View.OnClickListener whose onClick does nothing with the view it receives.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.view.View;

public class TopicBelongMeAdpter implements View.OnClickListener{

	private Activity context;
	private View BelongMe;
	@Override
	public void onClick(View v) {
	}

}
