/*
 * Loads notices for the cached ggid and delivers the parsed list to the Handler as
 * GET_NOTICE_LIST. doInBackground takes two Integer arguments, sent as pn and ps. It turns the
 * response Content into List<Notice> with Gson. Null is delivered when the request gives no Result
 * or parsing fails.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Notice;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 获取通知信息
 *
 */
public class NoticeUtil extends
        CommonAsyncTask<Integer, Void, List<Notice>> {
    private Handler handler;
    private CacheUtils cacheutils = CacheUtils.getInstance();
    private Gson gson = new GsonBuilder().create();
    public final static int GET_NOTICE_LIST = 35;

    public NoticeUtil(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected List<Notice> doInBackground(Integer... params) {
        Map<String, Object> param = ApiUtil.addRequiredParam();
        Result result = null;
        try {
            // If encoding throws, the pn and ps lines in the same try are skipped, so the request
            // goes out without them.
            param.put("ggid",
                    URLEncoder.encode(cacheutils.getDiskCache("ggid"), "utf-8"));
            // params[0] goes out as pn and params[1] as ps; fewer than two values throws
            // ArrayIndexOutOfBoundsException, which nothing here catches.
            param.put("pn", params[0]);
            param.put("ps", params[1]);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        result = ApiUtil.getResult(ApiUrl.getNoticeList, param, false, null);
        if (result == null) {
            return null;
        } else {
            List<Notice> list = null;
            try {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // Notice objects for each element.
                Type listType = new TypeToken<List<Notice>>() {
                }.getType();
                list = gson.fromJson(result.Content, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }
    }

    @Override
    protected void onPostExecute(List<Notice> result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_NOTICE_LIST, result).sendToTarget();
    }

}
