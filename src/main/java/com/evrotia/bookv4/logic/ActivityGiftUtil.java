/*
 * Keeps a per-user file cache of gifts already claimed, stored as a Gson-serialized list of
 * ActivityGift. Each ggid gets its own file under AppConfig.SDPATH/user/, named ggid +
 * "_activity_had_gift_list.dat". Saving reads the current list through the getter, updates it and
 * rewrites the file.
 */
package com.evrotia.bookv4.logic;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.been.ActivityGift;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityGiftUtil {
	private static String filepath = AppConfig.SDPATH + "/user/";
	private static String filename = "_activity_had_gift_list.dat";
	private static Gson gson = new GsonBuilder().create();
	/**
	 * 获取已经领取的活动列表
	 * @param ggid 
	 * @return
	 */
	public static List<ActivityGift> getHaveOntainActivityList(String ggid){
		 List<ActivityGift> activityGiftList = null;
		 String content =FileUtils.ReadTxtFile(filepath+ggid+filename);
		try { 
			if(content != null &&!TextUtils.isEmpty(content)){
				activityGiftList =gson.fromJson(content, new TypeToken<List<ActivityGift>>() {}.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 // A missing file, blank content, unparsable JSON and an empty list all come back as null,
		 // never as an empty list.
		 if(activityGiftList == null || activityGiftList.isEmpty())activityGiftList = null;
		return activityGiftList;
	}
	/**
	 * 缓存领取成功的活动
	 * @param activityGift
	 * @param ggid 
	 * @return
	 */
	public static boolean saveOntainActivityList(ActivityGift activityGift,String ggid){
		 List<ActivityGift> activityGiftList =getHaveOntainActivityList(ggid);
		 boolean bl = true;
		 if(activityGiftList == null || activityGiftList.isEmpty()){
			  activityGiftList = new ArrayList<ActivityGift>();
			  activityGiftList.add(activityGift);
		 }else{
			  // An entry with the same id is dropped before the new one is appended, so saving a
			  // gift again replaces it: stored ids [a, b] plus a new b gives [a, b] holding the
			  // new b.
			  for(int i=0;i<activityGiftList.size();i++){
				     if(activityGiftList.get(i).id.equals(activityGift.id))activityGiftList.remove(i);
			  }
			  activityGiftList.add(activityGift);
		 }
		 try {
			  String json =gson.toJson(activityGiftList, new TypeToken<List<ActivityGift>>() {}.getType());
			  FileUtils.WriterTxtFile(filepath, ggid+filename, json, false);
		     } catch (Exception e) {
			   bl =false;
			   e.printStackTrace();
		}
		 return bl;
	}
	 
}
