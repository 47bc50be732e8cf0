package com.telvivia.bizhi1;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.guard.D;
import com.telvivia.bizhi1.ui.act.LaunchActivity;
import com.telvivia.bizhi1.ui.act.TabFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app under Robolectric, its host, with the stand-in server
 * as the HTTP proxy. It starts LaunchActivity, follows it to the tabs, and saves a picture of every
 * tab of the wallpaper set and of the novel set under target/screens. It checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.host();
        new File("target/screens").mkdirs();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        TestSupport.idleFor(500);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TabFragmentActivity tabs = Robolectric.buildActivity(TabFragmentActivity.class, next).setup().get();
        shoot(tabs, "wallpaper");
        tabs.mBottomTabView.setCurrentItem(3);
        TestSupport.idleFor(300);
        Intent novel = new Intent(tabs, TabFragmentActivity.class).putExtra(D.kXiao, true);
        shoot(Robolectric.buildActivity(TabFragmentActivity.class, novel).setup().get(), "novel");
    }

    private static void shoot(TabFragmentActivity activity, String set) throws Exception {
        for (int tab = 0; tab < 4; tab++) {
            activity.mBottomTabView.setCurrentItem(tab);
            TestSupport.idleFor(3000);
            View root = activity.selfview;
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + set + "-tab" + tab + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + file);
        }
    }
}
