/*
 * Fetches one page of the user's recharge records in the background, parses the JSON content into
 * a RechargeRecords list and posts it as USE_RECHARGE_LIST. If the response's ErrorMsg is
 * non-empty, it is read as an integer total and posted first as USER_RECHARGE_LIST_TOTAL. That
 * post is sent straight from the background thread, so a receiver gets the total before the list.
 * The raw content is cached under "recharge_list" whether or not parsing worked.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.RechargeRecords;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 作用：获取用户充值记录 及用户消费总额
 * 
 */
public class RechargeRecordUtil extends CommonAsyncTask<String, Void, List<RechargeRecords>> {

    public static final int USER_RECHARGE_LIST_TOTAL = 2002;
    private Handler handler;
    private CacheUtils cacheutils = CacheUtils.getInstance();
    private int pageNow;
    private int pageSize;
    public static final int USE_RECHARGE_LIST = 2001;

    /**
     * pageNow and pageSize are sent unchanged as pn and ps; for example, (2, 20) asks the server
     * for page 2 with 20 rows.
     */
    public RechargeRecordUtil(Context context, Handler handler, int pageNow, int pageSize) {
        this.handler = handler;
        this.pageNow = pageNow;
        this.pageSize = pageSize;
    }

    @Override
    protected List<RechargeRecords> doInBackground(String... params) {
        return getList();
    }

    @Override
    protected void onPostExecute(List<RechargeRecords> result) {
        super.onPostExecute(result);
        handler.obtainMessage(USE_RECHARGE_LIST, result).sendToTarget();
    }

    private List<RechargeRecords> getList() {
        List<RechargeRecords> list = null;
        String cache_tag = "recharge_list";
        Map<String, Object> params = ApiUtil.addRequiredParam();
        params.put("pn", pageNow);
        params.put("ps", pageSize);
        params.put("ggid", cacheutils.getDiskCache("ggid"));
        Result result = ApiUtil.getResult(ApiUrl.url_user_recharge_record, params, false, cache_tag);
        if (result == null) {
            return null;
        }
        // ErrorMsg carries the total here: a value of "350" posts the Integer 350.
        if (result.ErrorMsg != null && !result.ErrorMsg.equals("")) {
            handler.obtainMessage(USER_RECHARGE_LIST_TOTAL, Integer.parseInt(result.ErrorMsg))
                    .sendToTarget();
        }
        try {
            Type type = new TypeToken<List<RechargeRecords>>() {
            }.getType();
            Gson gson = new GsonBuilder().create();
            // A parse failure leaves list null, so USE_RECHARGE_LIST then carries null, just as it
            // does when no Result came back.
            list = gson.fromJson(result.Content, type);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("解析消费记录json错误-->" + e.getMessage());
        }
        try {
            cacheutils.setDiskCache(cache_tag, result.Content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

}
