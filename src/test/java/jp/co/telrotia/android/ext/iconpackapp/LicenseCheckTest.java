/*
 * Checks that a pack with a public key refuses use whenever no verified grant arrives. PUBLIC_KEY
 * is freshly generated and its private half is discarded, so no reply can carry a valid signature
 * and each test ends at the refusal dialog. installService maps the licensing intent to a binder,
 * idle runs posted work, and ForgedService sends a grant with the correct nonce and package but a
 * signature from another key.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import com.android.vending.licensing.LicensingService;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.telrotia.android.ext.iconpackapp.sample.R;
import jp.co.telrotia.android.ext.iconpackapp.sample.SampleIconPackActivity;
import jp.co.telrotia.android.ext.iconpackapp.sample.SampleListIconPackActivity;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

    /**
     * X.509 encoding of a new RSA public key, in the Base64 form that LicenseChecker.verify
     * decodes.
     */
    static final String PUBLIC_KEY = Base64.getEncoder().encodeToString(newKey());

    /**
     * Title, message, negative button and no positive button, in shownDialog's format.
     */
    static final String REFUSED = "Licence|The licence of this icon pack could not be confirmed.|OK|";

    /** A paid pack: it gives a public key, so its licence is checked. */
    public static class PaidPack extends SampleIconPackActivity {
        @Override protected String getAndroidMarketPublicKey() { return PUBLIC_KEY; }
    }

    public static class PaidList extends SampleListIconPackActivity {
        @Override protected String getAndroidMarketPublicKey() { return PUBLIC_KEY; }
    }

    /** A service that answers LICENSED, signed with a key that is not the pack's. */
    static final class ForgedService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            try {
                data.enforceInterface(LicensingService.SERVICE);
                // Echoes the nonce and package it was sent, so only the signature check can reject
                // this grant.
                String signedData = "0|" + data.readLong() + "|" + data.readString() + "|1|user|0";
                IBinder listener = data.readStrongBinder();
                Signature signature = Signature.getInstance("SHA1withRSA");
                // A new key pair on each call, so the signature does not match PUBLIC_KEY.
                signature.initSign((PrivateKey) KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
                signature.update(signedData.getBytes("UTF-8"));
                Parcel answer = Parcel.obtain();
                answer.writeInterfaceToken("com.android.vending.licensing.ILicenseResultListener");
                answer.writeInt(0);
                answer.writeString(signedData);
                answer.writeString(Base64.getEncoder().encodeToString(signature.sign()));
                // Code 0 claims LICENSED; the reply reaches the checker's listener as a one-way
                // call.
                listener.transact(IBinder.FIRST_CALL_TRANSACTION, answer, null, IBinder.FLAG_ONEWAY);
                return true;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    private static byte[] newKey() {
        try {
            return KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Installs the licensing service as the device would have it. */
    static void installService(IBinder service) {
        Application app = RuntimeEnvironment.getApplication();
        // The intent carries both the action and the package, matching what LicenseChecker.start
        // binds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent(LicensingService.SERVICE).setPackage("com.android.vending"),
            new ComponentName("com.android.vending", "LicensingService"), service);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paidPackIsRefusedByTheServiceAndItsDialogFinishes() {
        installService(new LicensingService());
        ActivityController<PaidPack> controller =
            Robolectric.buildActivity(PaidPack.class, IconPackActivityTest.pick(3)).setup();
        PaidPack activity = controller.get();
        // Idling delivers the service's answer and the posted dialog before the assertions run.
        idle();
        assertEquals(REFUSED, IconPackActivityTest.shownDialog());
        assertEquals(View.GONE, activity.findViewById(R.id.am_status_layer).getVisibility());
        // Only the licence dialog id is built; other ids give null.
        assertNull(activity.onCreateDialog(1));

        IconPackActivityTest.tap(activity, 1);
        assertNull(shadowOf(activity).getResultIntent());
        // While refused, a tap returns no icon and does not finish.
        assertFalse(activity.isFinishing());
        IconPackActivityTest.click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        controller.destroy();
        // Destroying the activity unbinds the one licensing connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void noServiceOrAnUnverifiedGrantIsRefused() {
        // With no service registered, the check still ends in refusal.
        Robolectric.buildActivity(PaidList.class).setup();
        idle();
        assertEquals(REFUSED, IconPackActivityTest.shownDialog());

        ShadowAlertDialog.reset();
        // An unbindable action makes bindService return false, which start treats as no answer.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(LicensingService.SERVICE);
        Robolectric.buildActivity(PaidPack.class).setup();
        idle();
        assertEquals(REFUSED, IconPackActivityTest.shownDialog());
    }

    @Test
    public void grantSignedWithAnotherKeyIsRefused() {
        installService(new ForgedService());
        PaidPack activity = Robolectric.buildActivity(PaidPack.class, IconPackActivityTest.pick(3)).setup().get();
        idle();
        assertEquals(REFUSED, IconPackActivityTest.shownDialog());
        IconPackActivityTest.tap(activity, 0);
        // A forged grant gives no icon result either.
        assertNull(shadowOf(activity).getResultIntent());
    }
}
