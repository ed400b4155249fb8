/*
 * Uploads a new avatar image for the given ggid as a POST with the file under the part name
 * "uploadImg". updateAvtar returns null without sending anything when the network is down, and it
 * also returns null if the post throws. onPostExecute posts the result, null or not, to the
 * handler with what AVTAR_SUCCESS, so the receiver must check it.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.ReaderApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateAvtarUtil extends CommonAsyncTask<Void, Void, Result> {
	public static final int AVTAR_SUCCESS = 10004;
	private Handler handler;
	private File file;
	private String ggid;
	
	
	public UpdateAvtarUtil(Context context, Handler handler, String ggid, File file) {
		this.handler = handler;
		this.file = file;
		this.ggid = ggid;
	}
	
	public Result updateAvtar(){
		Result result = null;
		if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			return result;
		}else{
		    try {
				Map<String, Object> params =ApiUtil.addRequiredParamByPost();
				params.put(ApiUrl.ggid, ggid);
				Map<String, File> files = new HashMap<String, File>();
				files.put("uploadImg", file);
				// Files are sent in a separate map from the plain parameters so that
				// getResultByPost can send them as file parts.
				result = ApiUtil.getResultByPost(ApiUrl.updateUserImg, params, files, false, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    return result;
	}

	@Override
	protected Result doInBackground(Void... params) {
		return updateAvtar();
	}
	
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		handler.obtainMessage(AVTAR_SUCCESS, result).sendToTarget();
	}
	
}
