/*
 * Hosts MainActivity under Robolectric, draws its window's decor view into a bitmap and writes it
 * as a PNG to target/screen.png. It then takes the comma-separated view id names from the press
 * system property, clicks each one in turn, prints the share intent that click started and copies
 * the shared file to target/<name>.png.
 */
package com.welrimex.diceroller;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: Robolectric hosts MainActivity, saves its screen, then presses the buttons named in -Dpress. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size as laid out by setupActivity, and ARGB_8888 keeps
        // every colour channel.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Without the property the default "" splits to a single empty entry, so nothing is
        // pressed; an entry like "diceOne,,dicePoker" also yields an empty middle entry, skipped
        // below.
        for (String id : System.getProperty("press", "").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            // The name is looked up in the app's resources at run time, so any id name from the
            // layout can be passed, e.g. diceThree.
            activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            System.out.println(id + ": " + sent.getAction() + " " + sent.getPackage() + " " + sent.getType() + " " + stream);
            // REPLACE_EXISTING lets repeated runs overwrite the previous copy rather than fail on
            // an existing file.
            Files.copy(Paths.get(stream.getPath()), Paths.get("target", id + ".png"), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
