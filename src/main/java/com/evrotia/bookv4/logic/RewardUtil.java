/*
 * Sends one reward of guli to a book's author in the background and reports the outcome to the
 * Handler as exactly one message. The request is signed with an MD5 of its fields plus
 * ApiUrl.md5key, and it is sent only when the device is online. Success is posted as USER_REWARD
 * with true from onPostExecute. A "no_money" reply posts USER_REWARD_NO_MONEY, and any other
 * failure posts USER_REWARD with false, both from doInBackground.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.ReaderApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 作用：给作者打赏 参数： bookid:书籍id； mid：手机唯一标示码； pid：平台id； guli：打赏额度； ggid：读书网域网通用id
 * 
 * 
 */

public class RewardUtil extends CommonAsyncTask<Void, Void, Boolean> {


    public static final int USER_REWARD = 1003;
    public static final int USER_REWARD_NO_MONEY = 1004;
    private Handler handler;
    private int bookid;
    private int guli;
    private String ggid;
    private String mid;
    private int pid;
    private AppContext appContext;
	private int versionCode;

    /**
     * The version code, mid and platform id are read here, on the calling thread, and reused by
     * doInBackground.
     */
    public RewardUtil(Context context, Handler handler, int bookid, int guli, String ggid) {
        this.handler = handler;
        appContext = AppContext.getInstance();
        versionCode = appContext.getPackageInfo().versionCode;
        mid = appContext.GetAndroidId(0);
        pid = appContext.GetPlatformId();
        this.bookid = bookid;
        this.guli = guli;
        this.ggid = ggid;
    }

    /**
     * Uses only its arguments, not the fields. Returns null when offline or when ApiClient throws
     * AppException; otherwise it returns the server Result.
     */
    public Result insReward(int versionCode, int bookid, String mid, int pid, String ggid, int guli) {
        Result result = null;
        // The signed string joins the values with no separator: bookid 12, mid "abc", pid 3 and
        // guli 100 give "12abc3100", followed by the key.
        String md5pass = new EncryptUtils().getMD5Str(bookid + mid + Integer.toString(pid) + guli
                + ApiUrl.md5key);
        if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(ApiUrl.bookid, bookid);
            params.put(ApiUrl.mid, mid);
            params.put(ApiUrl.pid, pid);
            params.put("guli", guli);
            params.put(ApiUrl.pass, md5pass);
            params.put(ApiUrl.ggid, ggid);
            params.put(ApiUrl.VersionCode, versionCode);
            try {
                result = ApiClient.http_get(ApiUrl.url_reward, params, false, false);
            } catch (AppException e) {
                e.printStackTrace();
            }
        }
        return result;

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean issuccess = false;
        Result result = insReward(versionCode, bookid, mid, pid, ggid, guli);
        if (result != null && result.Success) {
            issuccess = true;
            return issuccess;
        }
        // Failure, or no reply at all, is posted from the background thread, while success is
        // posted only in onPostExecute.
        if (result == null || !result.Success) {
            // Only a non-null reply whose Content is exactly "no_money" counts as insufficient
            // balance, and that message carries no obj.
            if (result != null && result.Content != null && result.Content.equals("no_money")) {
                handler.obtainMessage(USER_REWARD_NO_MONEY).sendToTarget();
            } else {
                handler.obtainMessage(USER_REWARD, issuccess).sendToTarget();
            }
        }

        return issuccess;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // False is skipped here because doInBackground already posted the failure message.
        if (result) {
            handler.obtainMessage(USER_REWARD, result).sendToTarget();
        }
    }
}
