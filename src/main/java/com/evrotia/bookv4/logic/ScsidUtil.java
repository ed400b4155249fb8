/*
 * Fetches a sid in the background and stores it in the given BookInfo's scsid, changing the
 * caller's own object. That same BookInfo is then posted as GET_SID from the background thread.
 * With no Result, it falls back to the JSON cached under "sid". A fresh reply has its "sid" copied
 * and its raw content cached for next time.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

import org.json.JSONObject;

public class ScsidUtil extends CommonAsyncTask<Void, Void, BookInfo>{
    
    private Handler handler;
    public static final int GET_SID = 41;
    
    CacheUtils cacheUtils = CacheUtils.getInstance();
    Gson gson = new GsonBuilder().create();
    
    private BookInfo info;

    public ScsidUtil(Handler handler, BookInfo info) {
        this.handler = handler;
        this.info = info;
    }

    @Override
    protected BookInfo doInBackground(Void... params) {
        String cache_tag = "sid";
        Map<String, Object> map = ApiUtil.addRequiredParam();
        try {
            map.put("ggid", cacheUtils.getDiskCache("ggid"));
            Result result = ApiUtil.getResult(ApiUrl.url_wap_sid, map, false, null, true);
            if(result == null){
                String cache = cacheUtils.getDiskCache(cache_tag);
                if(!TextUtils.isEmpty(cache)){
                    // Cached or fetched content must be a JSON object with a "sid" string;
                    // JSONObject.getString throws otherwise, which lands in the catch.
                    String scsid = new JSONObject(cache).getString("sid");
                    if(!TextUtils.isEmpty(scsid)){
                        info.scsid = scsid;
                    }
                }
            }else{
                String scsid = new JSONObject(result.Content).getString("sid");
                // Unlike the cache path, an empty sid from the server is still assigned. It is set
                // before the cache write, so a failed write keeps it.
                info.scsid = scsid;
                cacheUtils.setDiskCache(cache_tag, result.Content);
            }
            handler.obtainMessage(GET_SID, info).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            // A JSON or cache error still posts it, with scsid as it stood.
            handler.obtainMessage(GET_SID, info).sendToTarget();
        }
        return info;
    }
}
