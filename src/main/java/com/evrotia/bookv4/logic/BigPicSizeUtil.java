/*
 * Requests the big picture size from the server with only the required parameters. The raw Result,
 * possibly null, is posted to the Handler as GET_BIG_PIC_SIZE, and the receiver parses Content
 * itself.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

/**
 * 获取大图尺寸
 *
 */
public class BigPicSizeUtil extends CommonAsyncTask<Void, Void, com.evrotia.bookv4.been.Result> {
    private Handler handler;
    public static final int GET_BIG_PIC_SIZE = 1006;

    public BigPicSizeUtil(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    protected com.evrotia.bookv4.been.Result doInBackground(Void... params) {

        com.evrotia.bookv4.been.Result result = null;
        Map<String, Object> mrequest = ApiUtil.addRequiredParam();
        // No execute arguments are read, so each call sends the same request.
        result = ApiUtil.getResult(ApiUrl.url_get_big_pic_size, mrequest, false, null);
        return result;
    }

    @Override
    protected void onPostExecute(com.evrotia.bookv4.been.Result result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_BIG_PIC_SIZE, result).sendToTarget();
    }
}
