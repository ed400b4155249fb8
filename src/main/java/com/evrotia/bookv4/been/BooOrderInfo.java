package com.evrotia.bookv4.been;

public class BooOrderInfo {
	 /**
	  * hasPay is 1 once the item is bought and 0 if not. Check it before showing a purchase
	  * prompt.
	  */
	 public int hasPay;;					// 是否已购买:0未购买；1已购买
	 public String guli;//咕力数
	 public String no_money;//是否验证
	 public String data; //信息
	 /**
	  * A type of "1" signals an error; any other value is treated as no error.
	  */
	 public String type;// 0或空表示没有错误，1表示错误
}
