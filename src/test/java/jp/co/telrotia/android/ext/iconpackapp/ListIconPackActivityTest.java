/*
 * Robolectric tests for the list-style icon pack picker. The activity is built with the pick
 * intent from IconPackActivityTest and first shows a single loading row. After start and resume, a
 * loader thread fills the adapter with labelled, resized icon rows, and clicking a row finishes
 * the activity with the chosen resource id. Because the icons arrive off the main thread,
 * idleUntil and loaded poll and drain the main looper so that posted work reaches the adapter. The
 * other tests check that items keep their icons when there is no resizer, and how the 48-pixel
 * resizer treats icons that are too large, too small or already fitting.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.telrotia.android.ext.iconpackapp.resizer.DrawableResizer;
import jp.co.telrotia.android.ext.iconpackapp.resizer.ResizerFactory;
import jp.co.telrotia.android.ext.iconpackapp.sample.R;
import jp.co.telrotia.android.ext.iconpackapp.sample.SampleListIconPackActivity;

@RunWith(RobolectricTestRunner.class)
public class ListIconPackActivityTest {

    /** A pack that labels its icons. */
    public static class LabelledPack extends SampleListIconPackActivity {
        /**
         * Labels by position, so the first test can expect "Icon 0" to "Icon 2".
         */
        @Override protected String getLabel(int position, int resourceId) { return "Icon " + position; }
    }

    /** Runs the main looper, while a background thread works, until done holds or 5 s have passed. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms make the 5 s limit. The condition is checked before each sleep, so
        // one that already holds returns at once, and idling after each sleep runs whatever the
        // worker has posted to the main thread.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the loader thread has swapped in the icons, or fails. */
    static IconPackListAdapter loaded(Activity activity, int count) throws InterruptedException {
        IconPackListAdapter adapter = (IconPackListAdapter) ((SampleListIconPackActivity) activity).getListAdapter();
        idleUntil(() -> adapter.getCount() == count);
        // idleUntil returns quietly on timeout, so this assert is what turns a slow or stuck load
        // into a test failure.
        assertEquals(count, adapter.getCount());
        return adapter;
    }

    static TextView row(IconPackListAdapter adapter, int position) {
        // The cast relies on each row being a TextView whose left compound drawable is the icon.
        return (TextView) adapter.getView(position, null, null);
    }

    @Test
    public void listShowsLoadingThenEveryIconResizedAndPicks() throws Exception {
        ActivityController<LabelledPack> controller =
            Robolectric.buildActivity(LabelledPack.class, IconPackActivityTest.pick(3)).create();
        IconPackListAdapter adapter = (IconPackListAdapter) controller.get().getListAdapter();
        // Before start only the placeholder row exists, so the count is 1 rather than the three
        // icons picked.
        assertEquals(1, adapter.getCount());
        assertEquals("Loading...", row(adapter, 0).getText().toString());

        controller.start().resume().visible();
        loaded(controller.get(), 3);
        for (int i = 0; i < 3; i++) {
            assertEquals("Icon " + i, row(adapter, i).getText().toString());
            // Index 0 of getCompoundDrawables is the left drawable, and 48 is the square size the
            // icons are expected to be resized to.
            Drawable icon = row(adapter, i).getCompoundDrawables()[0];
            assertEquals(48, icon.getIntrinsicWidth());
            assertEquals(48, icon.getIntrinsicHeight());
        }

        ListView list = controller.get().getListView();
        // Position 2 is the third icon, which the test expects to be sample_blue. It must come
        // back under the resourceId extra of the result intent.
        list.performItemClick(null, 2, 2);
        assertTrue(controller.get().isFinishing());
        assertEquals(R.drawable.sample_blue,
            shadowOf(controller.get()).getResultIntent().getIntExtra("resourceId", 0));
    }

    @Test
    public void itemsKeepTheirIconWhenNoResizerIsSet() {
        AbstractListIconPackActivity activity =
            Robolectric.buildActivity(SampleListIconPackActivity.class).create().get();
        // With the resizer cleared, makeListItems must still give every item a drawable rather
        // than null.
        activity.imageResizer = null;
        for (Object item : activity.makeListItems()) {
            assertNotNull(((IconPackListItem) item).icon);
        }
    }

    private static Drawable solid(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
    }

    @Test
    public void resizerShrinksAndEnlargesIntoTheSquareAndKeepsWhatFits() {
        DrawableResizer resizer = ResizerFactory.createResizer(RuntimeEnvironment.getApplication(), 48);
        // 96x48 is too wide and 12x24 too small, and both must come out exactly 48x48.
        for (Drawable source : new Drawable[] {solid(96, 48), solid(12, 24)}) {
            Bitmap resized = ((BitmapDrawable) resizer.resize(source)).getBitmap();
            assertEquals(48, resized.getWidth());
            assertEquals(48, resized.getHeight());
        }
        // 48x30 already fits inside the 48 square, so the same object must come back, not a new
        // drawable.
        Drawable fitting = solid(48, 30);
        assertSame(fitting, resizer.resize(fitting));
    }
}
