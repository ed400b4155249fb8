/*
 * Assorted static helpers: digit-run and repeated-character checks, clipboard copy, dip
 * conversion, rounding milliseconds to seconds, network and Wi-Fi checks, digit-only input
 * filters, price and count formatting, serial numbers, a time check, phone-number matching, comma
 * splitting and a ten-thousands display of counts. The only shared state is the flag read by
 * processNetWorkEnabled and the two DecimalFormat instances used by the formatting methods.
 */
package com.evrotia.bookv4.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {

    public static final String THUMB = ".thumb";

    private static boolean sIsProcessNetWork = true;

    /**
     * The digits 0 to 9 followed by 0 again, so runs that wrap around, such as "890", also count
     * as continuous.
     */
    private static String ORDER_STR = "01234567890";

    private static final String REGX_SAME_CHAR = "(.)\\1{2}";

    private static DecimalFormat sNumFormat = new DecimalFormat("0.00");
    private static DecimalFormat printNumFormat = new DecimalFormat("0.#");

    /*
     * 校验是否是连续的数字123456
     */
    public static boolean isContinuous(String str) {

        // This is a substring test: "3456" matches directly, and "6543" matches after the reverse
        // below. An empty string is contained in any string, so it returns true.
        if (ORDER_STR.contains(str)) {
            return true;
        } else {
            StringBuffer sb = new StringBuffer(str);
            if (ORDER_STR.contains(sb.reverse().toString())) {
                return true;
            } else {
                return false;
            }
        }
    }

    /*
     * 校验是否是相同数字222222
     */
    public static boolean isPatternSameChar(String str) {
        // find() searches anywhere in the string for one character followed by two copies of
        // itself, so "122234" is true while "1223" is false.
        Pattern pattern = Pattern.compile(REGX_SAME_CHAR);
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    /**
     * 将内容放入剪切板
     * 
     * @param context
     */
    public static void copyMsg(Context context, String msg) {
        ClipboardManager clip = (ClipboardManager) context
        .getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(msg);
    }





    /**
     * dip转为PX
     */
    public static int dip2px(Context context, float dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
                dipValue, context.getResources().getDisplayMetrics());
    }


    /**
     * 复制文本
     * @param context
     * @param text
     */
    public static void copyToClipboard(Context context, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE);
        cm.setText(text);
    }

    public static int getDisplayLength(final int duration) {
        final float floatLength = ((float) duration) / 1000;
        // Adding 0.5 before truncation rounds to the nearest second: 1499 ms gives 1 and 2500 ms
        // gives 3. A result of 0, such as from 300 ms, is raised to 1 below.
        int length = (int) (floatLength + 0.5);
        if (length >= 0 && length < 1) {
            length = 1;
        }
        return length;
    }

    /**
     * Chek the network connection
     * 
     * @param context
     * @return
     */
    public static boolean isNetworkEnabled(Context context) {
        boolean ret = false;

        do {
            ConnectivityManager connectivity = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivity == null)
                break;

            final NetworkInfo info = connectivity.getActiveNetworkInfo();

            if (info != null && info.isAvailable() && info.isConnected()) {
                ret = true;
            }
        } while (false);

        return ret;
    }

    public static boolean processNetWorkEnabled(Context context) {
        // While the flag is true this is a real connectivity check; when it is false, the method
        // reports connected without asking.
        if (sIsProcessNetWork) {
            return isNetworkEnabled(context);
        } else {
            return true;
        }
    }

    /**
     * Check if WIFI is used.
     * 
     * @param context
     * @return
     */
    public static boolean isWifiActive(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
        .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] networkInfos = connectivity.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; i++) {
                    // Matches the type name WIFI exactly and returns on the first connected
                    // network of that type.
                    if ("WIFI".equals(networkInfos[i].getTypeName())
                            && networkInfos[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 限制手机号输入：只允许数字，最多11位
     * 
     * @param mobileNumInputView
     */
    public static void restrictMobileNumber(EditText mobileNumInputView) {
        // Filters run in array order, so the digit filter handles each insertion before the length
        // filter caps the text at 11 characters.
        InputFilter[] filters = new InputFilter[] { new MobileNumFilter(),
                new InputFilter.LengthFilter(11) };
        mobileNumInputView.setFilters(filters);

    }

    public static void restrictVerifyCode(EditText verifyCodeView) {
        InputFilter[] filters = new InputFilter[] { new MobileNumFilter(),
                new InputFilter.LengthFilter(6) };
        verifyCodeView.setFilters(filters);

    }

    private static class MobileNumFilter implements InputFilter {

        private static final String PATTERN = "[0-9]+";

        public MobileNumFilter() {
        }

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                int dend) {
            String sourceStr = source.toString().trim();
            // Returning "" drops the whole inserted chunk if any character is not a digit;
            // otherwise its digits are kept without the surrounding spaces. A deletion arrives as
            // an empty source and also gets "".
            if (!Pattern.matches(PATTERN, sourceStr)) {
                return "";
            }
            return sourceStr;
        }
    }

    // 限制价格小数位数最多两位，输入价格格式是__.__ 
    public static boolean priceControl(String price,String keyVaule){
        boolean  abled = false;
        // Without a dot the result is false. With a dot, the part from the dot onward is checked:
        // "12.34" gives ".34" of length 3 and returns true, while "12.3" returns true only when
        // keyVaule is ".".
        if(price.contains(".")){
            int index = price.indexOf(".");
            String s = price.substring(index);
            if(s.length() == 3||keyVaule.equals(".")){
                abled = true;
            }else{
                abled = false;
            }
        }
        return abled;
    }

    public static String formatPrice(double num) {
        // Always two decimals, so 3.5 becomes "3.50"; formatNum keeps at most one decimal, so 3.0
        // becomes "3".
        return sNumFormat.format(num);
    }

    public static String formatNum(double num) {
        return printNumFormat.format(num);
    }

    public static String generateSerialNum(long time, String mobile) {
        String dateStr = DateTimeUtil.formatToYMDKMS(time);
        // The random part is 0 to 999 with no zero padding, so the serial's length can vary by up
        // to two characters.
        String randNum = String.valueOf((int)(Math.random()*1000));
        return dateStr + mobile + randNum;
    }


    public static boolean isOverTime(long validTime) {
        long nowTime=System.currentTimeMillis();
        // Returns true while validTime is at or after the current time, both in the milliseconds
        // of currentTimeMillis.
        if(validTime>=nowTime){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 校验手机号段(注册，绑定手机号的时候用)
     * @param mobiles
     * @return
     */
    public static boolean isMobile(String mobiles) {  
        // Eleven digits starting with 13x, 15x, 180 or 185 to 189; e.g. "13812345678" matches and
        // "18412345678" does not.
        Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[05-9]))\\d{8}$");  
        Matcher m = p.matcher(mobiles);  
         return m.matches();  

    }  

    public static ArrayList<String> spiltString(String strs){
        ArrayList<String> ids = new ArrayList<String>();
        if (strs.contains(",")) {
            // String.split drops trailing empty pieces, so "a,b," gives [a, b], while ",a" keeps a
            // leading empty string. An empty input yields an empty list.
            String[] res = strs.split(",");
            for (int i = 0; i < res.length; i++) {
                ids.add(res[i]);
            }
        }else{
            if (strs.length()>0) {
				ids.add(strs);
			}
        }
        return ids;
    }
    
    public static String changeInt(String res){
        String result = null;
        try {
            int num = Integer.parseInt(res);
            // The whole ten-thousands go before the dot and the thousands digit after it, so 12345
            // gives "1.2万字"; the remaining digits are dropped, not rounded. Non-numeric input
            // leaves the result null.
            int head = num / 10000;
            int foot = num % 10000/1000;
            result = head + "." + foot + "万字";
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }
}
