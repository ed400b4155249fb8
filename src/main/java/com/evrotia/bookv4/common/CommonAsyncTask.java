package com.evrotia.bookv4.common;

import android.os.AsyncTask;

/**
 * The base of the app's background tasks.
 */
public abstract class CommonAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
	}
}
