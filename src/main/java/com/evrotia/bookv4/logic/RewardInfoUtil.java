/*
 * Loads the reward tips for one book, keyed by the book id passed to execute. Connectivity is read
 * once, in the constructor. If the device was offline then, a parseable cached copy under
 * "intro_reward_info" plus the id is returned without a request; otherwise the server is queried.
 * A fetched reply is parsed into RewardInfo, its raw content is cached under the same key, and the
 * result, or null, is posted as GET_INTRO_REWARD_INFO.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.RewardInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 作用：获取打赏的Tips、充入固力值Tips以及vip打赏风暴Tips
 * 
 */
public class RewardInfoUtil extends CommonAsyncTask<Integer, Void, RewardInfo> {

    public static final int GET_INTRO_REWARD_INFO = 1002;
    private Handler handler;
    private CacheUtils cacheutils = CacheUtils.getInstance();
    /**
     * Snapshot taken at construction; a connection change before the task runs is not seen.
     */
    private boolean isnetworkconnected;

    public RewardInfoUtil(Context context, Handler handler) {
        this.handler = handler;
        AppContext appContext = AppContext.getInstance();
        isnetworkconnected = appContext.isNetworkConnected();
    }

    @Override
    protected RewardInfo doInBackground(Integer... param) {
        // Book id 42 gives the key "intro_reward_info42", so each book has its own cache entry.
        String cache_tag = "intro_reward_info" + param[0];
        if (!isnetworkconnected) {
            Gson gson = new GsonBuilder().create();
            String cache = cacheutils.getDiskCache(cache_tag);
            if (!StringUtils.isEmpty(cache)) {
                RewardInfo cacheinfo = gson.fromJson(cache,
                        new TypeToken<RewardInfo>() {
                        }.getType());
                if (cacheinfo != null) {
                    return cacheinfo;
                }
            }
        }
        // Reached when online, and also when offline if the cache is empty or parses to null.
        Map<String, Object> params = ApiUtil.addRequiredParam();
        params.put("bookid", param[0]);
        params.put("ggid", cacheutils.getDiskCache("ggid"));
        Result result = ApiUtil.getResult(ApiUrl.url_bookinfo_reward, params, true, cache_tag);
        RewardInfo info = null;
        if (result == null) {
            return null;
        }
        // An empty body returns null before parsing or caching, so an earlier cached copy is kept.
        if (StringUtils.isEmpty(result.Content)) {
            return null;
        }
        try {
            Type type = new TypeToken<RewardInfo>() {
            }.getType();
            Gson gson = new GsonBuilder().create();
            info = gson.fromJson(result.Content, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cacheutils.setDiskCache(cache_tag, result.Content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    protected void onPostExecute(RewardInfo result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_INTRO_REWARD_INFO, result).sendToTarget();
    }

}
