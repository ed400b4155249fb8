/*
 * Keeps the user's reading-interest labels in a local file per gender, label_boy.dat or
 * label_girl.dat under AppConfig.SDPATH plus "user/". It merges the server's label list with the
 * choices stored there and reports the labels through a handler. The constructor picks the file
 * from attr; doInBackground dispatches on the operation, and onPostExecute maps that operation to
 * a reply code. Each file holds a JSON list of UserLabelBig groups, each with an FtypeId, an
 * FtypeName and an Stype list of UserLabel entries whose selected field is 1 when chosen. The
 * static getLabel and the selected-id reader read both files, whichever one the instance was built
 * for.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.UserLabel;
import com.evrotia.bookv4.been.UserLabelBig;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserLabelUtil {

	/**
	 * GET_USER_LABEL, ADD_LABEL_SELECT and GET_LABEL_SELECT are operation codes; the _SUCCESS
	 * values are the message codes posted back.
	 */
	public static final int GET_USER_LABEL = 3;
	public static final int ADD_LABEL_SELECT = 5;
	public static final int GET_LABEL_SELECT = 6;
	public static final int GET_LABEL_SELECT_SUCCESS = 7;
	public static final int GET_USER_LABEL_SUCCESS = 1002;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
	/**
	 * Set once by the constructor; every instance method that touches a file reads or writes this
	 * one.
	 */
	public String filename ;
	public final static String filepath = AppConfig.SDPATH + "user/";
    private Handler handler;
    private int operation;

    /**
     * Leaves handler unset, so this constructor suits ADD_LABEL_SELECT, whose path posts no
     * message.
     */
    public UserLabelUtil(Context context,int operation,String attr) {
    	  this.operation = operation;
    	  // Any attr other than "1" selects the girl file.
    	  if(attr.equals("1")){
  			filename = "label_boy.dat";
  		}else{
  			filename = "label_girl.dat";
  		}
	}
    public UserLabelUtil(Context context,Handler handler,int operation,String attr) {
    	this.handler = handler;
        this.operation = operation;
        if(attr.equals("1")){
  			filename = "label_boy.dat";
  		}else{
  			filename = "label_girl.dat";
  		}
	}

	/**
	 * Parameters depend on the operation: GET_USER_LABEL takes the attr string, ADD_LABEL_SELECT
	 * takes an FtypeId and a UserLabel, and GET_LABEL_SELECT takes none.
	 */
	public void doInBackground(Object...params) {
		if(this.operation == GET_USER_LABEL){
			onPostExecute(getUserLabel((String)params[0]));
		}else if(this.operation == ADD_LABEL_SELECT){
			addLocalLabelSelect((String)params[0],(UserLabel)params[1]);
		}else if(this.operation == GET_LABEL_SELECT){
			onPostExecute(getLocalSelectLabel());
		}else{
			onPostExecute(null);
		}
	}
	
	/**
	 * ADD_LABEL_SELECT and unknown operations fall to the default branch and send nothing.
	 */
	public void onPostExecute(Object result) {
		switch (operation) {
		case GET_USER_LABEL:
			handler.obtainMessage(GET_USER_LABEL_SUCCESS, result).sendToTarget();
			break;
		case GET_LABEL_SELECT:
			handler.obtainMessage(GET_LABEL_SELECT_SUCCESS, result).sendToTarget();
			break;
		default:
			break;
		}
	}

	/**
     * 获取用户的标签
     * @return
     */
    private List<UserLabelBig> getUserLabel(String attr){
    	// The local copy is posted straight away. With GET_USER_LABEL the handler can therefore
    	// receive GET_USER_LABEL_SUCCESS twice: this one, then the result that onPostExecute
    	// sends.
    	List<UserLabelBig> list = getLocalListLabel();
		if(list != null && !list.isEmpty()){
			handler.obtainMessage(GET_USER_LABEL_SUCCESS, list).sendToTarget();
		}
		String key = filepath + filename;
    	// The server is asked only when the file is older than the 1440 limit checked by
    	// isCacheDataFailurePath; otherwise null is returned, and the second message carries null.
    	if (cacheutils.isCacheDataFailurePath(key, 1440)) {
    		Map<String, Object> params = ApiUtil.addRequiredParam();
    		params.put("attr", attr);
    		Result result = ApiUtil.getResult(ApiUrl.url_get_user_label_list, params,false,null);
    		if (result == null) {
    			return null;
    		}else {
    			try {
    				Type type = new TypeToken<List<UserLabelBig>>(){}.getType();
    				list = gson.fromJson(result.Content, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(list != null && !list.isEmpty()){
					// The raw reply is passed on so that saveLocalLabel can keep earlier
					// selections before writing it.
					return saveLocalLabel(result.Content);
				}
    		}
    	}
		return null;
    }
    
    /**
	 * 保存用户的标签
	 * @param content
	 */
	public List<UserLabelBig> saveLocalLabel(String content){
		List<UserLabelBig> labels;
		try {
			// The old file is read before it is overwritten because its selected flags are copied
			// onto the new list. For example, if the saved group "A" has subtype "x" with selected
			// 1, then "x" is selected in the new list even if it moved to another position.
			// Subtypes new to the server list keep the server's flag.
			String strValue = FileUtils.ReadTxtFile(filepath + filename);
			Type type = new TypeToken<List<UserLabelBig>>(){}.getType();
			Gson gson = new Gson();
			labels = gson.fromJson(content, type);
			
			if (!StringUtils.isEmpty(strValue)) {
				List<UserLabelBig> savedLabels = gson.fromJson(strValue, type);
				if (savedLabels != null) {
					// Earlier choices survive a refresh. A flag is copied when the FtypeId matches
					// and the StypeId matches, wherever the subtype now stands.
					for (int i = 0; i < savedLabels.size(); i++) {
						for (int j = 0; j < labels.size(); j++) {
							if (labels.get(j).FtypeId.equals(savedLabels
									.get(i).FtypeId)) {
								for (int k = 0; k < savedLabels.get(i).Stype.size(); k++) {
									for (int m = 0; m < labels.get(j).Stype.size(); m++) {
										if (labels.get(j).Stype.get(m).StypeId
												.equals(savedLabels.get(i).Stype
														.get(k).StypeId)) {
											labels.get(j).Stype.get(m).selected = savedLabels
													.get(i).Stype.get(k).selected;
										}
									}
								}
							}
						}
					}
				}
				// When an older file existed, the merged list is written rather than the raw
				// reply; with no older file, the reply text is stored as it is.
				String savString = gson.toJson(labels);
				FileUtils.WriterTxtFile(filepath, filename,
						savString, false);
			} else {
				FileUtils.WriterTxtFile(filepath, filename, content, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any read, parse or write error gives null, which getUserLabel passes on as its
			// result.
			return null;
		}
		return labels;
	}
	/**
	 * 快速添加本地的标签选择
	 * @param FtypeId
	 * @param label
	 */
	public boolean addLocalLabelSelect(String FtypeId,UserLabel label){
		try {
			// Reads, edits and rewrites the whole file. Within each group whose FtypeId matches,
			// only the first subtype with a matching StypeId is changed.
			String strValue = FileUtils.ReadTxtFile(filepath + filename);
			Type type = new TypeToken<List<UserLabelBig>>(){}.getType();
			Gson gson = new Gson();
				
			List<UserLabelBig> labels = gson.fromJson(strValue, type);
			if(labels != null){
				for(int i = 0;i < labels.size();i++){
					if(FtypeId.equals(labels.get(i).FtypeId)){
						for(int j = 0;j < labels.get(i).Stype.size();j++){
							if(label.StypeId.equals(labels.get(i).Stype.get(j).StypeId)){
								labels.get(i).Stype.get(j).selected = label.selected;
								break;
							}
						}
					}
				}
			}
			String content = gson.toJson(labels);
			if (!content.equals("")) {
				FileUtils.WriterTxtFile(filepath, filename, content, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// False is returned whether or not the file was written.
		return false;
	}
	/**
     * 获得标签
     * @return
     */
    private List<UserLabelBig> getLocalListLabel(){
    	try {
    		List<UserLabelBig> labels = new ArrayList<UserLabelBig>();
    		String strValue = FileUtils.ReadTxtFile(filepath + filename);
    		// An empty file or the text "[]" counts as no labels, and so does an empty parsed
    		// list; in each case the result is null rather than an empty list.
    		if (!StringUtils.isEmpty(strValue) && !strValue.equals("[]")) {
    			Type type = new TypeToken<List<UserLabelBig>>() {}.getType();
    			Gson gson = new Gson();
    			labels = gson.fromJson(strValue, type);
			}
    		if (labels != null && !labels.isEmpty()) {
    			return labels;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }
	/**
	 * 返回中文的标签，以逗号隔开
	 * @return
	 */
	public static String getLabel(){
		// A group's FtypeName is added once if any of its subtypes has selected 1, reading the boy
		// file first and then the girl file. For example, boy groups "Fantasy" with one selected
		// subtype and "History" with none give "Fantasy,". The result keeps its trailing comma and
		// is "" when nothing is selected or reading fails.
		String result = "";
		List<UserLabelBig> boyLabels = null;
		List<UserLabelBig> girlLabels = null;
		try {
			String strValue = FileUtils.ReadTxtFile(filepath + "label_boy.dat");
			String strValue1 = FileUtils.ReadTxtFile(filepath + "label_girl.dat");
			if (!StringUtils.isEmpty(strValue) && !strValue.equals("[]")) {
				Type type = new TypeToken<List<UserLabelBig>>(){}.getType();
				Gson gson = new Gson();
					
				boyLabels = gson.fromJson(strValue, type);
			}
			if (!StringUtils.isEmpty(strValue1) && !strValue1.equals("[]")) {
				Type type = new TypeToken<List<UserLabelBig>>(){}.getType();
				Gson gson = new Gson();
					
				girlLabels = gson.fromJson(strValue1, type);
			}
			//从男生的开始
			if (boyLabels != null && !boyLabels.isEmpty()) {
				for(UserLabelBig labelBig:boyLabels){
					for(UserLabel label:labelBig.Stype){
						if(label.selected == 1){
							result = result +labelBig.FtypeName + ",";
							break;
						}
					}
				}
			}
			if (girlLabels != null && !girlLabels.isEmpty()) {
				for(UserLabelBig labelBig:girlLabels){
					for(UserLabel label:labelBig.Stype){
						if(label.selected == 1){
							result = result +labelBig.FtypeName + ",";
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
     * 获得标签
     * @return
     */
    private String getLocalSelectLabel(){
    	// Unlike getLabel, every selected subtype adds its own StypeId, boy file first and then
    	// girl; for example, two chosen subtypes give "12,15,".
    	String style_id = "";
	     List<UserLabelBig> boyLabels = null;
	     List<UserLabelBig> girlLabels = null;
    	try {
		      String strValue = FileUtils.ReadTxtFile(filepath + "label_boy.dat");
		      String strValue1 = FileUtils.ReadTxtFile(filepath + "label_girl.dat");
		      if (!StringUtils.isEmpty(strValue) && !strValue.equals("[]")) {
		       Type type = new TypeToken<List<UserLabelBig>>(){}.getType();
		       Gson gson = new Gson();
		       
		       boyLabels = gson.fromJson(strValue, type);
		      }
		      if (!StringUtils.isEmpty(strValue1) && !strValue1.equals("[]")) {
		       Type type = new TypeToken<List<UserLabelBig>>(){}.getType();
		       Gson gson = new Gson();
		       
		       girlLabels = gson.fromJson(strValue1, type);
		      }
		      
		      if (boyLabels != null && !boyLabels.isEmpty()) {
		       for(UserLabelBig labelBig:boyLabels){
		        for(UserLabel label:labelBig.Stype){
		         if(label.selected == 1){
		          style_id = style_id + label.StypeId + ",";
		         }
		        }
		       }
		      }
		      if (girlLabels != null && !girlLabels.isEmpty()) {
		       for(UserLabelBig labelBig:girlLabels){
		        for(UserLabel label:labelBig.Stype){
		         if(label.selected == 1){
		          style_id = style_id + label.StypeId + ",";
		         }
		        }
		       }
		      }
		     } catch (Exception e) {
		      e.printStackTrace();
		     }
    	return style_id;
    }
}
