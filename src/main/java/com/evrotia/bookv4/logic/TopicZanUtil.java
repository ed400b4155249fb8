/*
 * Records which topics the user has liked in a JSON file at cachePath + filename. The file holds a
 * TopicZanHistory whose map goes from topic id to a liked flag. isHasZan only reads the file.
 * saveZanTopic reads it, adds the topic and writes the whole history back. Both methods read the
 * file again on every call and keep no copy in memory.
 */
package com.evrotia.bookv4.logic;

import com.google.gson.Gson;
import com.evrotia.bookv4.been.TopicZanHistory;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 针对Topic做点赞处理
 */
public class TopicZanUtil {

    public static final String filename = "user_zan_top.data";
    public static final String cachePath = AppConfig.SDPATH + "user/";

    private static Gson gson = new Gson();

    /**
     * 判断Topic是否被点赞
     *
     * @param topicId topic的ID号
     */
    public static boolean isHasZan(String topicId) {
        // Only an entry whose value is true counts; a missing id or a false value gives false.
        String strValue = FileUtils.ReadTxtFile(cachePath + filename);
        if (strValue != null && !strValue.equals("")) {
            TopicZanHistory history = gson.fromJson(strValue, TopicZanHistory.class);
            if (history != null && history.zanHistory != null
                    && !history.zanHistory.isEmpty() && history.zanHistory.get(topicId) != null && history
                    .zanHistory.get(topicId)) {
                //说明有赞了
                return true;
            }
        }
        return false;
    }

    /**
     * 保存赞类型
     */
    public static boolean saveZanTopic(String topicId) {
        // True comes back only when an existing, non-empty history gains the topic. If "7" is
        // stored and "9" is saved, "9" is added and the result is true; saving "7" again gives
        // false with no write. A file whose map is empty or null is neither changed nor written.
        String strValue = FileUtils.ReadTxtFile(cachePath + filename);
        if (strValue != null && !strValue.equals("")) {
            TopicZanHistory history = gson.fromJson(strValue, TopicZanHistory.class);
            if (history != null && history.zanHistory != null && !history.zanHistory.isEmpty() && (history.zanHistory.get(
                    topicId) == null || !history.zanHistory.get(topicId))) {
                history.zanHistory.put(topicId, true);
                FileUtils.WriterTxtFile(cachePath, filename, gson.toJson(history), false);
                return true;
            }
        } else {
            // With no file content, a new history holding only this topic is written, yet the
            // method still returns false.
            TopicZanHistory history = new TopicZanHistory();
            Map<String, Boolean> historyMap = new HashMap<String, Boolean>();
            historyMap.put(topicId, true);
            history.zanHistory = historyMap;
            FileUtils.WriterTxtFile(cachePath, filename, gson.toJson(history), false);
        }
        return false;
    }

}
