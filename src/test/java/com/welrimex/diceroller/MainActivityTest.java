/*
 * Robolectric tests for MainActivity: they check the button labels and the banner's colour, and
 * they press dice buttons and decode the picture sent in the resulting share intent. Each grid is
 * checked for size and for the colour sampled at the same point in every 100-pixel slot, compared
 * against the raw face images. One test checks that a roll that cannot be written starts no
 * activity at all.
 */
package com.welrimex.diceroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets a freshly set-up
     * activity with no clicks carried over.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    @Test
    public void mainScreenShowsTheButtonsAndTheBanner() {
        int[] ids = {R.id.diceOne, R.id.diceTwo, R.id.diceThree, R.id.diceFour, R.id.diceFive, R.id.diceSix, R.id.dicePoker};
        String[] words = {"1 die", "2 dice", "3 dice", "4 dice", "5 dice", "6 dice", "Poker dice"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(words[i], ((Button) activity.findViewById(ids[i])).getText().toString());
        }
        AdView ad = (AdView) activity.findViewById(R.id.adView);
        // The cast requires the banner's background to be a plain colour; any other drawable fails
        // the test with a ClassCastException.
        assertEquals(Color.GRAY, ((ColorDrawable) ad.getBackground()).getColor());
    }

    @Test
    public void threeDiceAreSharedInTwoRowsWithABlankSlot() {
        // Two rows give four slots: slots 0 to 2 must show faces and slot 3 must be blank.
        assertSlots(press(R.id.diceThree), 2, 3, R.raw.one, R.raw.two, R.raw.three, R.raw.four, R.raw.five, R.raw.six);
    }

    @Test
    public void pokerDiceAreSharedInThreeRowsWithABlankSixthSlot() {
        // Three rows give six slots: slots 0 to 4 must show poker faces and slot 5 must be blank.
        assertSlots(press(R.id.dicePoker), 3, 5, R.raw.poker1, R.raw.poker2, R.raw.poker3, R.raw.poker4, R.raw.poker5, R.raw.poker6);
    }

    @Test
    public void aRollThatCannotBeWrittenIsNotShared() throws Exception {
        // A plain file where the picture folder should be makes writing temp.png fail.
        new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name)).createNewFile();
        activity.findViewById(R.id.diceThree).performClick();
        activity.findViewById(R.id.dicePoker).performClick();
        // getNextStartedActivity takes one started intent per call, so null here shows that
        // neither click started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Two 100-pixel slots a row: the first dice slots show one of the faces, the rest are blank. */
    private void assertSlots(Bitmap png, int rows, int dice, int... raws) {
        assertEquals(200, png.getWidth());
        assertEquals(rows * 100, png.getHeight());
        Set<Integer> shown = faces(raws);
        Set<Integer> blank = faces(R.raw.blank);
        for (int slot = 0; slot < rows * 2; slot++) {
            // The column is slot % 2 and the row is slot / 2, e.g. slot 3 is sampled at (150,
            // 142), the same offset (50, 42) that faces() samples in each raw image.
            assertTrue((slot < dice ? shown : blank).contains(png.getPixel(50 + slot % 2 * 100, 42 + slot / 2 * 100)));
        }
    }

    private Bitmap press(int id) {
        activity.findViewById(id).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.telegram.messenger", sent.getPackage());
        assertEquals("image/*", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The extra's path is read as a local file path and decoded straight from disk.
        return BitmapFactory.decodeFile(stream.getPath());
    }

    private Set<Integer> faces(int... raws) {
        Set<Integer> colours = new HashSet<>();
        for (int raw : raws) {
            // One pixel per raw image; the set merges faces that share a colour, so a slot passes
            // if it matches any of them.
            colours.add(BitmapFactory.decodeResource(activity.getResources(), raw).getPixel(50, 42));
        }
        return colours;
    }
}
