/*
 * Rolls dice on button taps, draws the faces into one PNG image with a date-time stamp, and shares
 * that image with one messaging app chosen by package name. Each dice handler passes a count to
 * generarImagen, and the poker handler calls generarImagenPoker. Both get a fresh file from
 * createFile, join face bitmaps into rows of two with overlay, stack the rows, stamp text with
 * mark and write the PNG, then sendImage shares the file. The total field is shared state:
 * getRandomImage adds to it during generarImagen's loop, and the stamp reads it right after.
 */
package com.welrimex.diceroller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Calendar;

public class MainActivity extends Activity {
    /**
     * Sum of the pips in the latest generarImagen roll; blank positions add nothing, and
     * generarImagenPoker never touches it.
     */
    private int total = 0;

    /**
     * The ad is requested only when the layout contains adView, so a layout without that view
     * still opens without a null dereference.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdView mAdView = findViewById(R.id.adView);
        if (mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * The six dice handlers differ only in the count they pass; each one rolls and shares at once,
     * with no state kept between taps besides total.
     */
    public void onClickDiceOne(View v) {
        File image = generarImagen(1);
        sendImage(image);
    }

    public void onClickDiceTwo(View v) {
        File image = generarImagen(2);
        sendImage(image);
    }

    public void onClickDiceThree(View v) {
        File image = generarImagen(3);
        sendImage(image);
    }

    public void onClickDiceFour(View v) {
        File image = generarImagen(4);
        sendImage(image);
    }

    public void onClickDiceFive(View v) {
        File image = generarImagen(5);
        sendImage(image);
    }

    public void onClickDiceSix(View v) {
        File image = generarImagen(6);
        sendImage(image);
    }

    public void onClickDicePoker(View v) {
        File image = generarImagenPoker();
        sendImage(image);
    }

    private void sendImage(File image) {
        // A roll whose picture could not be written is not shared.
        if (image == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The send is restricted to this one package; if no activity in it accepts the intent,
        // startActivity throws ActivityNotFoundException.
        intent.setPackage("org.telegram.messenger");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        startActivity(intent);
    }

    private File generarImagen(int numOfDices) {
        File image = createFile();
        FileOutputStream fout = null;
        // total is reset here and accumulated as a side effect of getRandomImage, so it must be
        // cleared before the loop and read only after it.
        this.total = 0;
        try {
            fout = new FileOutputStream(image);
            Bitmap imgResultado = null;
            // y numbers the dice positions and advances twice per row. For numOfDices 3, the first
            // pass draws positions 1 and 2, and the second draws position 3 plus a blank for
            // position 4, after which 4 < 3 ends the loop with two rows.
            int y = 0;
            // Each row holds two dice; positions past numOfDices are drawn blank
            while (y < numOfDices) {
                y++;
                Bitmap image1 = BitmapFactory.decodeResource(getResources(), getRandomImage(numOfDices, y));
                y++;
                Bitmap image2 = BitmapFactory.decodeResource(getResources(), getRandomImage(numOfDices, y));
                if (imgResultado == null) {
                    // The first row becomes the image, and every later row is stacked beneath it.
                    imgResultado = overlay(image1, image2, true);
                } else {
                    Bitmap row = overlay(image1, image2, true);
                    imgResultado = overlay(imgResultado, row, false);
                }
            }
            String mydate = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
            imgResultado = mark(imgResultado, getString(R.string.total) + ": " + this.total + "  (" + mydate + ")");
            // PNG is lossless, so the quality value 50 is ignored by the compressor.
            imgResultado.compress(Bitmap.CompressFormat.PNG, 50, fout);
        } catch (Exception e) {
            Log.e("pruebas", e.toString());
            // Any failure while decoding, drawing or writing turns the result into null, which
            // sendImage treats as nothing to share.
            image = null;
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e) {
                    Log.e("pruebas", e.toString());
                }
            }
        }
        // The same temp.png is returned on every call, so each new roll replaces the previous
        // image before it is shared; null is returned when it could not be written.
        return image;
    }

    /**
     * Lays out six slots as three rows of two, where the first five get random poker faces and the
     * sixth is always blank. The stamp carries only the date, with no total.
     */
    private File generarImagenPoker() {
        File image = createFile();
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(image);
            Bitmap image1 = BitmapFactory.decodeResource(getResources(), getRandomImagePoker(true));
            Bitmap image2 = BitmapFactory.decodeResource(getResources(), getRandomImagePoker(true));
            Bitmap imgResultado1 = overlay(image1, image2, true);
            Bitmap image3 = BitmapFactory.decodeResource(getResources(), getRandomImagePoker(true));
            Bitmap image4 = BitmapFactory.decodeResource(getResources(), getRandomImagePoker(true));
            Bitmap imgResultado2 = overlay(image3, image4, true);
            Bitmap image5 = BitmapFactory.decodeResource(getResources(), getRandomImagePoker(true));
            Bitmap image6 = BitmapFactory.decodeResource(getResources(), getRandomImagePoker(false));
            Bitmap imgResultado3 = overlay(image5, image6, true);
            // The first two rows are stacked first, and then the third row is added below that
            // pair.
            Bitmap imgResultado4 = overlay(imgResultado1, imgResultado2, false);
            Bitmap imgResultado5 = overlay(imgResultado4, imgResultado3, false);
            String mydate = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
            Bitmap imgResultado6 = mark(imgResultado5, mydate);
            imgResultado6.compress(Bitmap.CompressFormat.PNG, 50, fout);
        } catch (Exception e) {
            Log.e("pruebas", e.toString());
            image = null;
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e) {
                    Log.e("pruebas", e.toString());
                }
            }
        }
        return image;
    }

    /**
     * Builds the path temp.png inside a folder named after the app label at the external storage
     * root. mkdir creates only that last folder level, and its result is not checked. Any old file
     * is deleted so that the next write starts from an empty file.
     */
    private File createFile() {
        String filename = "temp.png";
        String folder = getString(getApplicationInfo().labelRes);
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + folder);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        File image = new File(mediaStorageDir, filename);
        if (image.exists()) {
            image.delete();
            image = new File(mediaStorageDir, filename);
        }
        return image;
    }

    /**
     * With join true, bmp2 is placed to the right of bmp1, and the height comes from bmp1 alone.
     * With join false, bmp2 is placed below, and the width comes from bmp1 alone. Any larger
     * second bitmap is cropped. For example, two 100x100 faces make a 200x100 row, and two such
     * rows stack into 200x200.
     */
    private static Bitmap overlay(Bitmap bmp1, Bitmap bmp2, boolean join) {
        Bitmap bmOverlay = null;
        if (join) {
            bmOverlay = Bitmap.createBitmap(bmp1.getWidth() + bmp2.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        } else {
            bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight() + bmp2.getHeight(), bmp1.getConfig());
        }
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        if (join) {
            canvas.drawBitmap(bmp2, bmp1.getWidth(), 0.0f, null);
        } else {
            canvas.drawBitmap(bmp2, 0.0f, bmp1.getHeight(), null);
        }
        return bmOverlay;
    }

    /**
     * Copies src into a new bitmap of the same size and config, then writes the text over it. The
     * result is a new bitmap, and src is left as it was.
     */
    private Bitmap mark(Bitmap src, String watermark) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0.0f, 0.0f, null);
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setTextSize(16.0f);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create("", Typeface.BOLD));
        // The baseline sits 10 pixels from the left edge and 6 above the bottom, so the text
        // overlaps the lowest row of dice.
        canvas.drawText(watermark, 10.0f, h - 6, paint);
        return result;
    }

    /**
     * Positions past numOfDices return the blank face and add nothing to total. Any other position
     * rolls a value from 1 to 6, adds it to total, and maps it to the matching face resource.
     */
    private int getRandomImage(int numOfDices, int actual) {
        if (numOfDices < actual) {
            return R.raw.blank;
        }
        int randomDice = getRandomValue(1, 6);
        this.total += randomDice;
        return randomDice == 1 ? R.raw.one : randomDice == 2 ? R.raw.two : randomDice == 3 ? R.raw.three : randomDice == 4 ? R.raw.four : randomDice == 5 ? R.raw.five : R.raw.six;
    }

    /**
     * Only the slot passed false gets the blank image, and a random roll is made only when
     * showRandom is true.
     */
    private int getRandomImagePoker(Boolean showRandom) {
        if (showRandom) {
            int randomDice = getRandomValue(1, 6);
            return randomDice == 1 ? R.raw.poker1 : randomDice == 2 ? R.raw.poker2 : randomDice == 3 ? R.raw.poker3 : randomDice == 4 ? R.raw.poker4 : randomDice == 5 ? R.raw.poker5 : R.raw.poker6;
        }
        return R.raw.blank;
    }

    /**
     * Math.random gives a value in [0, 1), and scaling by max - min + 1 spreads it over that many
     * whole steps. With min 1 and max 6, a draw of 0.99 gives floor(5.94 + 1) = 6, and a draw of
     * 0.0 gives 1, so both ends are included.
     */
    private Integer getRandomValue(Integer min, Integer max) {
        return (int) Math.floor((Math.random() * ((max - min) + 1)) + min);
    }
}
