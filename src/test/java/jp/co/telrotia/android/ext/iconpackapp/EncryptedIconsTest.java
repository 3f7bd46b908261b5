/*
 * Checks that encrypted thumbnails are decrypted with the pack's key and shown by both screens.
 * The two subclasses override the key and asset hooks, and the static asset tells them which file
 * to read, so each test sets it before building an activity. Images arrive from a loader thread
 * through the main looper, so tests idle the looper while polling. The missing-file test runs
 * ioErrorDialogFinishes on both screens.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.telrotia.android.ext.iconpackapp.resizer.BitmapDrawableFactory;
import jp.co.telrotia.android.ext.iconpackapp.resizer.DrawableResizer;
import jp.co.telrotia.android.ext.iconpackapp.sample.R;
import jp.co.telrotia.android.ext.iconpackapp.sample.SampleIconPackActivity;
import jp.co.telrotia.android.ext.iconpackapp.sample.SampleListIconPackActivity;

/**
 * src/test/assets/encrypted/sample_blue.dat is the sample's blue icon (64x128) encrypted under KEY:
 * openssl enc -aes-128-cbc -K 102030405060708090a0b0c0d0e0f0ff -iv 102030405060708090a0b0c0d0e0f0ff
 *   -in src/main/res/drawable/sample_blue.png -out src/test/assets/encrypted/sample_blue.dat
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedIconsTest {

    /**
     * One int per key byte, returned by getKeyBytes in both subclasses.
     */
    static final int[] KEY = {16, 32, 48, 64, 80, 96, 112, 128, 144, 160, 176, 192, 208, 224, 240, 255};

    static String asset;

    public static class EncryptedGrid extends SampleIconPackActivity {
        @Override protected int[] getKeyBytes() { return KEY; }
        /**
         * Every icon index reads the same file, so all cells show the same decrypted image.
         */
        @Override protected String getThumbnailAssetPath(int iconIndex, int resourceId) { return asset; }
    }

    public static class EncryptedList extends SampleListIconPackActivity {
        @Override protected int[] getKeyBytes() { return KEY; }
        @Override protected String getThumbnailAssetPath(int iconIndex, int resourceId) { return asset; }
    }

    /** Runs the main looper while the loader's thread works, until the cell shows a bitmap this tall. */
    static Bitmap shown(ImageView cell, int height) throws InterruptedException {
        ListIconPackActivityTest.idleUntil(() -> cell.getDrawable() instanceof BitmapDrawable
            && ((BitmapDrawable) cell.getDrawable()).getBitmap().getHeight() == height);
        return ((BitmapDrawable) cell.getDrawable()).getBitmap();
    }

    static List<Thread> loaderThreads() {
        List<Thread> threads = new ArrayList<Thread>();
        // getAllStackTraces lists only live threads, so a finished loader drops out; callers diff
        // two snapshots to ignore threads left by other tests.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ViewUpdater")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** Waits on the main looper until the ioerror dialog shows, then taps its button. */
    static void ioErrorDialogFinishes(android.app.Activity activity) throws InterruptedException {
        ListIconPackActivityTest.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Read error|An icon could not be read.|OK|", IconPackActivityTest.shownDialog());
        // Not cancelable, so the button is the only way out, and pressing it must finish the
        // activity.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        IconPackActivityTest.click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gridShowsTheDecryptedThumbnailScaledAndStopsItsThreadOnDestroy() throws Exception {
        asset = "encrypted/sample_blue.dat";
        List<Thread> others = loaderThreads();
        ActivityController<EncryptedGrid> controller = Robolectric.buildActivity(EncryptedGrid.class).setup();
        GridView grid = controller.get().findViewById(R.id.icon_grid);
        // The 64x128 source is scaled to a 120-pixel height and keeps its 1:2 ratio: 128 to 120 is
        // a factor of 0.9375, and 64 times 0.9375 gives the width of 60.
        Bitmap bitmap = shown((ImageView) grid.getChildAt(0), 120);
        assertEquals(120, bitmap.getHeight());
        assertEquals(60, bitmap.getWidth());

        List<Thread> threads = loaderThreads();
        threads.removeAll(others);
        // Exactly one new loader thread; destroying the activity must end it within the
        // five-second join.
        assertEquals(1, threads.size());
        controller.destroy();
        threads.get(0).join(5000);
        assertFalse(threads.get(0).isAlive());
    }

    @Test
    public void listShowsTheDecryptedIconResized() throws Exception {
        asset = "encrypted/sample_blue.dat";
        // Only create runs first, so the resizer can be wrapped before start and resume load the
        // rows.
        ActivityController<EncryptedList> controller = Robolectric.buildActivity(EncryptedList.class).create();
        // Synchronized since resize may run on a thread other than the test's.
        final List<String> given = Collections.synchronizedList(new ArrayList<String>());
        final AbstractListIconPackActivity activity = controller.get();
        final DrawableResizer resizer = activity.imageResizer;
        activity.imageResizer = new DrawableResizer() {
            @Override public void init(Context context, BitmapDrawableFactory compat, int size) { }
            @Override public Drawable resize(Drawable src) {
                given.add(src.getIntrinsicWidth() + "x" + src.getIntrinsicHeight());
                return resizer.resize(src);
            }
        };
        controller.start().resume().visible();
        IconPackListAdapter adapter = ListIconPackActivityTest.loaded(controller.get(), 3);
        // Each source reaches the resizer at its decrypted 64x128 size, once per row, and comes
        // out 48x48.
        assertEquals(Arrays.asList("64x128", "64x128", "64x128"), given);
        Drawable icon = ListIconPackActivityTest.row(adapter, 0).getCompoundDrawables()[0];
        assertEquals(48, icon.getIntrinsicWidth());
        assertEquals(48, icon.getIntrinsicHeight());
    }

    @Test
    public void missingAssetShowsTheIoErrorDialogWhoseButtonFinishes() throws Exception {
        asset = "encrypted/missing.dat";
        ioErrorDialogFinishes(Robolectric.buildActivity(EncryptedGrid.class).setup().get());
        // Reset so the second check sees the list screen's dialog, not the grid's.
        ShadowAlertDialog.reset();
        ioErrorDialogFinishes(Robolectric.buildActivity(EncryptedList.class).setup().get());
    }
}
