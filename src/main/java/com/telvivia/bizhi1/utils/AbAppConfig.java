package com.telvivia.bizhi1.utils;

/**
 * Reference screen the scaled sizes are designed for. AbViewUtil scales against these values.
 */
public class AbAppConfig {
	
	//UI 参考的设备参数
	public static int UI_DENSITY=2; //密度
	public static int UI_WIDTH=720; //宽度
	public static int UI_HEIGHT=1280;//高度
	
}
