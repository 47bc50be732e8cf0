/*
 * Runs a collage screen. A three-column grid of gallery photos, loaded through MediaStoreHelper
 * once storage permission is granted, fills selectedPaths through its checked-change listener.
 * Each change redraws the collage with compose, which asks TemplateUtils for the slot layout for
 * that many photos and draws each photo into a 750 x 1334 bitmap. The OK button in the navigation
 * bar saves the current collage as a JPEG under Constants.ROOT_PATH, has the media scanner index
 * it, and adds it at the head of the 壁纸制作 list.
 */
package com.telvivia.bizhi1.ui.act;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.base.Constants;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.example.guard.D;
import com.example.guard.F;
import com.newtonker.jigsawdemo.adapter.PhotoGridAdapter;
import com.newtonker.jigsawdemo.event.OnItemCheckListener;
import com.newtonker.jigsawdemo.event.OnPhotoCheckedChangeListener;
import com.newtonker.jigsawdemo.model.Photo;
import com.newtonker.jigsawdemo.model.PhotoDirectory;
import com.newtonker.jigsawdemo.utils.MediaStoreHelper;
import com.newtonker.jigsawdemo.utils.TemplateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collage: the user picks 1 to 4 photos, they are laid into one picture by the layout for that
 * count, and OK saves it as a JPEG and puts it first in the made-wallpaper list (壁纸制作).
 */
public class JigsawActivity extends PublicActivity {
    /**
     * Output size in pixels; slot rectangles are multiplied by these, so slots are given as
     * fractions of the picture.
     */
    private static final int COLLAGE_WIDTH = 750;
    private static final int COLLAGE_HEIGHT = 1334;

    private final List<PhotoDirectory> directories = new ArrayList<>();
    private final List<String> selectedPaths = new ArrayList<>();
    private PhotoGridAdapter photoGridAdapter;
    private ImageView preview;
    /**
     * The last composed collage; it is null whenever compose found no slots, and save checks for
     * that.
     */
    Bitmap collage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBtn.setText(AbStrUtil.l10n("拼图"));

        Button okBtn = new Button(this);
        naviView.addView(okBtn, D.FRAME(D.WIDTH(naviView) - 30 - 10, (D.HEIGHT(naviView) - 30) / 2, 30, 30));
        okBtn.setBackgroundResource(R.drawable.ok_blue);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        View view = View.inflate(this, R.layout.activity_jigsaw, null);
        selfview.addView(view, D.FRAME(0, D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN() - (D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR)));
        preview = view.findViewById(R.id.jigsaw_preview);
        RecyclerView photoArea = view.findViewById(R.id.photo_area);
        photoArea.setLayoutManager(new GridLayoutManager(this, 3));
        photoGridAdapter = new PhotoGridAdapter(this, directories);
        photoArea.setAdapter(photoGridAdapter);
        photoGridAdapter.setOnItemCheckListener(new OnItemCheckListener() {
            @Override
            public boolean OnItemCheck(int position, Photo photo, boolean isCheck, int selectedItemCount) {
                // False is returned, with a toast, when isCheck is false and selectedItemCount has
                // reached DEFAULT_MAX_COUNT; every other tap gets true.
                if (!isCheck && selectedItemCount >= PhotoPickerActivity.DEFAULT_MAX_COUNT) {
                    Toast.makeText(JigsawActivity.this, getString(R.string.over_max_count_tips, PhotoPickerActivity.DEFAULT_MAX_COUNT), Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        });
        photoGridAdapter.setOnPhotoCheckedChangeListener(new OnPhotoCheckedChangeListener() {
            @Override
            public void onCheckedChange(ArrayList<String> photos) {
                // The adapter passes the whole current selection, so the list is replaced rather
                // than merged, then the collage is redrawn.
                selectedPaths.clear();
                selectedPaths.addAll(photos);
                showCollage();
            }
        });

        onRequestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RequestPermissionsListener() {
            @Override
            public void result(boolean success) {
                // Without storage access there is nothing to pick from, so the screen closes.
                if (!success) {
                    finish();
                    return;
                }
                MediaStoreHelper.getPhotoDirs(JigsawActivity.this, new MediaStoreHelper.PhotosResultCallback() {
                    @Override
                    public void onResultCallback(List<PhotoDirectory> dirs) {
                        directories.clear();
                        directories.addAll(dirs);
                        photoGridAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /** Each picture fills its slot, centre-cropped; slots with no readable picture stay white. */
    static Bitmap compose(List<String> paths) {
        // The layout depends only on the photo count, and slot i is drawn from paths.get(i), so
        // the template must give no more slots than there are paths.
        List<RectF> slots = TemplateUtils.getSlotLayoutList(null, TemplateUtils.getJigsawType(paths.size()), paths);
        // No slots means no collage; save treats null as nothing selected.
        if (slots.isEmpty()) return null;
        Bitmap out = Bitmap.createBitmap(COLLAGE_WIDTH, COLLAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < slots.size(); i++) {
            RectF slot = slots.get(i);
            // Fractions become pixels: a slot from 0 to 0.5 across and 0 to 1 down becomes (0, 0,
            // 375, 1334).
            Rect dst = new Rect(Math.round(slot.left * COLLAGE_WIDTH), Math.round(slot.top * COLLAGE_HEIGHT),
                    Math.round(slot.right * COLLAGE_WIDTH), Math.round(slot.bottom * COLLAGE_HEIGHT));
            Bitmap picture = BitmapFactory.decodeFile(paths.get(i));
            // dst.isEmpty also catches slots that round to no width or height.
            if (picture == null || dst.isEmpty()) continue;
            // The larger scale makes the photo cover the whole slot, and src is the slot's shape
            // in photo pixels, centred. For a 375 x 1334 slot and a 1000 x 1000 photo, scale is
            // 1.334, so w = 281, h = 1000 and src = (359, 0, 640, 1000).
            float scale = Math.max(dst.width() / (float) picture.getWidth(), dst.height() / (float) picture.getHeight());
            int w = Math.round(dst.width() / scale);
            int h = Math.round(dst.height() / scale);
            Rect src = new Rect((picture.getWidth() - w) / 2, (picture.getHeight() - h) / 2,
                    (picture.getWidth() + w) / 2, (picture.getHeight() + h) / 2);
            canvas.drawBitmap(picture, src, dst, null);
        }
        return out;
    }

    private void showCollage() {
        collage = compose(selectedPaths);
        preview.setImageBitmap(collage);
    }

    private void save() {
        if (collage == null) {
            Toast.makeText(this, AbStrUtil.l10n("请选择图片"), Toast.LENGTH_SHORT).show();
            return;
        }
        // If the folder cannot be made, opening the file fails and lands in the catch below.
        File dir = new File(Constants.ROOT_PATH);
        dir.mkdirs();
        // One timestamp names both the file and the list entry's ID, so the two stay paired.
        long now = System.currentTimeMillis();
        File file = new File(dir, "jigsaw_" + now + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            collage.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Toast.makeText(this, AbStrUtil.l10n("保存失败"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Asks the media scanner to index the new file so galleries can see it.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        String filename = String.format(D.FILE_BIZHI_categoryDic, "壁纸制作");
        Map mapp = F.toMap(F.read(filename));
        List bookArr = F.getList(mapp, "bookArr");
        Map item = new HashMap();
        item.put("src", file.getAbsolutePath());
        item.put("ID", "jigsaw_" + now);
        // The new entry, holding only src and ID, goes to index 0 so it lists before earlier ones.
        bookArr.add(0, item);
        mapp.put("bookArr", bookArr);
        F.write(filename, mapp);
        Toast.makeText(this, AbStrUtil.l10n("已保存到壁纸制作"), Toast.LENGTH_SHORT).show();
        finish();
    }
}
