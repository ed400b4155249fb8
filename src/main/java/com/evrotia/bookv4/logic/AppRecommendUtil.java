/*
 * Loads recommended-app data, first from the disk cache under key "recommends" and then from the
 * server when that cache is empty or isCacheDataFailure reports it, posting results to the
 * Handler. Despite its name, doInBackground is a plain method: it runs the request on the caller's
 * thread and always returns null, so results reach the caller only as Handler messages. param[0]
 * selects the message: FIRST_RECOMMEND carries only top_item, while RECOMMEND carries the whole
 * Recommends object.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Recommends;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 应用推荐泡泡列表
 *
 */
public class AppRecommendUtil {

    private static String TAG = AppRecommendUtil.class.getSimpleName();
    public static final int FIRST_RECOMMEND = 0x30;
    public static final int RECOMMEND = 0x31;

    private Handler handler;
    private CacheUtils cacheutils = CacheUtils.getInstance();

    public AppRecommendUtil(Handler handler) {
        this.handler = handler;
    }

    /**
     * 从json中解析出推荐对象数据
     *
     * @param json
     * @return
     */
    private Recommends getRecommends(String json) {
        Recommends recommends = null;
        try {
            Type type = new TypeToken<Recommends>() {
            }.getType();
            recommends = new GsonBuilder().create().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return recommends;
    }

    /**
     * 发送获取推荐的结果
     *
     * @param what
     * @param recommends
     */
    private void sendData(int what, Recommends recommends) {
        // Any what value other than these two constants sends nothing.
        if (what == FIRST_RECOMMEND) {
            // 只推荐出顶部的item
            handler.obtainMessage(what, recommends != null ? recommends.top_item : null).sendToTarget();
        } else if (what == RECOMMEND) {
            handler.obtainMessage(what, recommends).sendToTarget();
        }
    }

    public Recommends doInBackground(Integer... param) {
        String CACHE_KEY = "recommends";
        String strCache = cacheutils.getDiskCache(CACHE_KEY);
        LogUtils.debug(TAG, "推荐app 缓存:" + strCache);
        Recommends recommends = null;
        if (!TextUtils.isEmpty(strCache)) {
            recommends = getRecommends(strCache);
            if (recommends != null) {
                // A parsable cache is posted at once; if a fetch follows, the handler gets a
                // second message with the server data.
                sendData(param[0], recommends);
            } else {
                // An unparsable cache is reported as FIRST_RECOMMEND with null, whatever param[0]
                // asked for.
                handler.obtainMessage(FIRST_RECOMMEND, null).sendToTarget();
            }

        }
        if (StringUtils.isEmpty(strCache)
                || cacheutils.isCacheDataFailure(CACHE_KEY, 60 * 24)) {
            Map<String, Object> requestmap = ApiUtil.addRequiredParam();
            // The ggid is read from the same disk cache.
            requestmap.put("ggid", cacheutils.getDiskCache("ggid"));
            Result result = ApiUtil.getResult(ApiUrl.url_recommend, requestmap,
                    false, null);
            if (result != null) {
                recommends = getRecommends(result.Content);
                try {
                    // The raw Content is stored as-is, so the next call's cache read parses this
                    // same text.
                    cacheutils.setDiskCache(CACHE_KEY, result.Content);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                sendData(param[0], recommends);
            }

        }
        return null;
    }


}
