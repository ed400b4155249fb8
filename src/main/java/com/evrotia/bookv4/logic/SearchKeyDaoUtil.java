/*
 * Keeps search keywords in the local SQLite table t_search_key. Saving replaces rows and then
 * prunes those seven or more days older than the first saved key. A query returns up to 20
 * substring matches ordered by rankId, and isExpired reports whether the stored set is stale or
 * empty. Each method opens its own DbOpenHelper and closes its database, with keyDate compared in
 * seconds.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrotia.bookv4.been.SearchKey;
import com.evrotia.bookv4.cache.DaoUtils;
import com.evrotia.bookv4.cache.DbOpenHelper;

import java.util.Date;
import java.util.List;

/**
 * 作用：本地保存搜索关键词工具
 *
 */
public class SearchKeyDaoUtil {

    private Context context;

    public SearchKeyDaoUtil(Context context){
        this.context = context;
    }
    /**
     * 作用：保存本地热搜词
     * @param keyList
     * @return
     */
    public boolean saveKeys(List<SearchKey> keyList){
        DbOpenHelper dbOpenHelper = new DbOpenHelper(context);
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try{
            db.beginTransaction();
            if(null != keyList && !keyList.isEmpty()){
                for(SearchKey tmp : keyList){
                    // replace is SQLite's INSERT OR REPLACE, so a row that conflicts on a unique
                    // constraint is overwritten rather than failing.
                    db.replace("t_search_key", null, DaoUtils.object2ContentValues(tmp));
                }
                db.setTransactionSuccessful();
                // Ending and closing here, before pruning, commits the batch and lets
                // deleteOutDateList open its own connection. The finally block then finds this one
                // closed and does not end it a second time.
                db.endTransaction();
                db.close();

                // The cut-off comes from the first key alone; the dates of later keys are not
                // consulted.
                deleteOutDateList(keyList.get(0).keyDate); //保存的时候判断，如果该日期过期，清楚缓存
            }
            // A null or empty list writes nothing and still returns true; the finally block ends
            // the unmarked transaction.
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }finally{
            if(null != db && db.isOpen()){
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 作用：查询关键词
     * @param key
     * @return
     */
    public List<SearchKey> query20SearchKetList(String key){
        DbOpenHelper dbOpenHelper = new DbOpenHelper(context);
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        List<SearchKey> keyList = null;
        try{
            db.beginTransaction();
            StringBuffer sql = new StringBuffer();
            sql.append("select * from ").append("t_search_key")
                .append(" where keyStr like ?").append(" order by rankId limit 20");
            // The key is bound as a LIKE pattern wrapped in %, so "abc" matches "xabcy". A % or _
            // inside the key acts as a wildcard, and a null key searches for "null".
            Cursor cursor = db.rawQuery(sql.toString(), new String[]{"%" + key + "%"});
            keyList = DaoUtils.cursor2ObjectList(cursor, SearchKey.class);
            cursor.close();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(db != null){
                db.endTransaction();
                db.close();
            }
        }
        // Returns null if the query throws. The transaction is never marked successful, but
        // nothing here writes.
        return keyList;
    }

    /**
     * 作用：删除过期的keyDate
     * @param keyDate
     * @return
     */
    public boolean deleteOutDateList(long keyDate){
        // For keyDate 1,000,000 the cut-off is 395,200 (1,000,000 minus 604,800 seconds), and rows
        // at or below it are deleted.
        long limitTime = keyDate - 60L * 60L * 24L *7L;//七天前的时间戳,秒钟的
        DbOpenHelper dbOpenHelper = new DbOpenHelper(context);
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        try{
            db.beginTransaction();
            db.delete("t_search_key", "keyDate<=?", new String[]{String.valueOf(limitTime)});
            db.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }finally{
            if(db != null){
                db.endTransaction();
                db.close();
            }
        }
        return true;
    }

    /**
     * 作用：判断是否过期，表为空或存在七天前的关键词即算过期
     * @return
     */
    public boolean isExpired(){
        long nowTime = new Date().getTime(); //获取当前的时间戳
        DbOpenHelper dbOpenHelper = new DbOpenHelper(context);
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        try{
            db.beginTransaction();
            StringBuffer sql = new StringBuffer();
            // The clock is in milliseconds, so it is divided by 1000: 1,000,000,000 ms gives a
            // cut-off of 1,000,000 − 604,800 = 395,200 s.
            String limitTime = (nowTime / 1000L - 60L * 60L * 24L *7L) + "";//七天前的时间戳,秒钟的
            sql.append("select * from ").append("t_search_key")
                    .append(" where keyDate<=" + limitTime).append(" limit 1");
            Cursor cursor = db.rawQuery(sql.toString(), null);
            List<SearchKey> expiredKeys = DaoUtils.cursor2ObjectList(cursor, SearchKey.class);
            cursor.close();
            boolean hasRows = false;
            Cursor cursor2 = db.query("t_search_key", null, null, null, null, null, null);
            if(cursor2.getCount() > 0){
                hasRows = true;
            }
            cursor2.close();
            db.setTransactionSuccessful();
            // An empty table counts as expired; otherwise, any row at or before the cut-off makes
            // the set expired.
            if(!hasRows){
                return true;
            }
            return !(expiredKeys == null || expiredKeys.isEmpty());
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != db){
                db.endTransaction();
                db.close();
            }
        }
        // Reached only after an exception, which is also reported as expired.
        return true;
    }
}
