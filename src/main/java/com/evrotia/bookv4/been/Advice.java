/*
 * Public string fields for one entry's title, link, text, image link and type.
 */
package com.evrotia.bookv4.been;

public class Advice{
	public String title;
	public String url;
	public String content;
	public String imgurl;
	public String type;
}
