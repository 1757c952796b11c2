/*
 * Runs the app once under Robolectric with native graphics and draws the window's decor view into
 * a bitmap written as a PNG. It then prints the card names, master values and timer label found on
 * screen. Host.start supplies the started service and the launched activity, and Host.run advances
 * the main looper.
 */
package com.telvaza.calm.music;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README): runs the app under Robolectric, saves the window as target/app-start.png
 * and prints what is on screen. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host host = Host.start();
        // One more second of looper time lets layout and startup work finish before the window is
        // drawn.
        Host.run(1000);
        View window = host.activity.getWindow().getDecorView();
        // The bitmap matches the window size; ARGB_8888 uses four bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        RecyclerView grid = host.activity.findViewById(R.id.rvSoundBoxes);
        StringBuilder names = new StringBuilder();
        // Counts only the cards the RecyclerView has laid out as children, not every item in its
        // adapter.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.append(i == 0 ? "" : ", ").append(((TextView) grid.getChildAt(i).findViewById(R.id.tvName)).getText());
        }
        System.out.println("Sound boxes on screen (" + grid.getChildCount() + "): " + names);
        System.out.println("Master volume: " + host.text(R.id.tvMasterVolumeValue)
                + ", master balance: " + host.text(R.id.tvMasterBalanceValue));
        System.out.println("Timer label: \"" + host.text(R.id.tvSleepTimer) + "\"");
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
