/*
 * Reports a reading position in the background. doInBackground takes a bookid and a menuid, adds
 * the cached ggid, and calls ApiUtil.getResult with ApiUrl.url_readrecord. Nothing is returned to
 * the caller, and a failed or empty response only logs ErrorMsg under TAG.
 */
package com.evrotia.bookv4.logic;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class ReadRecordUtil extends CommonAsyncTask<String, Void, Void>{

    private static final String TAG = ReadRecordUtil.class.getSimpleName();
    private CacheUtils cacheutils = CacheUtils.getInstance();


    @Override
    protected Void doInBackground(String... param) {
        Result result = null;
        // Expects at least two strings: param[0] is sent as bookid and param[1] as menuid.
        String bookid = param[0];
        String menuid = param[1];
        // A plain HashMap is used here rather than ApiUtil.addRequiredParam as in the other tasks,
        // so the request map starts with just these three entries.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ggid", cacheutils.getDiskCache("ggid"));
        params.put("bookid", bookid);
        params.put("menuid", menuid);
        result = ApiUtil.getResult(ApiUrl.url_readrecord,
                params, false, null);
        if (result == null) {
        } else {
            if (!result.Success||result.Content == null||result.Content.equals("")) {
                LogUtils.debug(TAG,result.ErrorMsg);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        LogUtils.debug(TAG,"阅读记录");
    }
}
