/*
 * Drives the sample grid screen through Robolectric and checks what each tap returns or starts.
 * pick builds the caller's PICK intent, start runs an activity through setup, tap clicks a grid
 * cell, and shownDialog and click read and press the latest alert. RawPack and AdFreePack override
 * optional hooks of the sample pack, and installHandler makes the package manager resolve an
 * intent as an installed app would. EncryptedIconsTest and LicenseCheckTest reuse these helpers.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.telrotia.android.ext.iconpackapp.sample.R;
import jp.co.telrotia.android.ext.iconpackapp.sample.SampleIconPackActivity;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class IconPackActivityTest {

    static Intent pick(int sdkVersion) {
        // The caller's sdkVersion decides the path: 3 gets a result intent that echoes it, while 2
        // gets the old-icon-changer dialog instead.
        return new Intent("jp.co.telrotia.android.iconpack.PICK").putExtra("sdkVersion", sdkVersion);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, resume and visible, so the grid is laid out when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void tap(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.icon_grid);
        // No child view is passed; the position doubles as the row id.
        grid.performItemClick(null, position, position);
    }

    /** The latest dialog as "title|message|negative|positive", an absent button as "". */
    static String shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage()
            + "|" + button(dialog, AlertDialog.BUTTON_NEGATIVE) + "|" + button(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static String button(AlertDialog dialog, int which) {
        TextView button = dialog.getButton(which);
        // A button with no text is left hidden by the dialog, so it reads as an empty string.
        return button.getVisibility() == View.VISIBLE ? button.getText().toString() : "";
    }

    static void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling runs what the click posted, such as startActivity or finish, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets some installed app answer the intent, as the device would. */
    static void installHandler(Intent intent) {
        // Registering a ResolveInfo makes the shadow package manager report an app for this exact
        // intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.handler";
        info.activityInfo.name = "Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** A pack giving the optional hooks of an encrypted icon. */
    public static class RawPack extends SampleIconPackActivity {
        @Override protected int getRawId(int iconIndex, int resourceId) { return R.drawable.sample_blue; }
        @Override protected String[] getIconActivities(int iconIndex, int resourceId) { return new String[] {"org.example/.Main"}; }
        @Override protected String getIconLabel(int iconIndex, int resourceId) { return "Blue"; }
    }

    /** A pack with a key but no salt (no licence check), whose ad removal a test sets. */
    public static class AdFreePack extends SampleIconPackActivity {
        static String key;
        /**
         * Static so that a test can set the key before starting each of two activities.
         */
        @Override protected String getAndroidMarketPublicKey() { return key; }
        @Override protected byte[] getAndroidMarketSalt() { return null; }
        @Override protected boolean removeAds() { return true; }
    }

    @Test
    public void gridShowsEachIconAndScalesTallBitmaps() {
        SampleIconPackActivity activity = start(SampleIconPackActivity.class, null);
        GridView grid = activity.findViewById(R.id.icon_grid);
        assertEquals(3, grid.getAdapter().getCount());
        ImageView small = (ImageView) grid.getAdapter().getView(0, null, grid);
        // Icon 0 shows at 48 pixels tall, while icon 2, a tall bitmap, is scaled to 60 by 30,
        // keeping its 2:1 ratio.
        assertEquals(48, small.getDrawable().getIntrinsicHeight());
        Bitmap tall = ((BitmapDrawable) ((ImageView) grid.getAdapter().getView(2, null, grid)).getDrawable()).getBitmap();
        assertEquals(60, tall.getHeight());
        assertEquals(30, tall.getWidth());
        Spannable rights = (Spannable) ((TextView) activity.findViewById(R.id.rights_text)).getText();
        assertEquals("https://example.com/iconpack", rights.getSpans(0, rights.length(), URLSpan.class)[0].getURL());
        // The status layer is hidden once setup finishes.
        assertEquals(View.GONE, activity.findViewById(R.id.am_status_layer).getVisibility());
    }

    @Test
    public void pickReturnsTheTappedIcon() {
        SampleIconPackActivity activity = start(SampleIconPackActivity.class, pick(3));
        // Position 1 is the second entry of ICONS, sample_green.
        tap(activity, 1);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(R.drawable.sample_green, result.getIntExtra("resourceId", 0));
        // resourceName has the form package:drawable/name.
        assertEquals(activity.getPackageName() + ":drawable/sample_green", result.getStringExtra("resourceName"));
        assertEquals(activity.getPackageName(), result.getStringExtra("package"));
        assertEquals("sample-iconpack-key", result.getStringExtra("auth"));
        // The caller's sdkVersion comes back unchanged.
        assertEquals(3, result.getIntExtra("sdkVersion", 0));
        assertEquals(null, result.getStringExtra("assetName"));
    }

    @Test
    public void tapWithoutPickSetsTheShortcutOrShowsNoIconChanger() {
        SampleIconPackActivity activity = start(SampleIconPackActivity.class, null);
        tap(activity, 0);
        // Without PICK, a tap asks for a shortcut, started for a result and carrying the icon's
        // resource id.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("jp.co.telrotia.android.iconpack.SETSHORTCUT", started.getAction());
        assertEquals(R.drawable.sample_red, started.getIntExtra("resourceId", 0));

        // With activity checking on, an intent that no app resolves fails to start, and the screen
        // shows the no-icon-changer dialog instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(activity, 0);
        assertEquals("No icon changer|An icon changer is needed to set these icons, and none is installed.|OK|",
            shownDialog());
    }

    @Test
    public void pickFromAnOldCallerShowsOldIconChangerDialogWithItsLink() {
        // An old icon changer answers SET, and some installed app can open the page that the
        // dialog links to.
        installHandler(new Intent("jp.co.telrotia.android.iconpack.SET"));
        installHandler(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/iconchanger")));
        SampleIconPackActivity activity = start(SampleIconPackActivity.class, pick(2));
        tap(activity, 0);
        assertEquals("Old icon changer|The installed icon changer is too old for this pack. Get the new one now?|Cancel|Yes",
            shownDialog());
        // Nothing is returned to the old caller; only the dialog's Yes opens the link and
        // finishes.
        assertNull(shadowOf(activity).getResultIntent());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://example.com/iconchanger", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rawIdReplacesTheResourceAndCandidatesAndLabelJoin() {
        RawPack activity = start(RawPack.class, pick(3));
        tap(activity, 0);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(R.drawable.sample_blue, result.getIntExtra("resourceId", 0));
        assertEquals(activity.getPackageName() + ":drawable/sample_blue", result.getStringExtra("resourceName"));
        // A raw id makes assetName Encrypted and replaces both resourceId and resourceName with
        // the raw drawable's.
        assertEquals("Encrypted", result.getStringExtra("assetName"));
        assertArrayEquals(new String[] {"org.example/.Main"}, result.getStringArrayExtra("candidates"));
        assertEquals("Blue", result.getStringExtra("label"));
        assertNull(result.getStringExtra("aauth"));
    }

    @Test
    public void adRemovalAnswersOnlyWhenThePackHasAKey() throws Exception {
        AdFreePack.key = null;
        AdFreePack free = start(AdFreePack.class, pick(3));
        tap(free, 0);
        // Ad removal alone adds nothing when getAndroidMarketPublicKey is null.
        assertFalse(shadowOf(free).getResultIntent().hasExtra("aauth"));

        AdFreePack.key = "public-key";
        AdFreePack keyed = start(AdFreePack.class, pick(3));
        tap(keyed, 0);
        // aauth is the hex SHA-1 of the package name bytes followed by the auth string bytes,
        // because update and then digest(input) hash both in order.
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        sha1.update(keyed.getPackageName().getBytes("UTF-8"));
        assertEquals(ConfigStore.toHexString(sha1.digest("sample-iconpack-key".getBytes())),
            shadowOf(keyed).getResultIntent().getStringExtra("aauth"));
    }

    @Test
    public void aboutMenuShowsTheAboutDialogAndItsLink() {
        SampleIconPackActivity activity = start(SampleIconPackActivity.class, null);
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("About", menu.findItem(R.id.menu_about).getTitle());
        // The menu item opens the about dialog, and its positive button, Website, opens the pack's
        // website.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_about));
        assertEquals("About|A sample icon pack: pick an icon to use it for a shortcut.|Close|Website", shownDialog());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://example.com/iconpack", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
