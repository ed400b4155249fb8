/*
 * Shows the order number and amount passed in by the caller, then starts one QifuQueryUtil request
 * for that order's state. The state line is filled in when the handler receives the QIFU_RESULT
 * message. Both buttons only finish the activity, so the result code set at the start is what the
 * caller receives.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.QifuQueryResult;
import com.evrotia.bookv4.logic.QifuQueryUtil;

/**
 * The result of a recharge (opened by QifuWebActivity with "ggid", "money", "mer_trade_code"): asks
 * the server for the order's state. Leaving it answers 12222, which reloads the pay page.
 */
public class PayResultActivity extends Activity {
	public static final int RELOAD_PAY_PAGE = 12222;

	private TextView stateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		// Set before any view work, so every way out, including the back key, returns
		// RELOAD_PAY_PAGE instead of the default canceled result.
		setResult(RELOAD_PAY_PAGE);
		String ggid = getIntent().getStringExtra("ggid");
		String order = getIntent().getStringExtra("mer_trade_code");
		((TextView) findViewById(R.id.tv_head)).setText(R.string.pay_result);
		((TextView) findViewById(R.id.tv_pay_order)).setText(getString(R.string.pay_result_order, order));
		((TextView) findViewById(R.id.tv_pay_money))
				.setText(getString(R.string.pay_result_money, getIntent().getStringExtra("money")));
		stateView = (TextView) findViewById(R.id.tv_pay_state);
		// This placeholder stays on screen until the handler answers; if no message arrives, it is
		// never replaced.
		stateView.setText(R.string.pay_result_querying);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.bt_back).setOnClickListener(close);
		findViewById(R.id.bt_pay_done).setOnClickListener(close);
		// The handler is an instance field that is initialised before onCreate runs, so it is
		// ready here even though it is declared further down.
		new QifuQueryUtil(this, handler).execute(ggid, order);
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != QifuQueryUtil.QIFU_RESULT) {
				return;
			}
			// A null result means the query failed. A pay_status of 1 counts as paid and shows
			// pay_time. Any other status is shown as unpaid.
			QifuQueryResult result = (QifuQueryResult) msg.obj;
			if (result == null) {
				stateView.setText(R.string.pay_result_failed);
			} else if (result.pay_status == 1) {
				stateView.setText(getString(R.string.pay_result_paid, result.pay_time));
			} else {
				stateView.setText(R.string.pay_result_unpaid);
			}
		}
	};
}
