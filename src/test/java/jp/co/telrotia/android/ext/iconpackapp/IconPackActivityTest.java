package jp.co.telrotia.android.ext.iconpackapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import jp.co.telrotia.android.ext.iconpackapp.sample.R;
import jp.co.telrotia.android.ext.iconpackapp.sample.SampleIconPackActivity;

@RunWith(RobolectricTestRunner.class)
public class IconPackActivityTest {

    static Intent pick(int sdkVersion) {
        return new Intent("jp.co.telrotia.android.iconpack.PICK").putExtra("sdkVersion", sdkVersion);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void tap(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.icon_grid);
        grid.performItemClick(null, position, position);
    }

    @Test
    public void gridShowsEachIconAndScalesTallBitmaps() {
        SampleIconPackActivity activity = start(SampleIconPackActivity.class, null);
        GridView grid = activity.findViewById(R.id.icon_grid);
        assertEquals(3, grid.getAdapter().getCount());
        ImageView small = (ImageView) grid.getAdapter().getView(0, null, grid);
        assertEquals(48, small.getDrawable().getIntrinsicHeight());
        Bitmap tall = ((BitmapDrawable) ((ImageView) grid.getAdapter().getView(2, null, grid)).getDrawable()).getBitmap();
        assertEquals(60, tall.getHeight());
        assertEquals(30, tall.getWidth());
        Spannable rights = (Spannable) ((TextView) activity.findViewById(R.id.rights_text)).getText();
        assertEquals("https://example.com/iconpack", rights.getSpans(0, rights.length(), URLSpan.class)[0].getURL());
        assertEquals(View.GONE, activity.findViewById(R.id.am_status_layer).getVisibility());
    }

    @Test
    public void pickReturnsTheTappedIcon() {
        SampleIconPackActivity activity = start(SampleIconPackActivity.class, pick(3));
        tap(activity, 1);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(R.drawable.sample_green, result.getIntExtra("resourceId", 0));
        assertEquals(activity.getPackageName() + ":drawable/sample_green", result.getStringExtra("resourceName"));
        assertEquals(activity.getPackageName(), result.getStringExtra("package"));
        assertEquals("sample-iconpack-key", result.getStringExtra("auth"));
        assertEquals(3, result.getIntExtra("sdkVersion", 0));
        assertEquals(null, result.getStringExtra("assetName"));
    }
}
