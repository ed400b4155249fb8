/*
 * Registers a new account in the background from four strings and posts the server Result,
 * possibly null, as USER_REGIST. When the server reports success, the content is parsed as a
 * RegistResult and its ggid_code is saved in the disk cache under "ggid". That is the key the
 * other tasks read to send ggid with their requests.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.RegistResult;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

/**
 * 作用：注册
 *
 */
public class RegistUtil extends CommonAsyncTask<String, Void, Result> {
    private CacheUtils cacheutils = CacheUtils.getInstance();
    private Handler handler;
    public static final int USER_REGIST = 22;
    private final String PARSE_JSON = "parse_json";

    public RegistUtil(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    protected Result doInBackground(String... params) {
        // execute must get at least four strings in this order: login name, password, mobile code,
        // check code.
        return regist(params[0], params[1], params[2], params[3]);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        handler.obtainMessage(USER_REGIST, result).sendToTarget();
    }

    private Result regist(String username, String password, String mobileCode, String checkCode) {
        String cache_tag = "ggid";
        Map<String, Object> params = ApiUtil.addRequiredParam();
        params.put("login_name", username);
        params.put("login_pwd", password);
        params.put("mobileCode", mobileCode);
        params.put("isMobile", "1");
        params.put("checkCode", checkCode);
        Result result = ApiUtil.getResult2(ApiUrl.url_new_user_regist, params, false, cache_tag);
        if(result == null){
            return null;
        } else if (result.Success) {
            try {
                RegistResult ggidResult = new GsonBuilder().create().fromJson(result.Content, RegistResult.class);
                // An empty or missing ggid_code leaves the cached ggid untouched. A parse or cache
                // failure is only logged, and the successful Result is still returned.
                if(ggidResult != null && !TextUtils.isEmpty(ggidResult.ggid_code)){
                    cacheutils.setDiskCache(cache_tag, ggidResult.ggid_code);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(PARSE_JSON, "regist-->" + e.toString());
            }
        }
        return result;
    }
}
