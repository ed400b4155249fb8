/*
 * Loads the sign-in calendar for a month, from the disk cache when isCacheDataFailure allows and
 * otherwise from the server, then parses it into AttendanceInfo and posts it to the Handler as
 * USER_ATTENDANCE. The refresh flag given to the constructor forces the server request even when
 * the cache would pass. doInBackground records a start time that onPostExecute logs as elapsed
 * milliseconds.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.AttendanceCalendar;
import com.evrotia.bookv4.been.AttendanceInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到信息请求
 */
public class AttendanceInfoUtil extends CommonAsyncTask<String, Void, AttendanceInfo> {
    /**
     * params[0] is the month; it and the cached ggid are appended to the cache key, e.g.
     * "attend_info_" + month + "_" + ggid, so each user keeps their own calendar.
     */
    public static final int USER_ATTENDANCE = 1000;

    private Handler handler;
    private CacheUtils cacheutils = CacheUtils.getInstance();

    /**
     * Set once in the constructor; true skips the cache read and forces the fetched text to be
     * written back.
     */
    private boolean mustRefresh;
    private long testTime;

    public AttendanceInfoUtil(Context context, Handler handler, boolean refresh) {
        mustRefresh = refresh;
        this.handler = handler;
    }

    @Override
    protected AttendanceInfo doInBackground(String... params) {
        testTime = System.currentTimeMillis();
        String CACHE_KEY = "attend_info_";
        String nowMonth = "";
        AttendanceInfo info = null;
        JSONObject jobj = null;
        JSONArray jarray;
        // A missing or empty month skips everything, so null is posted.
        if (params != null && params.length > 0 && params[0].length() > 0) {
            nowMonth = params[0];
            CACHE_KEY += nowMonth + "_" + cacheutils.getDiskCache("ggid");
            String strCache = "";
            try {
                // The cache is read only when its age check with limit 10 passes and no refresh
                // was asked for. Otherwise strCache stays empty and the fetch below runs.
                if (!cacheutils.isCacheDataFailure(CACHE_KEY, 10) && (!mustRefresh))
                    strCache = cacheutils.getDiskCache(CACHE_KEY);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // With no network and no usable cache, nothing is fetched, strCache stays empty and
            // null is returned.
            if (StringUtils.isEmpty(strCache) && AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
                Map<String, Object> mrequest = ApiUtil.addRequiredParam();
                mrequest.put("ggid", cacheutils.getDiskCache("ggid"));
                com.evrotia.bookv4.been.Result result = null;
                try {
                    // The request carries only the required parameters and ggid; the month appears
                    // only in the cache key.
                    result = ApiClient.http_get(ApiUrl.url_user_attendance_info, mrequest, true, false);

                } catch (AppException e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    if (result.Success && (result.Content != null && !result.Content.equals(""))) {
                        strCache = result.Content;

                    } else {
                        // A failed or empty reply returns null at once, leaving the cache
                        // untouched.
                        return null;
                    }
                }else{
                    return null;
                }
            }
            if (strCache != null && !strCache.equals("")) {
            	Log.i("3g...attendance", "拿到缓存了");
                try {
                    jobj = new JSONObject(strCache);
                    info = new AttendanceInfo();
                    // Fields are read in order. A JSONException, such as a missing "calendar" key,
                    // stops parsing, but info already exists, so a partly filled object with null
                    // calendars can still be returned.
                    info.banner = jobj.get("banner").toString();
                    info.month = jobj.get("month").toString();
                    List<AttendanceCalendar> calendars = new ArrayList<AttendanceCalendar>();
                    jarray = new JSONArray(jobj.get("calendar").toString());
                    for (int i = 0; i < jarray.length(); i++) {
                        AttendanceCalendar cal = new AttendanceCalendar();
                        cal.date = jarray.getJSONObject(i).getString("date");
                        cal.weekday = jarray.getJSONObject(i).getString("weekday");
                        cal.is_sign = jarray.getJSONObject(i).get("is_sign").toString();
                        cal.is_gift = jarray.getJSONObject(i).get("is_gift").toString();
                        // Every parsed day is marked visible, and is_sign and is_gift keep the
                        // server's value as text.
                        cal.visiable = true;
                        calendars.add(cal);
                    }
                    info.attendanceCalendars = calendars;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only a fetched text is cached (the cache was stale or a refresh was asked for).
                if (mustRefresh || cacheutils.isCacheDataFailure(CACHE_KEY, 10)) {
                    try {
                        cacheutils.setDiskCache(CACHE_KEY, strCache);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return info;
    }

    @Override
    protected void onPostExecute(AttendanceInfo result) {
        super.onPostExecute(result);
        LogUtils.error("Attendance", "3g.....time:" + (System.currentTimeMillis() - testTime));
        handler.obtainMessage(USER_ATTENDANCE, result).sendToTarget();
    }
}
