/*
 * Loads a book's chapter list and chapter texts from three sources: a disk cache, the app's
 * bundled assets, and the menu-list and chapter-content web calls. getList picks the source from
 * the network flag and the cache age. It stores each fetched list as JSON under "bookmenu_" plus
 * the book id, and upd_menu_buyflag later rewrites that entry to mark a chapter bought. Chapter
 * texts are files named by chapter id with a ".t" suffix in the book's folder under the app
 * storage root; getNetMenuCon and Copy write them there, and getCacheList lists them back. Errors
 * are printed and turned into null, false or empty results rather than thrown.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.DesContent;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookMenuUtil {

	//离线读取目录
	public List<BookMenu> getSDList(Context mContext, int bookid){
		// Offline read with no refresh: the cached JSON is used whatever its age, and the bundled
		// assets are the fallback.
		return getList(mContext,bookid,false,"",false);
	}

	/**
	 * 方法注解：获取目录列表信息
	 * 所需参数：mContext   bookid  isRefresh  ggid  isnetworkconnected
	 * 返回值：List<BookMenu>
	 */
	public List<BookMenu> getList(Context mContext, int bookid, boolean isRefresh,String ggid,boolean isnetworkconnected){
		// Version code, device id and platform id are read up front for the signed request below,
		// even when the answer ends up coming from the cache.
		AppContext appContext=AppContext.getInstance();
		int versionCode = appContext.getPackageInfo().versionCode;
		String mid=appContext.GetAndroidId(0);
		int pid = appContext.GetPlatformId();
		List<BookMenu> listResult=new ArrayList<BookMenu>();
		
		//定义gson对象
		Gson gson= new GsonBuilder().create();
		
		//从缓存中读取数据
		String cachekey="bookmenu_"+bookid;
		// strcontent stays null whenever the cache is skipped, which sends control on to the asset
		// or network branch.
		String strcontent=null;
		CacheUtils cacheutils=CacheUtils.getInstance();
		try {
			// Offline, the cache is read whatever its age. Online, it is skipped when a refresh is
			// asked for or when isCacheDataFailure reports the entry stale for the limit 120;
			// otherwise it is used.
			if(!isnetworkconnected){
				strcontent=cacheutils.getDiskCache(cachekey);
			} else {				
				// The empty branch leaves strcontent null, which forces the network fetch below.
				if(isRefresh||cacheutils.isCacheDataFailure(cachekey,120)){
					
				} else {
					strcontent=cacheutils.getDiskCache(cachekey);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A cached string that parses to a non-null list is returned at once; if Gson yields null,
		// the method falls through to the asset or network source.
		if(!StringUtils.isEmpty(strcontent)){
			//反序列化书籍信息
			listResult=gson.fromJson(strcontent, new TypeToken<List<BookMenu>>(){}.getType());
			if(listResult!=null)
			{
				return listResult;			
			}
		}
		
		if(!isnetworkconnected){
			// Offline with no usable cache, the list comes from the bundled menu.t asset, which
			// GetAssetsList only reads in the single_book version type.
			listResult=GetAssetsList(mContext, bookid);
		} else {
			//请求参数
			String pass=bookid + mid + Integer.toString(pid)+ ApiUrl.md5key;
			EncryptUtils encryptUtils=new EncryptUtils();
			String md5pass=encryptUtils.getMD5Str(pass);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(ApiUrl.bookid, bookid);
			params.put(ApiUrl.pagenow, 1);
			params.put(ApiUrl.pagesize, 0);
			params.put(ApiUrl.pass, md5pass);
			params.put(ApiUrl.pid, pid);
			params.put(ApiUrl.mid, mid);
			params.put(ApiUrl.VersionCode, versionCode);
			Result result=null;
			try {
				// The ggid that is sent comes from the disk cache entry "ggid", not from the ggid
				// argument, and is URL-encoded as UTF-8.
				String strggid=CacheUtils.getInstance().getDiskCache("ggid");
				//需要进行URL encode加密
				params.put(ApiUrl.ggid, URLEncoder.encode(strggid,"UTF-8"));
				
				//请求网络
				result=ApiClient.http_get(ApiUrl.url_getmenulist,params,false, false);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// When no response came back, the method returns null.
			if(result==null) return listResult=null;
			
			// Only a successful, non-empty reply is parsed and written to the cache, which
			// refreshes the entry the freshness check reads. If parsing throws, the empty list
			// from the start is returned; if only the caching throws, the parsed list is still
			// returned.
			if(result.Success&&result.Content!=null&&!result.Content.equals("")) {
				//反序列化书籍信息
				try {
					Type type=new TypeToken<List<BookMenu>>(){}.getType();
					listResult=gson.fromJson(result.Content, type);
					
					//将数据缓存
					cacheutils.setDiskCache(cachekey,result.Content);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				listResult=null;
			}
		}
		return listResult;
	}

	/**
	 * Loads the list through getList in offline mode, so only the cache or the bundled assets are
	 * seen, never the network. The matching chapter is flagged as ordered and the list is saved
	 * back under the same key; when no entry matches, nothing is written.
	 */
	public void upd_menu_buyflag(Context mContext, int bookid,int menuid){
		List<BookMenu> listMenu = getList(mContext,bookid,false, "", false);
		if(listMenu != null && listMenu.size() > 0) {
			boolean bflag = false;
			for(int i=0; i<listMenu.size(); i++) {
				// Every entry with a matching MenuId is flagged, not only the first.
				if(listMenu.get(i).MenuId == menuid) {
					listMenu.get(i).HasOrder = true;
					bflag = true;
				}
			}
			
			if(bflag) {
				String cachekey="bookmenu_"+bookid;
				try {
					Type type=new TypeToken<List<BookMenu>>(){}.getType();
					Gson gson= new GsonBuilder().create();
					String strValue = gson.toJson(listMenu, type);
					CacheUtils cacheutils=CacheUtils.getInstance();
					cacheutils.setDiskCache(cachekey, strValue);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 将assets文件夹下的图书内容的复制到手机存储空间
	 * @param bookid
	 * @param menuid
	 */
	public Boolean Copy(Context context, int bookid, int menuid) {
		// The result is true when the chapter file already exists in storage, or once the asset
		// <bookid>/<menuid>.t has been copied there. The asset is first read in full through
		// GetAssets only to check that it is not empty.
		boolean blresult = false;
		String strMenuPath = AppConfig.SDPATH+"bookcon/"+bookid+"/"+menuid+".t";
		//首先判断，用户手机中存储是否存在
		File file = new File(strMenuPath);
		if (file.exists()) {
			blresult = true;
		}else {
			//先从assets文件夹中获取对应书籍信息
			String strassets = "";
			if (context.getString(R.string.version_type).equals("single_book" )) {
				strassets = GetAssets( context, bookid, menuid);
			}
			// Outside the single_book version type, or for an empty asset, the method stops here
			// before any folder or file is created.
			if(strassets == null || strassets.equals("") ) return false;
			
			blresult = false;
			//把书籍存放在SD卡中
			File filemenu=new File(AppConfig.SDPATH + "bookcon/"+bookid);
			if(!filemenu.exists())
			{
				// The book folder must exist before the FileOutputStream below can open a file
				// inside it.
				filemenu.mkdirs();
			}
			File filemenu2=new File(strMenuPath);
			if(!filemenu2.exists())
			{
				try {
					filemenu2.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
			
			InputStream myInput = null;
			OutputStream myOutput = null;
			try {
				// The asset is opened a second time and copied in 1024-byte chunks. blresult turns
				// true only after the whole stream is written without an IOException.
				myInput = context.getAssets().open(bookid+"/"+menuid+".t");
				myOutput = new FileOutputStream(strMenuPath);
				if(myOutput==null) return false;
				byte[] buffer = new byte[1024];
				int len;
				while ((len = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, len);
				}
				blresult = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases both streams even after a failed copy; the output is
				// flushed before it is closed.
				if (myOutput != null) {
					try {
						myOutput.flush();
						myOutput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (myInput != null) {
					try {
						myInput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}	
			}
		}
		return blresult;
	}
	
	/**
	 * 从assets文件夹下读取txt文件
	 * @param bookid
	 * @param menuid
	 */
	public String GetAssets(Context context,int bookid, int menuid) {
        // Returns the chapter text, or an empty string when the version type is not single_book or
        // the asset cannot be opened.
        InputStream is = null;
        String strMenuCon = "";
        try {
        	if ("single_book".equals(context.getString(R.string.version_type))) {
        		is = context.getAssets().open(bookid+"/"+menuid+".t");
        		if (is!=null) {
        			strMenuCon = FileUtils.ReadTxtFile(is);
				}else {
					strMenuCon ="";
				}
        	}
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strMenuCon;
    }
	
	/**
	 * 判断SD卡里面是否有目录
	 * @param refresh
	 * @param imei
	 */
	public boolean getSDExistMenuCon(boolean refresh,int bookid,int menuid,String imei){
		// Passes network off with empty mid and ggid, so no request is ever made. The result is
		// true only when refresh is false and the chapter file already exists.
		Result result=getNetMenuCon(refresh,imei,0,bookid,menuid,false,"",0,"","2","0");
		if(result==null) 
			return false;
		else
			return result.Success;
	}

	/**
	 * 方法注解：从网络/本地sd卡/缓存中获取目录内容
	 * 所需参数：refresh imei versionCode bookid menuid isnetworkconnected mid pid ggid isautobuy isusedoudou
	 * 返回值：Result  
	*/
	public  Result getNetMenuCon(boolean refresh,String imei,int versionCode,int bookid,int menuid,boolean isnetworkconnected,String mid,int pid,String ggid,String isautobuy,String isusedoudou){
		// result stays null until one of the local checks decides the outcome; only a null result
		// goes on to the network request.
		Result result=null;
		String strMenuPath = AppConfig.SDPATH+"bookcon/"+bookid+"/";//目录路径
		
		// Without a refresh, an existing chapter file counts as success and Content is left unset;
		// the text stays in the file.
		if(!refresh)
		{
			//判断SD卡里面是否存在当前目录内容
			if(FileUtils.checkFileExists(strMenuPath+menuid+".t"))
			{
				result=new Result();
				result.Success=true;
			} else {//离线下载状态-没有对应目录-报错
				if(!isnetworkconnected) {
					result=new Result();
					result.Success=false;
					result.ErrorMsg="nonet";
				}
			}
		}
		
		// Reached when refresh is true, or when the file is missing while online. Offline with
		// refresh also lands here and gets ErrorMsg "nonet".
		if(result==null)
		{
			//网络请求接口---无网的情况下不做网络请求
			if(!isnetworkconnected) {
				result=new Result();
				result.Success=false;
				result.ErrorMsg="nonet";
			} else {
				//in_pass=book_id+mu_id+mid+pid+md5key
				String pass=bookid +Integer.toString(menuid)+ mid + Integer.toString(pid)+ ApiUrl.md5key;
				EncryptUtils encryptUtils=new EncryptUtils();
				String md5pass=encryptUtils.getMD5Str(pass);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(ApiUrl.bookid, bookid);
				params.put(ApiUrl.menuid, menuid);
				params.put(ApiUrl.mid, mid);
				params.put(ApiUrl.pid, pid);
				params.put(ApiUrl.pass, md5pass);
				params.put("isautobuy", isautobuy);
				params.put("isusedoudou", isusedoudou);
				//设备编号
				params.put(ApiUrl.imei, imei);
				
				try {
					// Unlike getList, this call sends the cached ggid without URL encoding.
					String strggid=CacheUtils.getInstance().getDiskCache("ggid");
					params.put(ApiUrl.ggid, strggid);
					
					//请求网络数据
					result=ApiClient.http_get(ApiUrl.url_getmenucon, params, false, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result==null) {
					// A missing response returns null, which callers must tell apart from a Result
					// whose Success is false.
					return result=null;
				}else {
					// An ErrorMsg of "pass" marks content that must be decoded with
					// DesContent.decrypt and ApiUrl.conkey; if decoding fails, the method returns
					// null.
					if (result.ErrorMsg.equals("pass")) {
						try {
							result.Content=DesContent.decrypt(result.Content,ApiUrl.conkey);
						} catch (Exception e) {
							e.printStackTrace();
							return  result=null;
						}	
					}
					//存储TXT文件
					if(result!=null&&result.Success&&(StringUtils.isEmpty(result.ErrorMsg)||result.ErrorMsg.equals("pass")))
					{
						// Saving the text as <menuid>.t lets the next non-refresh call find the
						// chapter on disk without a request.
						FileUtils.WriterTxtFile(strMenuPath, menuid+".t", result.Content, false);
					}
				}
			}
		}
		return result;
	}

	/**
	 * 方法注解：从assets文件夹下读取txt文件  获取目录列表信息
	 * 返回值：List<BookMenu> 
	*/
	private List<BookMenu>  GetAssetsList(Context context,int bookid) {
		// Reads assets/<bookid>/menu.t as a JSON list of BookMenu, and only in the single_book
		// version type. Any other type, a missing asset or bad JSON gives null.
		List<BookMenu> menuInfoList = null;
        InputStream is = null;
        String strMenuCon = "";
        try {
        	if ("single_book".equals(context.getString(R.string.version_type))) {
        		is = context.getAssets().open(bookid+ "/menu.t");
        		if (is!=null) {
					strMenuCon = FileUtils.ReadTxtFile(is);
					Type type = new TypeToken<List<BookMenu>>(){}.getType();
					Gson gson = new Gson();
					menuInfoList = gson.fromJson(strMenuCon, type);
				}else {
					return menuInfoList = null;
				}
        	}
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
        	e.printStackTrace();
		}
        return menuInfoList;
    }
	
	public static List<BookMenu> getAssetsMenuList(Context context,int bookid) {
		// Same reading as GetAssetsList, but static and without the version-type check.
		List<BookMenu> menuInfoList = null;
        InputStream is = null;
        String strMenuCon = "";
        try {
        	is = context.getAssets().open(bookid+"/menu.t");
    		if (is!=null) {
				strMenuCon = FileUtils.ReadTxtFile(is);
				Type type = new TypeToken<List<BookMenu>>(){}.getType();
				Gson gson = new Gson();
				menuInfoList = gson.fromJson(strMenuCon, type);
			}else {
				return menuInfoList = null;
			}
        	
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
        	e.printStackTrace();
		}
        return menuInfoList;
    }
	
	
	public static List<BookMenu> getAssetsMenuList(Context context,String collection_id,int bookid) {
		// Reads the menu from a collection folder instead, at
		// assets/<collection_id>/<bookid>/menu.t.
		List<BookMenu> menuInfoList = null;
        InputStream is = null;
        String strMenuCon = "";
        try {
        	is = context.getAssets().open(collection_id+"/"+bookid+"/menu.t");
    		if (is!=null) {
				strMenuCon = FileUtils.ReadTxtFile(is);
				Type type = new TypeToken<List<BookMenu>>(){}.getType();
				Gson gson = new Gson();
				menuInfoList = gson.fromJson(strMenuCon, type);
			}else {
				return menuInfoList = null;
			}
        	
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
        	e.printStackTrace();
		}
        return menuInfoList;
    }

    public static List<String> getCacheList(int bookid) {
	    // Lists the chapter ids already stored for a book by cutting the last two characters from
	    // each file name; for example, "27.t" gives "27". A missing folder gives an empty list.
	    List<String> list = new ArrayList<String>();
	    String filePath = AppConfig.SDPATH+"bookcon/"+bookid+"/";//目录路径
	    File file = new File(filePath);
	    if(file.exists() && file.isDirectory()){
		    File[] files = file.listFiles();
		    for (File file1 : files){
			    list.add(file1.getName().substring(0,file1.getName().length() - 2));
		    }
	    }

	    return list;
    }
}
