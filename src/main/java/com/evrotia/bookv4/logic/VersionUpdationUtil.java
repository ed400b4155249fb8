/*
 * Migrates saved book collections once, guarded by the collection_first flag in the first
 * preferences file. It loads the collection cached for the ggid read from disk cache. If that
 * collection is non-empty, the collection cached for tourist is appended and the result is saved
 * under ggid. Otherwise the list read from the legacy tourist_book_collect_3_2.dat file, if that
 * file exists, is sorted and saved under ggid. The flag is then written false, so later calls
 * return at once.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VersionUpdationUtil{
	private boolean isCollectionFirst;
	private Context context;
	public VersionUpdationUtil(Context context) {
		this.context= context;
	}
	public void adaptCollection(){
		
		// Defaults to true, so an install that never stored the flag runs the migration.
		isCollectionFirst=context.getSharedPreferences("first", Context.MODE_PRIVATE).getBoolean("collection_first", true);
		
		//仅首次启动时执行：用户已有收藏时合并游客收藏；否则将3.2版本本地文件中的收藏转存并排序
		if(isCollectionFirst){
			String ggid=CacheUtils.getInstance().getDiskCache("ggid");
			BookCollectionAsynUtil userUtil= new BookCollectionAsynUtil(context, ggid);
			
			List<BookInfo> userCollection3_3=userUtil.getBookListCacheByOrder();
			if(userCollection3_3!=null&&!userCollection3_3.isEmpty()){//合并到3.3用户收藏夹
				List<BookInfo> touristCollection = null;//3.2版本里游客保存的收藏
				if(!isCollectionFirst){
					String path3_2Str=BookCollectionAsynUtil.filepath+"tourist_book_collect_3_2.dat";
					File file= new File(path3_2Str);
					if(file.exists()){
						touristCollection=new GetOldCollectionUtil(new String[]{path3_2Str}).getCollection();
					}
				}
				BookCollectionAsynUtil touristUtil= new BookCollectionAsynUtil(context, "tourist");
				List<BookInfo> touristCollection3_3=touristUtil.getBookListCacheByOrder();
				// When the tourist collection is empty nothing is saved and the user collection
				// stays as cached.
				if(touristCollection3_3!=null&&!touristCollection3_3.isEmpty()){
					if(touristCollection!=null&&!touristCollection.isEmpty()){
						for(int i=0;i<touristCollection3_3.size();i++){
							for (int j=0;j<touristCollection.size();j++) {
								if(touristCollection.get(j)==touristCollection3_3.get(i)){
									touristCollection.remove(i);
								}
							}
						}
					}
					
					if(touristCollection3_3!=null&&!touristCollection3_3.isEmpty()){
						userCollection3_3.addAll(touristCollection3_3);
					}
					if(touristCollection!=null&&!touristCollection.isEmpty()){
						userCollection3_3.addAll(touristCollection);
					}
					
					// Saved unsorted, with the user's entries first and the tourist entries after
					// them.
					BookCollectionAsynUtil synUtil	 = new BookCollectionAsynUtil(context, userCollection3_3, ggid);
					synUtil.save(userCollection3_3);
					
				}
			}else{
				List<BookInfo> touristCollection = null;//3.2版本里游客保存的收藏
				if(isCollectionFirst){
					String path3_2Str=BookCollectionAsynUtil.filepath+"tourist_book_collect_3_2.dat";
					File file= new File(path3_2Str);
					if(file.exists()){
						touristCollection=new GetOldCollectionUtil(new String[]{path3_2Str}).getCollection();
					}
				}
				if(touristCollection!=null&&!touristCollection.isEmpty()){
					// A fresh list is needed because userCollection3_3 is null or empty in this
					// branch.
					userCollection3_3 =new ArrayList<BookInfo>();
					userCollection3_3.addAll(touristCollection);
				}
				
				if(userCollection3_3!=null&&!userCollection3_3.isEmpty()){
					Collections.sort(userCollection3_3, new SortByOrderUtil());
					BookCollectionAsynUtil synUtil	 = new BookCollectionAsynUtil(context, userCollection3_3, ggid);
					synUtil.save(userCollection3_3);
					
				}
			}
			// commit() writes synchronously; the flag is cleared even when nothing was found to
			// migrate, so this work runs at most once.
			context.getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("collection_first", false).commit();
		}
	}
	
}
