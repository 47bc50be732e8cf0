/*
 * Shows a swipeable full-screen pager of wallpaper entries from StaticData.getBookMapArr(),
 * starting at the page index passed in the "pos" extra, with a bottom popup of actions for
 * whichever page is current. Each action reads the current entry map through vp.getCurrentItem()
 * and the displayed page view through innerVpAdapter.getPrimaryItem(), so the two must refer to
 * the same page. Checking the favourite state, setting the desktop or lock-screen wallpaper, and
 * saving to the gallery run off the UI thread in AsyncTask subclasses, which report back with
 * toasts or icon changes. The popup is built once in initBottomPop and must exist before
 * showBottomPop reaches its else branch.
 */
package com.telvivia.bizhi1.ui.act;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.telvivia.bizhi1.App;
import com.telvivia.bizhi1.MyImageView;
import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.base.StaticData;
import com.example.commonlib.utils.ToastUtils;
import com.example.guard.D;
import com.example.guard.F;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WallpaperActivity extends PublicActivity implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Closing the popup on a page change keeps the heart icon shown for the previous page from
     * staying on screen; the next tap reopens the popup and rechecks the new page.
     */
    @Override
    public void onPageSelected(int position) {
        hideBottomPop();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @BindView(R.id.vp)
    ViewPager vp;


    @BindView(R.id.rr)
    LinearLayout rr;

    /**
     * Starting page index from the "pos" extra, 0 when absent; it is used only to position the
     * pager once in onCreate, since the other methods declare their own local pos.
     */
    private int pos;

    /**
     * Entry maps, one per page, indexed by pager position; the code reads them with the keys ID,
     * src, src_r1, originSrc and href.
     */
    List<Map> bookMapArr = new ArrayList<>();


    /**
     * Filled by preInit with one inflated page view, its image and its container per entry, in
     * entry order; llList is indexed with vp.getCurrentItem() when a preview overlay is removed.
     */
    List<View> viewList = new ArrayList<>();
    List<RelativeLayout> llList = new ArrayList<>();
    List<MyImageView> imgList = new ArrayList<>();


    /**
     * Value of the "enterType" extra, 0 when absent: 1 shows the info button, 2 shows the more
     * button, and any other value shows neither.
     */
    private int enterType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindViews(R.layout.act_photovp);
        setSwipeBackEnable(false);
        setStatusBarBlackTextColor(false);

        this.pos = getIntent().getIntExtra("pos",0);
        this.enterType = getIntent().getIntExtra("enterType",0);

        // The entries must be in place before the adapter is set, because getCount and
        // instantiateItem read bookMapArr, and the adapter must be set before setCurrentItem(pos)
        // can select that page.
        bookMapArr = StaticData.getBookMapArr();
        innerVpAdapter = new InnerVpAdapter();
        vp.setAdapter(innerVpAdapter);
        vp.setCurrentItem(pos);
        vp.addOnPageChangeListener(this);

        // Built here so that the delayed showBottomPop below finds bottomPop non-null.
        initBottomPop();

        preInit();
        popHandler.postDelayed(()->{
            showBottomPop(rr);
        }, 400);

    }

    PopupWindow bottomPop;
    /** Holds the popup's delayed first showing, dropped if the screen goes first. */
    private final Handler popHandler = new Handler();
    private View bottomPopView;
    /**
     * Toggles the popup: a call while it is showing dismisses it; otherwise the favourite state of
     * the current entry is rechecked in the background and the popup is shown relative to the
     * given view's window.
     */
    public void showBottomPop(View view){

        if (bottomPop != null && bottomPop.isShowing()) {
            bottomPop.dismiss();
        } else {

            int pos = vp.getCurrentItem();
            String ID = F.getStr(bookMapArr.get(pos), "ID");

            new CheckFavoritedTask().execute(ID);

            // With a heightScreen of 1200, y is 1200 - 1200 / 6 = 1000, so with Gravity.TOP the
            // popup's top edge sits five sixths of the way down.
            int heightScreen = D.DP2PX(D.HEIGHT_SCREEN());
            int y = (int)(heightScreen - heightScreen / 6);
            bottomPop.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);
        }
    }
    /**
     * Unlike showBottomPop this only closes, and does nothing when the popup is absent or already
     * hidden.
     */
    public void hideBottomPop(){
        if (bottomPop != null && bottomPop.isShowing()) {
            bottomPop.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        popHandler.removeCallbacksAndMessages(null);

        // The popup is attached to this activity's window, so it is dismissed together with the
        // activity.
        if (bottomPop != null) {
            bottomPop.dismiss();
        }
    }

    /**
     * Inflates the popup layout once and wires its buttons; each handler acts on the page that is
     * current at tap time, not at build time. Which of info and more stays visible depends on
     * enterType, so enterType must be set before this runs.
     */
    public void initBottomPop(){

        bottomPopView = View.inflate(this, R.layout.pop_detail_bottom, null);
        WallpaperActivity act = this;

        bottomPopView.findViewById(R.id.back).setOnClickListener(view->{
            act.finish();
        });

        // Toggles the current entry's membership in the list under "bookArr" of the favourites map
        // and writes the map back under the same name; the heart icon is switched to match.
        bottomPopView.findViewById(R.id.love).setOnClickListener(view->{

            int pos = act.vp.getCurrentItem();
            Map map = act.bookMapArr.get(pos);

            String ID = F.getStr(map, "ID");
            String fileName = String.format(D.FILE_BIZHI_categoryDic, "壁纸收藏");
            Object favoriteFile = F.read(fileName);
            Map favoriteDic = F.toMap(favoriteFile);
            List arr = F.getList(favoriteDic, "bookArr");

            // Every entry with a matching ID is removed, not only the first: i-- keeps the index
            // on the element that slid into the removed slot. For IDs [A, B, A] and ID A, i=0
            // removes A giving [B, A], i returns to 0 and reads B, then i=1 removes the last A.
            boolean isFind = false;
            for (int i = 0; i < arr.size(); i++) {
                Map favorite = F.getMap(arr, i);
                String favoriteID = F.getStr(favorite, "ID");
                if (favoriteID.equals(ID)) {
                    arr.remove(i);
                    i--;
                    isFind = true;
                }
            }
            if (isFind) {
                ToastUtils.showShort("已取消收藏");
                act.bottomPopView.findViewById(R.id.love).findViewById(R.id.love_imgae).setBackgroundResource(R.mipmap.tblove);
            } else {
                // The whole entry map is stored, so a favourite keeps the same keys the pager
                // reads.
                arr.add(map);
                ToastUtils.showShort("收藏成功");
                act.bottomPopView.findViewById(R.id.love).findViewById(R.id.love_imgae).setBackgroundResource(R.mipmap.tbloved);
            }
            favoriteDic.put("bookArr", arr);
            F.write(fileName, favoriteDic);

        });

        bottomPop = new PopupWindow(bottomPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_change_bac));

        // Hands a bitmap of the current page view to MeituActivity through StaticData;
        // onActivityResult loads the edited image back into the page under REQUEST_MEITU.
        bottomPopView.findViewById(R.id.enhance).setOnClickListener(view->{
            int pos = act.vp.getCurrentItem();

            Intent picturePreIntent = new Intent(act, MeituActivity.class);
            StaticData.setBitmap(MyHelper.getViewBitmap(act.innerVpAdapter.getPrimaryItem()));
            startActivityForResult(picturePreIntent, REQUEST_MEITU);
        });

        // Choice 0 adds a desktop overlay and choice 1 a lock-screen overlay to the current page's
        // ll container, recording which in previewType; the next ACTION_UP on a page removes that
        // overlay. The popup is closed so the overlay can be seen.
        bottomPopView.findViewById(R.id.prelook).setOnClickListener(view->{
            String[] budao = new String[3];
            budao[0] = "主屏幕预览";
            budao[1] = "锁屏预览";
            budao[2] = "取消";
            AlertDialog.Builder dailog = new AlertDialog.Builder(act);
            dailog.setItems(budao, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (which == 0) {

                        act.previewType = 1;
                        act.deskView = View.inflate(act, R.layout.desk_preview, null);
                        RelativeLayout ll = act.innerVpAdapter.getPrimaryItem().findViewById(R.id.ll);
                        ll.addView(act.deskView);

                        if (bottomPop != null && bottomPop.isShowing()) {
                            bottomPop.dismiss();
                        }
                        dialog.dismiss();
                    } else if (which == 1) {

                        act.previewType = 2;
                        act.lockview = View.inflate(act, R.layout.lock_preview, null);
                        RelativeLayout ll = act.innerVpAdapter.getPrimaryItem().findViewById(R.id.ll);

                        ll.addView(act.lockview);
                        dialog.dismiss();

                        if (bottomPop != null && bottomPop.isShowing()) {
                            bottomPop.dismiss();
                        }
                    } else {
                        act.previewType = 0;
                        dialog.dismiss();
                    }
                }
            });
            dailog.show();
        });

        // The bitmap is captured from the current page view when a choice is made; choice 0 sets
        // it as the home wallpaper and choice 1 as the lock-screen wallpaper, each in a background
        // task. The F.addView call here pairs with F.delView in that task's onPostExecute.
        bottomPopView.findViewById(R.id.SetWallPaper).setOnClickListener(view->{
            String[] budao = new String[3];
            budao[0] = "设置为主屏幕";
            budao[1] = "设置为锁屏";
            budao[2] = "取消";

            AlertDialog.Builder dailog = new AlertDialog.Builder(act);
            dailog.setItems(budao, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bitmap bmp = MyHelper.getViewBitmap(act.innerVpAdapter.getPrimaryItem());
                    if (which == 0) {
                        F.addView(act.getActivityView(), act.selfview);
                        new SetDeskWallPaperTask().execute(bmp);
                        dialog.dismiss();
                    } else if (which == 1) {
                        F.addView(act.getActivityView(), act.selfview);
                        new SetLockWallPaperTask().execute(bmp);
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }

                }
            });
            dailog.show();
        });
        // Captures only the image view of the current page, before permission is asked; the save
        // runs only when storage read and write permissions are granted. On refusal the matching
        // F.delView is made here, since no task will make it.
        bottomPopView.findViewById(R.id.download).setOnClickListener(view->{
            F.addView(act.getActivityView(), act.selfview);
            Bitmap bitmap = MyHelper.getViewBitmap((MyImageView) act.innerVpAdapter.getPrimaryItem().findViewById(R.id.iv));
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            onRequestPermissions(permissions, new RequestPermissionsListener() {
                @Override
                public void result(boolean ret) {
                    if (ret == true) {
                        new MyDownloadTask().execute(bitmap);
                    } else {
                        F.delView(act.getActivityView());
                    }
                }
            });

        });

        // Both are hidden first, so only the one matching enterType becomes visible and gets a
        // listener.
        bottomPopView.findViewById(R.id.info).setVisibility(View.GONE);
        bottomPopView.findViewById(R.id.more).setVisibility(View.GONE);
        if (this.enterType == 1) {
            bottomPopView.findViewById(R.id.info).setVisibility(View.VISIBLE);
            bottomPopView.findViewById(R.id.info).setOnClickListener(view->{
                act.touchinfoBarBtn();
            });
        } else if (this.enterType == 2) {
            bottomPopView.findViewById(R.id.more).setVisibility(View.VISIBLE);
            bottomPopView.findViewById(R.id.more).setOnClickListener(view->{
                String[] budao = new String[3];
                budao[0] = "相关图片";
                budao[1] = "查看来源";
                budao[2] = "取消";
                AlertDialog.Builder dailog = new AlertDialog.Builder(act);
                dailog.setItems(budao, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            act.touchinfoBarBtn();
                        } else if (which == 1) {
                            act.touchOriginalBarBtn();
                        }

                        dialog.dismiss();
                    }
                });
                dailog.show();
            });
        }

    }


    /**
     * 查看相关 信息
     */
    final void  touchinfoBarBtn() {
        // Does nothing if the current entry has no originSrc. Otherwise infoParamDic from
        // App.topicDicM supplies formatUrl, and an empty formatUrl calls App.rootApp.getTopic()
        // instead of opening a page.
        int pos  = this.vp.getCurrentItem();
        Map map = bookMapArr.get(pos);
        String src = F.getStr(map, "originSrc");

        if (F.len(src) == 0) {
            return;
        }

        Map m = F.getMap(App.topicDicM,"infoParamDic");
        String formatUrl = F.getStr(m, "formatUrl");
        if (F.len(formatUrl) > 0) {
            String url = formatUrl + src;
            // src is appended and every %@ placeholder is then removed: formatUrl "q=%@" with src
            // "s1" gives "q=%@s1", then "q=s1".
            if (url.contains("%@")) {
                url = url.replace("%@", "");
            }

            // The same map gets a title and is passed as JSON to PublicWebViewActivity together
            // with the url.
            m.put("title", "相关图片");

            Intent intent = new Intent(this,PublicWebViewActivity.class);
            intent.putExtra("paramDic",F.toJsonStr(m));
            intent.putExtra("url", url);
            startActivity(intent);
        } else {
            App.rootApp.getTopic();
        }
    }
    /**
     * 查来源
     */
    final void touchOriginalBarBtn() {

        // Opens the current entry's href with the infoParamDic settings; an empty href does
        // nothing, and without infoParamDic App.rootApp.getTopic() is called instead.
        int pos = vp.getCurrentItem();
        Map map = bookMapArr.get(pos);

        String href = F.getStr(map, "href");
        if (F.len(href) == 0) {
            return;
        }


        Map m = F.getMap(App.topicDicM,"infoParamDic");
        if (m != null) {
            m.put("title", "查看来源");
            Intent intent = new Intent(this,PublicWebViewActivity.class);
            intent.putExtra("paramDic",F.toJsonStr(m));
            intent.putExtra("url", href);
            startActivity(intent);
        } else {
            App.rootApp.getTopic();
        }
    }



    /**
     * Request code that ties the MeituActivity launch in initBottomPop to the check in
     * onActivityResult.
     */
    private static final int REQUEST_MEITU = 2;
    private static final int REQUEST_MEITU_IMG = 3;


    /**
     * Inflates one page layout per entry into viewList, imgList and llList, adding none when
     * bookMapArr is null. These views are separate from the ones InnerVpAdapter inflates for the
     * pager.
     */
    public void preInit(){
        for (int i = 0; this.bookMapArr != null && i < this.bookMapArr.size(); i++) {

            View view = View.inflate(this, R.layout.home_item_vp,null);
            RelativeLayout ll = view.findViewById(R.id.ll);
            MyImageView imageView = view.findViewById(R.id.iv);

            viewList.add(view);
            imgList.add(imageView);
            llList.add(ll);

            // On finger lift, toggles the popup and removes the overlay for the current
            // previewType from the current page's container; returning false leaves the event
            // unconsumed.
            view.setOnTouchListener((View v, MotionEvent event)->{
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        showBottomPop(v);
                        if (previewType == 0) {
                        } else if (previewType == 1) {
                            llList.get(vp.getCurrentItem()).removeView(deskView);
                        } else {
                            llList.get(vp.getCurrentItem()).removeView(lockview);
                        }
                    break;
                }
                return false;
            });
        }
    }


    /**
     * 0 for no preview, 1 after a desktop preview, 2 after a lock-screen preview; it decides which
     * overlay a tap removes, and deskView and lockview hold the overlays last added by the preview
     * dialog.
     */
    int previewType;
    View deskView;
    View lockview;

    /**
     * Runs the home-wallpaper call off the UI thread, then on the UI thread makes the F.delView
     * call and shows a success or failure toast.
     */
    class SetDeskWallPaperTask extends AsyncTask<Bitmap ,Void,Boolean> {

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {

            return MyHelper.setHomeWallPaper(bitmaps[0],WallpaperActivity.this);
        }


        @Override
        protected void onPostExecute(Boolean o) {
            F.delView(getActivityView());

            if (o) {
                Toast.makeText(WallpaperActivity.this, "桌面壁纸设置成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(WallpaperActivity.this, "桌面壁纸设置失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class SetLockWallPaperTask extends AsyncTask<Bitmap ,Void,Boolean> {

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {

            return MyHelper.setLockWallPaper(bitmaps[0],WallpaperActivity.this);
        }


        @Override
        protected void onPostExecute(Boolean o) {
            F.delView(getActivityView());
            // A failed lock-screen set opens CommonQAActivity with the lock-screen question type
            // instead of showing a failure toast.
            if (o == false) {

                Intent intent = new Intent(WallpaperActivity.this, CommonQAActivity.class);
                intent.putExtra(CommonQAActivity.QATypeKey, CommonQAActivity.QATypeSetLockScreen);
                startActivity(intent);
            } else {
                Toast.makeText(WallpaperActivity.this, "锁屏壁纸设置成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful REQUEST_MEITU result is handled: its camera_path extra is loaded into
        // the image view of the page shown now.
        if (requestCode == REQUEST_MEITU && resultCode == Activity.RESULT_OK) {

            String path = data.getStringExtra("camera_path");

            MyImageView iv = (MyImageView) innerVpAdapter.getPrimaryItem().findViewById(R.id.iv);
            iv.setWithsrc(path, null);

        }
    }

    /**
     * Reports in the background whether any stored favourite has the given ID, stopping at the
     * first match, then sets the popup's heart icon on the UI thread.
     */
    class CheckFavoritedTask extends AsyncTask<String,Void,Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {

            String ID = strings[0];
            boolean isFind = false;

            String fileName = String.format(D.FILE_BIZHI_categoryDic, "壁纸收藏");
            Object favoriteFile = F.read(fileName);
            Map favoriteDic = F.toMap(favoriteFile);
            List favoriteArr = F.getList(favoriteDic, "bookArr");

            for (int i = 0; i < favoriteArr.size(); i++) {
                Map favorite = F.getMap(favoriteArr, i);
                String favoriteID = F.getStr(favorite, "ID");
                if (favoriteID.equals(ID)) {
                    isFind = true;
                    break;
                }
            }

            return isFind;
        }

        @Override
        protected void onPostExecute(Boolean isFind) {
            if (isFind) {
                bottomPopView.findViewById(R.id.love).findViewById(R.id.love_imgae).setBackgroundResource(R.mipmap.tbloved);
            } else {
                bottomPopView.findViewById(R.id.love).findViewById(R.id.love_imgae).setBackgroundResource(R.mipmap.tblove);
            }
        }
    }

    /**
     * Saves the bitmap to the gallery in the background and reports the outcome in a toast.
     */
    class MyDownloadTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Bitmap... params) {
            Bitmap bitmap = params[0];
            boolean isSuccess = MyHelper.saveImageToGallery(WallpaperActivity.this, bitmap) ;
            if (isSuccess) {
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            F.delView(activityView);
            if (result) {
                ToastUtils.showShort("下载成功，请在相册查看");
            } else {
                ToastUtils.showShort("下载失败");
            }
        }
    }

    InnerVpAdapter innerVpAdapter;
    /**
     * Recycles page views: destroyItem returns a removed view to mViewCache, and instantiateItem
     * reuses the oldest cached view before inflating a new one, keeping the image view in a
     * ViewHolder tag.
     */
    class InnerVpAdapter extends PagerAdapter {
        private LinkedList<View> mViewCache = null;
        public InnerVpAdapter(){
            mViewCache = new LinkedList<View>();
        }

        /**
         * The pager calls this with the view of the current page; getPrimaryItem hands it to the
         * popup actions, and it stays null until the pager first calls here.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            this.mCurrentView = (View) object;
        }

        private View mCurrentView;
        public View getPrimaryItem() {
            return this.mCurrentView;
        }

        @Override
        public int getCount() {
            // A null entry list gives an empty pager instead of an exception.
            if (WallpaperActivity.this.bookMapArr == null) {
                return 0;
            } else {
                return bookMapArr.size();
            }
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Map bookDic = WallpaperActivity.this.bookMapArr.get(position);

            View view = null;
            ViewHolder viewHolder;
            if (mViewCache.size() == 0) {
                view = View.inflate(WallpaperActivity.this, R.layout.home_item_vp,null);
                MyImageView imageView = view.findViewById(R.id.iv);

                viewHolder = new ViewHolder();
                viewHolder.imageView = imageView;
                view.setTag(viewHolder);

            } else {
                // removeFirst here, paired with add in destroyItem, makes the cache first-in
                // first-out.
                view = mViewCache.removeFirst();
                viewHolder = (ViewHolder)view.getTag();
            }

            String src = F.getStr(bookDic, "src");

            final MyImageView imageView = viewHolder.imageView;
            // On a failed load the entry's src_r1 is tried once: retryTimes is set to 2 after that
            // attempt, so a further failure in this block loads nothing more.
            imageView.finishedBlock = new MyImageView.FinishedBlock() {
                @Override
                public void finished(MyImageView view, boolean isOK) {
                    if (isOK == false) {
                        if (F.len(F.getStr(bookDic, "src_r1")) > 0) {
                            if (imageView.retryTimes < 2) {
                                imageView.setWithsrc(F.getStr(bookDic, "src_r1"), null);
                                imageView.retryTimes = 2;
                            }
                        }
                    }
                }
            };
            imageView.setWithsrc(src, null);

            container.addView(view);

            // Same touch handling as in preInit, but the overlay is removed from the touched
            // page's own ll container.
            view.setOnTouchListener((View v, MotionEvent event)->{
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        showBottomPop(v);
                        if (previewType == 0) {
                        } else if (previewType == 1) {
                            RelativeLayout ll = v.findViewById(R.id.ll);
                            ll.removeView(deskView);
                        } else {
                            RelativeLayout ll = v.findViewById(R.id.ll);
                            ll.removeView(lockview);
                            llList.get(vp.getCurrentItem()).removeView(lockview);
                        }
                    break;
                }
                return false;
            });

            return view;
        }
        /**
         * The view is removed from the container before caching, so instantiateItem can add it
         * again later without it already having a parent.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View)object;
            container.removeView(view);
            mViewCache.add(view);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so comparing identities is enough.
            return view == object;
        }
        public final class ViewHolder {
            public MyImageView imageView;
        }
    }
}
