/*
 * Fetches the user's recharge figure from ApiUrl.url_user_3_month_recharge in the background,
 * sending the ggid stored on disk. The raw response text reaches the caller's Handler as a
 * USE_RECHARGE_COUNT message whose obj is that string, or null when no Result came back. A
 * received body is also written to the disk cache under "recharge_count", and a failed write is
 * only printed.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.IOException;
import java.util.Map;

/**
 * 作用：获取3个月内充值额度；获取用户充值额度
 *
 */
public class RechargeCountUtil extends CommonAsyncTask<Void, Void, String> {

    /**
     * Message what for the posted count; a Handler tells this task's reply apart by it.
     */
    public static final int USE_RECHARGE_COUNT = 2000;
    private Handler handler;
    private CacheUtils cacheutils = CacheUtils.getInstance();

    public RechargeCountUtil(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    protected String doInBackground(Void... params) {
        return getCount();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        handler.obtainMessage(USE_RECHARGE_COUNT, result).sendToTarget();
    }

    private String getCount() {
        String cache_tag = "recharge_count";
        Map<String, Object> params = ApiUtil.addRequiredParam();
        params.put("ggid", cacheutils.getDiskCache("ggid"));
        Result result = ApiUtil.getResult(ApiUrl.url_user_3_month_recharge, params, true,
                cache_tag);
        if (result == null) {
            return null;
        }
        try {
            cacheutils.setDiskCache(cache_tag, result.Content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.Content;
    }

}
