/*
 * Serializable user profile card holding a user's image, name and level, counts, a comma-separated
 * Fans string, a BookInfo for reading history, and a list of VoiceData items.
 */
package com.evrotia.bookv4.been;

import java.io.Serializable;
import java.util.List;

public class UserCard implements Serializable {
	private static final long serialVersionUID = 1L;
	public String userImage;		//用户图像
	public String userName;			//用户昵称
	public int level;				//用户等级
	public BookInfo readHistory;	//阅读历史
	public int CollectCount;		//读书数量
	public int AudioCount;			//说说数量
	public int OrderCount;			//打赏数量（订阅数量）
	public String Fans;				//粉丝列表(以“,”隔开)
	public List<VoiceData> AudioList; //说说列表
}
