/*
 * Shows the bitmap held in StaticData and, once storage read and write permissions are granted,
 * writes a JPEG copy of it whose path becomes camera_path. Each toolbar menu item picks one editor
 * activity and a request code, then starts that editor with camera_path as the "camera_path"
 * extra. A RESULT_OK reply replaces camera_path with the path the editor sends back and shows that
 * file, so every edit starts from the previous editor's output. The save item asks for
 * confirmation and then finishes with the current camera_path as this activity's result.
 */
package com.telvivia.bizhi1.ui.act;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import cn.jarlen.photoedit.demo.AddTextActivity;
import cn.jarlen.photoedit.demo.AddWatermarkActivity;
import cn.jarlen.photoedit.demo.DrawBaseActivity;
import cn.jarlen.photoedit.demo.EnhanceActivity;
import cn.jarlen.photoedit.demo.ImageCropActivity;
import cn.jarlen.photoedit.demo.ImageFilterActivity;
import cn.jarlen.photoedit.demo.MosaicActivity;
import cn.jarlen.photoedit.demo.PhotoFrameActivity;
import cn.jarlen.photoedit.demo.RevolveActivity;
import cn.jarlen.photoedit.demo.WarpActivity;
import cn.jarlen.photoedit.operate.OperateUtils;

import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.base.Constants;
import com.telvivia.bizhi1.base.StaticData;
import com.example.commonlib.utils.LogUtils;
import com.example.guard.D;
import com.example.guard.F;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MeituActivity extends PublicActivity implements Toolbar.OnMenuItemClickListener{

    private ImageView pictureShow;// 图片显示区域
    private Button addPictureFromCameraBtn;
    private Button addPictureFromPhotoBtn;

    private LinearLayout content_layout;

    OperateUtils operateUtils;
    /**
     * Path of the current working JPEG: first the copy written after the permission grant, then
     * each editor's returned file.
     */
    private String camera_path;
    private String tempPhotoPath;
    private File mCurrentPhotoFile;
    /**
     * Set together by onMenuItemClick just before an editor is started; intentType doubles as the
     * request code matched in onActivityResult.
     */
    private Class<?> intentClass;
    private int intentType = 0;
    private String photoPath = null;
    private int scale = 2;
    int width = 0;
    private Button testBtn;

    /**
     * Request codes passed to startActivityForResult; the values only need to be distinct from one
     * another.
     */
    private static final int CAMERA_WITH_DATA = 3023;
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int PHOTO_FRAME_WITH_DATA = 3024;
    private static final int PHOTO_MOSAIC_WITH_DATA = 3025;
    private static final int PHOTO_DRAW_WITH_DATA = 3026;
    private static final int PHOTO_CROP_WITH_DATA = 3027;
    private static final int PHOTO_FILTER_WITH_DATA = 3028;
    private static final int PHOTO_ENHANCE_WITH_DATA = 3029;
    private static final int PHOTO_REVOLVE_WITH_DATA = 3030;
    private static final int PHOTO_WARP_WITH_DATA = 3031;
    private static final int PHOTO_ADD_WATERMARK_DATA = 3032;
    private static final int PHOTO_ADD_TEXT_DATA = 3033;
    private static final int PHOTO_TEST_TEXT_DATA = 3034;

    /**
     * Writes the bitmap as name + ".jpg" inside Constants.filePath at JPEG quality 90 and returns
     * its absolute path, or null when an IOException is thrown. For example, name "123" yields
     * Constants.filePath/123.jpg.
     */
    public String SaveBitmap(Bitmap bitmap, String name){
        //bitmap 宽或高与屏幕尺寸一致时，按0.8倍缩小
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Only an exact match of either side against the value computed from D triggers the
        // shrink; a bitmap one pixel off keeps its size.
        if(w==D.DP2PX(D.WIDTH_SCREEN()) || h==D.DP2PX(D.HEIGHT_SCREEN())){
            Matrix matrix = new Matrix();
            matrix.postScale(0.8f,0.8f);
            // Scales both sides by 0.8 with filtering, e.g. 1080×1920 becomes 864×1536.
            bitmap = Bitmap.createBitmap(bitmap,0,0, w, h, matrix, true);
        }

        File filePath = new File(Constants.filePath);
        // mkdirs also creates any missing parent folders; its boolean result is not checked here.
        if (! filePath.exists()) filePath.mkdirs();
        File picFile = new File(Constants.filePath, name + ".jpg");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(picFile);
            // Quality 90 on the 0–100 scale; flush and close run only when compress reports
            // success.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)){
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            LogUtils.v("eee" + picFile.getAbsolutePath());
            return picFile.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.v("eee" + e.toString());
            e.printStackTrace();
            return null;
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews(R.layout.act_meitu);
        F.addView(statusView,selfview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_view_back);
        toolbar.setTitle("美图");
        toolbar.inflateMenu(R.menu.base_toolbar_menu);		//设置右上角的填充菜单
        toolbar.setOnMenuItemClickListener(this);		//菜单的监听
        toolbar.setNavigationOnClickListener(v -> finish());

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width in pixels, kept in the width field.
        width = dm.widthPixels;
        pictureShow = (ImageView) findViewById(R.id.pictureShow);

        content_layout = (LinearLayout) findViewById(R.id.mainLayout);
        operateUtils = new OperateUtils(this);
        // The StaticData bitmap is shown right away, before the permission answer arrives.
        pictureShow.setImageBitmap(StaticData.getBitmap());
        // A refusal closes the screen. A grant writes the initial working copy, named after the
        // current time in milliseconds so repeated visits produce distinct files. Until this runs,
        // camera_path is still null.
        onRequestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RequestPermissionsListener() {
            @Override
            public void result(boolean s) {
                if (!s) {
                    finish();
                } else {
                    camera_path = SaveBitmap(StaticData.getBitmap(), "" + System.currentTimeMillis());
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        // All eleven editor request codes are handled the same way; CAMERA_WITH_DATA and
        // PHOTO_PICKED_WITH_DATA have no case and are ignored.
        switch (requestCode) {
            case PHOTO_ADD_TEXT_DATA:
            case PHOTO_ADD_WATERMARK_DATA:
            case PHOTO_TEST_TEXT_DATA:
            case PHOTO_WARP_WITH_DATA:
            case PHOTO_REVOLVE_WITH_DATA:
            case PHOTO_ENHANCE_WITH_DATA:
            case PHOTO_FILTER_WITH_DATA:
            case PHOTO_CROP_WITH_DATA:
            case PHOTO_DRAW_WITH_DATA:
            case PHOTO_MOSAIC_WITH_DATA:
            case PHOTO_FRAME_WITH_DATA:
                // The edited file becomes the one the next editor and the saved result receive.
                camera_path = data.getStringExtra("camera_path");
                // decodeFile reads the whole file at full resolution into the preview.
                Bitmap bi = BitmapFactory.decodeFile(camera_path);
                pictureShow.setImageBitmap(bi);
                break;
        }
    }
    /**
     * The positive button hands camera_path back to the caller with RESULT_OK and closes this
     * screen; the negative button only dismisses the dialog and leaves editing open.
     */
    public void showNormalDialog(String title, String message){
        AlertDialog.Builder normalDialog = new  AlertDialog.Builder(this);
        normalDialog.setTitle(title);
        normalDialog.setMessage(message);
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("camera_path", camera_path);
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // 显示
        normalDialog.show();
    }
    /**
     * Set only by the save item and reset at the end of every click, so it suppresses the editor
     * launch for that single click.
     */
    boolean sure = false;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_addtv:
                intentClass = AddTextActivity.class;
                intentType = PHOTO_ADD_TEXT_DATA;
                break;
            case R.id.action_addwm:
                intentClass = AddWatermarkActivity.class;
                intentType = PHOTO_ADD_WATERMARK_DATA;
                break;
            case R.id.action_crop:
                intentClass = ImageCropActivity.class;
                intentType = PHOTO_CROP_WITH_DATA;
                break;
            case R.id.action_draw:
                intentClass = DrawBaseActivity.class;
                intentType = PHOTO_DRAW_WITH_DATA;
                break;
            case R.id.action_enchance:
                intentClass = EnhanceActivity.class;
                intentType = PHOTO_ENHANCE_WITH_DATA;
                break;
            case R.id.action_filter:
                intentClass = ImageFilterActivity.class;
                intentType = PHOTO_FILTER_WITH_DATA;
                break;
            case R.id.action_frame:
                intentClass = PhotoFrameActivity.class;
                intentType = PHOTO_FRAME_WITH_DATA;
                break;
            case R.id.action_mosaic:
                intentClass = MosaicActivity.class;
                intentType = PHOTO_MOSAIC_WITH_DATA;
                break;
            case R.id.action_rotate:
                intentClass = RevolveActivity.class;
                intentType = PHOTO_REVOLVE_WITH_DATA;
                break;
            case R.id.action_save:
                sure = true;
                showNormalDialog("保存","确定保存修改嘛?");
                break;
            case R.id.action_wrap:
                intentClass = WarpActivity.class;
                intentType = PHOTO_WARP_WITH_DATA;
                break;
            default:
                intentClass = null;
                intentType = 0;
                break;

        }
        // Save has already opened the confirmation dialog, so no editor is launched on that click.
        if(!sure) {
            Intent intent = new Intent(MeituActivity.this, intentClass);
            intent.putExtra("camera_path", camera_path);
            startActivityForResult(intent, intentType);
        }
        sure = false;
        // Reports the click as not consumed.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
