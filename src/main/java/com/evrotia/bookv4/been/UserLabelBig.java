/*
 * Plain holder of a big category with its small categories; Stype is null until it is set.
 */
package com.evrotia.bookv4.been;

import java.util.List;

/**
 * 用户标签大类及其小类
 */
public class UserLabelBig {
	public String FtypeId;
	public String FtypeName;
	public List<UserLabel> Stype;
}
