/*
 * String helpers: a blank test, zero-padding of date-time fields, byte length in a charset, and
 * per-character conversion between simplified and traditional Chinese. dateTimeFormat pads each
 * dash- or colon-separated field through strFormat2. l10n reads a Boolean preference via
 * SharedPreferencesUtils.getParam using App.rootApp's application context, and converts to
 * traditional only when that preference is true.
 */
package com.telvivia.bizhi1.utils;

import com.telvivia.bizhi1.App;
import com.example.guard.D;
import com.example.guard.F;

import java.io.IOException;

import taobe.tec.jcc.JChineseConvertor;

public class AbStrUtil {

	/**
	 * 判断字符串是否为空
	 * @param str 字符串
	 * @return boolean  true为空,false为非空
	 */
	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty.
		return (str == null || str.trim().length() == 0);
	}
		
	/**
	 * 对日期时间进行格式化
	 * @param date 要格式化的日期
	 * @return String 格式化时间
	 */
	public static String dateTimeFormat(String date) {
		StringBuilder sb = new StringBuilder();
		try{
			if(AbStrUtil.isEmpty(date)) return null;
			// 根据空格来拆分年月日与时分秒
			String[] splits = date.split(" ");
			// Example: "2012-3-2 12:2:20" gives "2012-03-02 12:02:20". Tokens with neither '-' nor
			// ':' are dropped, and each time token gets a leading space.
			if(splits.length > 0) {
				for(String tmp : splits) {
					// 日期处理
					if(tmp.indexOf("-") != -1) {
						String[] tmps = tmp.split("-");
						for(int j = 0; j < tmps.length; j++) {
							sb.append(strFormat2(tmps[j]));
							if(j < tmps.length - 1) sb.append("-");
						}
					} else if(tmp.indexOf(":") != -1) {    // 时间
						sb.append(" ");
						String[] tmps = tmp.split(":");
						for(int j = 0; j < tmps.length; j++) {
							sb.append(strFormat2(tmps[j]));
							if(j < tmps.length - 1) sb.append(":");
						}
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		return sb.toString();
	}
	
	/**
	 * 个数小于2时在前位补零
	 * @param str 个数
	 * @return String 字符串
	 */
	public static String strFormat2(String str) {
		try{
			// "3" becomes "03" and "" becomes "0"; a null input throws inside the try and is
			// returned as null.
			if(str.length() <= 1) str = "0" + str;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return str;
	}

	
	/**
	 * 获取字符串长度
	 * 
	 * @param str 字符串
	 * @param charsetName 编码
	 * @return int 长度
	 */
	public static int strlen(String str, String charsetName ) {
		if (str == null || str.length() == 0) {
			return 0;
		}
		try {
			 // Counts encoded bytes, not chars: "中a" is 4 in UTF-8. An unknown charset name yields
			 // 0.
			 return str.getBytes(charsetName).length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static void main(String [] args){
		String date = "2012-3-2 12:2:20";
		System.out.println(AbStrUtil.dateTimeFormat(date));
	}
public static String  l10n( String msg )
{
// Returns msg itself when F.len(msg) is 0. The preference defaults to false, so text is unchanged
// until it is set.
if( F.len( msg )==0 )return msg;
Boolean fan = (Boolean) SharedPreferencesUtils.getParam( App.rootApp.getApplicationContext() , D.KEY_PREFERENCE_USE_FANTI , false );
if( fan )return changeFont2F( msg );
else return msg;
}
     public static String  changeFont2F(String text)
     {
             StringBuilder buf = new StringBuilder();
             for (int i = 0; i < text.length(); i++) {
 				
 				// Line breaks are copied as is. Any other character for which the converter throws
 				// IOException is left out of the result.
 				if (text.charAt(i) == '\r') {
 					buf.append('\r');
 				} else if (text.charAt(i) == '\n') {
 					buf.append('\n');
 				} else {
 					try {
 						buf.append(JChineseConvertor.getInstance().s2t(
 								text.charAt(i)));
 					} catch (IOException e) {
 						e.printStackTrace();
 					}
 				}
 			}
             return buf.toString();
     }
     
     public static String  changeFont2J(String text)
     {
             StringBuilder buf = new StringBuilder();
             for (int i = 0; i < text.length(); i++) {
 				
 				// Same walk as changeFont2F, but with t2s, traditional to simplified.
 				if (text.charAt(i) == '\r') {
 					buf.append('\r');
 				} else if (text.charAt(i) == '\n') {
 					buf.append('\n');
 				} else {
 					try {
 						buf.append(JChineseConvertor.getInstance().t2s(
 								text.charAt(i)));
 					} catch (IOException e) {
 						e.printStackTrace();
 					}
 				}
 			}
             return buf.toString();
     }    
}
