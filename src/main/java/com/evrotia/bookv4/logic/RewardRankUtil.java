/*
 * Loads the reward-fans ranking for one book in two stages on the background thread. First, any
 * non-empty cached list under "intro_reward_rank_3.6" plus bookid is posted at once as
 * GET_REWARD_RANK. Then, only when isCacheDataFailure(cache_tag, 10) returns true, the server is
 * queried, the reply is parsed, and the cache is refreshed if the new list is non-empty. The
 * returned list is posted again from onPostExecute, so a receiver can get GET_REWARD_RANK twice:
 * cached first, then fresh.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.RewardRank;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 作用：用户详情页获取打赏排行榜
 * 
 */
public class RewardRankUtil extends CommonAsyncTask<Void, Void, List<RewardRank>> {

    /**
     * Equal to RewardInfoUtil.GET_INTRO_REWARD_INFO (1002), so a Handler receiving both must tell
     * them apart by the obj type.
     */
    public static final int GET_REWARD_RANK = 1002;
    private Handler handler;
    private int bookid;
    private CacheUtils cacheutils = CacheUtils.getInstance();

    public RewardRankUtil(Context context, Handler handler, int bookid) {
        this.bookid = bookid;
        this.handler = handler;
    }

    @Override
    protected List<RewardRank> doInBackground(Void... params) {
        System.out.println("请求榜单进来了");
        String cache_tag = "intro_reward_rank_3.6" + bookid;
        List<RewardRank> list = null;
        cacheutils.getDiskCache(cache_tag);
        try {
            String cacheStr = cacheutils.getDiskCache(cache_tag);
            if (cacheStr != null && !cacheStr.equals("")) {
                Type type = new TypeToken<List<RewardRank>>() {
                }.getType();
                Gson gson = new GsonBuilder().create();
                list = gson.fromJson(cacheStr, type);
                // This early post comes from the background thread, before any network call.
                if (list != null && !list.isEmpty())
                    handler.obtainMessage(GET_REWARD_RANK, list).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When this returns false, no request is made: the cached list, if any, has already been
        // posted, and the task is cancelled instead.
        if (cacheutils.isCacheDataFailure(cache_tag, 10)) {
            Map<String, Object> request = ApiUtil.addRequiredParam();
            request.put("book_id", bookid);
            request.put("ggid", cacheutils.getDiskCache("ggid"));
            Result result = null;
            try {
                // A failed request is only printed; result stays null and the task returns null,
                // even if a cached list was posted above.
                result = ApiClient.http_get(ApiUrl.url_get_reward_fans, request, true, false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (result == null) {
                return null;
            }
            if (StringUtils.isEmpty(result.Content)) {
                return null;
            }
            try {
                Type type = new TypeToken<List<RewardRank>>() {
                }.getType();
                Gson gson = new GsonBuilder().create();
                list = gson.fromJson(result.Content, type);
                // An empty or unparseable reply keeps the old cache entry rather than overwriting
                // it.
                if (list != null && !list.isEmpty()) {
                    cacheutils.setDiskCache(cache_tag, result.Content);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
        	
        	cancel(true);
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<RewardRank> result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_REWARD_RANK, result).sendToTarget();
    }

}
