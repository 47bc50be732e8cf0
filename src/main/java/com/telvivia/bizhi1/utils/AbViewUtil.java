/*
 * Converts sizes designed for the 720x1280, density-2 reference in AbAppConfig into pixels for the
 * current screen. scaleValue first applies a density correction. scale then multiplies by the
 * smaller of the width and height ratios to the reference, both taken in portrait order.
 * setTextSize applies the result in raw pixels.
 */
package com.telvivia.bizhi1.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

public class AbViewUtil {

	/**
	 * 适配计算
	 * @see #scale(int, int, float)
	 */
	public static int scaleValue(Context context,float mValue){
		
		DisplayMetrics dm = (context == null) ? Resources.getSystem().getDisplayMetrics()
				: context.getResources().getDisplayMetrics();
		int mWidth=dm.widthPixels;
		int mHeight=dm.heightPixels;
		if(mWidth>mHeight){
			mWidth=dm.heightPixels;
		    mHeight=dm.widthPixels;
		}
		
		// At density 2 the factor is 0.8 for screens wider than 720 and 0.5 for narrower ones;
		// exactly 720 stays unchanged. At other densities, 1 gives 0.9, while 1.5 or anything
		// above 2 gives 0.95.
		if(dm.scaledDensity == AbAppConfig.UI_DENSITY){
			if(mWidth > AbAppConfig.UI_WIDTH){
				mValue = (1.3f - 1.0f / dm.scaledDensity) * mValue;
			}else if(mWidth < AbAppConfig.UI_WIDTH){
				mValue = (1.0f - 1.0f / dm.scaledDensity) * mValue;
			}
		}
		else{
			if(AbAppConfig.UI_DENSITY - dm.scaledDensity > 0.5f)
				mValue = 0.9f *  mValue;
			else
				mValue = 0.95f *  mValue;
		}
		
		
		return  AbViewUtil.scale(dm.widthPixels, dm.heightPixels, mValue);
	}

	public static int scaleTextValue(Context context,float mValue){
		return  AbViewUtil.scaleValue(context, mValue);
	}
	
	
	/**
	 * 适配屏幕比例 计算
	 * 
	 *  @param screenWidth 屏幕宽度
	 *  @param screenHeight 屏幕高度
	 *  @param dimension 原始尺寸
	 */
	public static int scale(int screenWidth,int screenHeight,float dimension){
		if (dimension == 0) {
			return 0;
		}

		float xZoomScale = 1.0f;
		//宽高是否是反的
		if(screenWidth>screenHeight){
			int tempValue=screenWidth;
			screenWidth=screenHeight;
			screenHeight=tempValue;
		}
		try{
			xZoomScale = Math.min(screenWidth / (float) AbAppConfig.UI_WIDTH,
					screenHeight / (float) AbAppConfig.UI_HEIGHT);
		}
		catch(Exception e){
		}
		// Example: 1080x1920 with dimension 20 gives min(1.5, 1.5) = 1.5, then 30 + 0.5 rounds to
		// 31. A zero dimension returns 0 early.
		return Math.round(xZoomScale * dimension + 0.5f);
	}
	
	/**
	 * 从新设置文本的大小
	 * 
	 * @param textView
	 * @param size
	 */
	public static void setTextSize(TextView textView,float size){
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbViewUtil.scaleTextValue(textView.getContext(),size));

	}
}
