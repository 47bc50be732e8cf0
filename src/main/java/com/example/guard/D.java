/*
 * Holds app-wide constants and dp/pixel conversion helpers for a screen layout built in
 * density-independent units. The string constants are preference keys, labels and cache file
 * names; those containing %s are format patterns to be filled with an id. DP2PX and PX2DP share
 * the lazily cached density in scale, and the other sizing helpers go through them. rootApp must
 * be assigned before any helper runs, and rootActivity before topSafeareaHeight, since both are
 * read without null checks.
 */
package com.example.guard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class D {
	public static Application rootApp;
	public static Activity rootActivity;
	public static final String KEY_PREFERENCE_USE_FANTI = "KEY_PREFERENCE_USE_FANTI";

	public static final String kMakeMyWallpaper = "壁纸制作";
	public static final String kFavoriteWallpaper = "壁纸收藏";
	public static final String kFavoriteModel = "模版收藏";
	public static final String kWallpaper = "壁纸";
	public static final String kDiscovery = "发现";
	public static final String kXiao = "小说";
	
	public static final String TMP_topicStamp = "TMP_topicStamp";
	public static final String FILE_topicDic = "FILE_topicDic20150324.json";
	public static final String FILE_fontArrDic = "FILE_fontArrDic20150324.json";
	
	public static final String FILE_XIAO_chapterDic = "ChapterArr_%s/ChapterDic_%s.json";
	
	
	public static final String FILE_IMEADic = "FILE_IMEADic.json";
	public static final String FILE_keysDic = "FILE_keysDic_20130117.json";
	public static final String FILE_hotKeyArr = "FILE_hotKeyArr.json";
	public static final String FILE_JS = "JS_20140815_%s.data";
	public static final String FILE_SEARCH_HISTORY = "FILE_SEARCH_HISTORY.json";
	
	public static final String FILE_XIAO_sortedMineCategoryArrDic = "FILE_XIAO_sortedMineCategoryArrDic.json";
	public static final String FILE_XIAO_MINE_CATEGORY_ARR_FMT = "FILE_XIAO_MINE_CATEGORY_ARR_%s.json";
	public static final String FILE_XIAO_bookDic = "FILE_XIAO_bookDic_%s.json";
	public static final String FILE_XIAO_categoryDic = "FILE_XIAO_categoryDic_%s.json";
	public static final String FILE_XIAO_finishArrDic = "FILE_XIAO_finishArrDic.json";
	public static final String FILE_XIAO_markArrDic = "FILE_XIAO_markArrDic.json";
	public static final String FILE_XIAO_customCategoryArr = "FILE_XIAO_customCategoryArr.json";
	
	public static final String FILE_XIAO_favoriteArr = "FILE_XIAO_favoriteArr.json";
	public static final String FILE_XIAO_readedArrDic = "FILE_XIAO_readedArrDic.json";
	public static final String FILE_XIAO_hotKeyArr = "FILE_XIAO_hotKeyArr.json";
	
	public static final String FILE_XIAO_finishedDic = "FILE_XIAO_finishedDic_%s.json";
	
	
	
	
	public static final String FILE_BIZHI_categoryDic = "FILE_BIZHI_categoryDic_%s.json";
	
	
	public static final String IMEA_ADTIMES = "IMEA_ADTIMES";

	public static final String kXiaoMineDownloaded = "下载完成";
	public static final String kXiaoMineDownloading = "正在下载";
	public static final String kXiaoMineFavorite = "我的收藏";
	public static final String kXiaoMineHistory = "历史记录";
	public static final String kXiaoMineBookmark = "我的书签";

	public static final String FILE_BIZHI_sortedCategoryArrDic = "FILE_BIZHI_sortedCategoryArrDic.json";
	public static final String FILE_DIY_sortedCategoryArrDic = "FILE_DIY_sortedCategoryArrDic.json";

	/**
	 * Unlike the other heights this one is not final, so other code can change it at runtime.
	 */
	public static int HEIGHT_TABBAR = 62;
	public static final int HEIGHT_NAVBAR = 44;
	public static final int HEIGHT_TOOLBAR = 44;
	public static final int HEIGHT_FOOTER = 50;
	
	public static final int HEIGHT_CELL44 = 44;
	public static final String kXiaoBookmarkStr = "kXiaoBookmarkStr";
	
	//小说bookmark
	public static final String kXiaoSPBookMark = "bookMark";
	public static final String kXiaoDownloadedChapterTitles = "kXiaoDownloadedChapterTitles";
	
	public static final String SERVER ="server.example";
	public static final String PID = "20180101";
	
	public static final double DEBUG_inmobiIDP = 50;
	/**
	 * Zero means the density has not been read yet; the first DP2PX or PX2DP call fills it from
	 * rootApp.
	 */
	public static double scale ;
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; with density 2.0, 10.3 dp gives
	 * 20.6 + 0.5 = 21.1, so 21 px.
	 */
	public static int DP2PX(final double dp) {
		if(scale == 0){
			scale = rootApp.getApplicationContext().getResources().getDisplayMetrics().density;
		}
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * The inverse of DP2PX, rounded the same way; with density 2.0, 25 px gives 12.5 + 0.5 = 13
	 * dp.
	 */
	public static int PX2DP(final double px) {
		if(scale == 0){
			scale = rootApp.getApplicationContext().getResources().getDisplayMetrics().density;
		}
		return (int) (px / scale + 0.5f);
	}
	
	/**
	 * Takes position and size in dp and returns pixel layout params that place a child at (x, y)
	 * inside a FrameLayout through its left and top margins.
	 */
	public static FrameLayout.LayoutParams FRAME(double x, double y,  double w,  double h) {
		int left = DP2PX(x);
		int top = DP2PX(y);
		int width = DP2PX(w);
		int height = DP2PX(h);
		
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				width,	height);

		//左外边距，离父容器左边
		p.leftMargin = left;
		//上外边距，离父容器顶部
		p.topMargin = top;
		
		
		return p;
	}
	/**
	 * Returns the display width converted to dp.
	 */
	public static int WIDTH_SCREEN(){
		return PX2DP(rootApp.getResources().getDisplayMetrics().widthPixels);
	}
	/**
	 * Returns the display height in dp, adding the status bar height on API 28 and above.
	 */
	public static int HEIGHT_SCREEN(){
		int h = D.PX2DP(rootApp.getResources().getDisplayMetrics().heightPixels);
		if(Build.VERSION.SDK_INT  > 27){
			h += HEIGHT_STATUSBAR();
		}
		return h;
	}
	/**
	 * Unlike the other sizing helpers this returns pixels, not dp, because getSafeInsetTop is used
	 * unconverted.
	 */
	@TargetApi(28)
	public static int topSafeareaHeight() {
		WindowInsets insets = rootActivity.getWindow().getDecorView().getRootWindowInsets();
		// Root insets are null while the decor view is not attached to a window, so the answer is
		// 0 until then.
		if (insets == null) {
			return 0;
		}
		// no cutout means no extra top inset
		DisplayCutout cutout = insets.getDisplayCutout();
		return cutout == null ? 0 : cutout.getSafeInsetTop();
	}
	
	/**
	 * Caches the status bar height in dp; it is written only when positive, so a failed lookup is
	 * tried again on the next call.
	 */
	private static int HEIGHT_STATUSBAR;
	public static int HEIGHT_STATUSBAR(){
		if(HEIGHT_STATUSBAR == 0){
	        int resourceId = rootApp.getApplicationContext().getResources()
	        		.getIdentifier("status_bar_height", "dimen", "android");
	        // getIdentifier returns 0 when the platform defines no such dimension, which skips the
	        // lookup.
	        if (resourceId > 0) {
	        	try {
	        		int h = PX2DP(rootApp.getApplicationContext().getResources()
	        				.getDimensionPixelSize(resourceId));
	        		if(h > 0){
	        			HEIGHT_STATUSBAR = h;
	        		}
				} catch (Exception e) {
					F.log(e.getLocalizedMessage());
				}
	        }
		}
		// falls back to 24dp when the system value is unavailable
		return HEIGHT_STATUSBAR > 0? HEIGHT_STATUSBAR:24;
	}
	
	/**
	 * Prefers the measured width; before layout it is 0, so the width from the layout params is
	 * used instead, and negative values such as MATCH_PARENT go through the same conversion.
	 */
	public static int WIDTH(View view){
		int w = PX2DP(view.getWidth());
		if(w <=0 && view.getLayoutParams() != null)
			w = PX2DP(view.getLayoutParams().width);
		return w;
	}
	/**
	 * Same fallback as WIDTH, applied to the height.
	 */
	public static int HEIGHT(View view){
		int h = PX2DP(view.getHeight());
		if(h <=0 && view.getLayoutParams() != null)
			h = PX2DP(view.getLayoutParams().height);
		return h;
	}
}
