/*
 * Checks the sample pack's salt provider against device facts that the test sets. device sets the
 * signing certificate and ANDROID_ID, provider creates the provider, and decryptedSalt queries a
 * salt row and decrypts it with a key derived from ANDROID_ID. Rows are addressed by the hex SHA-1
 * of an id and hold the salt's SHA-1, encrypted per device.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.telrotia.android.ext.iconpackapp.sample.SampleIconpackProvider;

/**
 * src/main/assets/index.dat holds the records (SHA-1 of "sample-id-N", SHA-1 of "sample-salt-N"),
 * N = 1..3, encrypted for the sample certificate: the bytes of "sample-certificate" (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class IconpackProviderTest {

    static final String PACKAGE = "jp.co.telrotia.android.ext.iconpackapp.sample";

    /**
     * Hex form of the certificate bytes, as android.content.pm.Signature takes it.
     */
    static final String CERTIFICATE = "73616d706c652d6365727469666963617465";

    /** The device's facts: the app's signing certificate and ANDROID_ID. */
    static void device(String certificate, String androidId) {
        Application app = RuntimeEnvironment.getApplication();
        // Replaces the package's signatures so that the provider sees this certificate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signatures =
            new Signature[] {new Signature(certificate)};
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    static SampleIconpackProvider provider() {
        return Robolectric.buildContentProvider(SampleIconpackProvider.class).create(PACKAGE + ".provider").get();
    }

    static byte[] sha1(String text) throws Exception {
        return MessageDigest.getInstance("SHA1").digest(text.getBytes("UTF-8"));
    }

    static Uri salt(String id) throws Exception {
        // The path is salt/ followed by the hex SHA-1 of the id, never the id itself.
        return Uri.parse("content://" + PACKAGE + ".provider/salt/" + ConfigStore.toHexString(sha1(id)));
    }

    /** The salt of the row for id, decrypted under the key that the device's ANDROID_ID gives. */
    static byte[] decryptedSalt(String id, String androidId) throws Exception {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(salt(id), null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            byte[] key = new byte[16];
            // The id is left-padded with zeros to 16 hex digits, and its 8 bytes fill both halves
            // of the 16-byte key, which is also the IV. Example: 9c54e becomes 000000000009c54e,
            // giving 00 00 00 00 00 09 c5 4e twice.
            String hex = String.format("%16s", androidId).replace(' ', '0');
            for (int i = 0; i < 8; i++) {
                key[i] = key[i + 8] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            // The encrypted salt is the blob in column s.
            return cipher.doFinal(cursor.getBlob(cursor.getColumnIndexOrThrow("s")));
        }
    }

    @Test
    public void saltQueryGivesTheRecordEncryptedForThisDevice() throws Exception {
        device(CERTIFICATE, "129491dd012d71f7");
        SampleIconpackProvider provider = provider();
        assertArrayEquals(sha1("sample-salt-2"), decryptedSalt("sample-id-2", "129491dd012d71f7"));
        try (Cursor cursor = provider.query(salt("unknown"), null, null, null, null)) {
            // An unknown id gives an empty cursor rather than an error.
            assertEquals(0, cursor.getCount());
        }
        assertEquals("vnd.android.cursor.item/vnd." + PACKAGE, provider.getType(salt("sample-id-2")));
        // Paths other than salt/<hash> are rejected by getType.
        assertThrows(IllegalArgumentException.class,
            () -> provider.getType(Uri.parse("content://" + PACKAGE + ".provider/icons/1")));
    }

    @Test
    public void anotherAndroidIdRebuildsTheRowsForIt() throws Exception {
        device(CERTIFICATE, "129491dd012d71f7");
        provider();
        // Builds and reads the rows under the first ANDROID_ID before it changes.
        decryptedSalt("sample-id-1", "129491dd012d71f7");
        device(CERTIFICATE, "9c54e");
        provider();
        // A new provider under the new ANDROID_ID re-encrypts the rows, and the same salt then
        // decrypts under the new key.
        assertArrayEquals(sha1("sample-salt-1"), decryptedSalt("sample-id-1", "9c54e"));
    }

    @Test
    public void wrongCertificateLeavesTheProviderUnopened() throws Exception {
        device("00ff00ff", "129491dd012d71f7");
        SampleIconpackProvider provider = provider();
        // A certificate that does not match keeps onCreate false, and queries then throw.
        assertFalse(provider.onCreate());
        assertThrows(RuntimeException.class, () -> provider.query(salt("sample-id-1"), null, null, null, null));
    }
}
