/*
 * Builds a SQLite table named config from the bundled index.dat asset and reports whether it holds
 * rows for the helper's key string. On creation or any version change, onCreate fills a map
 * through loadEntries. loadEntries decrypts the asset with a key derived from the app's first
 * signing certificate and re-encrypts each 20-byte value with a key derived from the key string.
 * onCreate then stores every pair under that key string in one transaction. hexToBytes and
 * readFully are the byte-level helpers loadEntries relies on.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class ConfigDatabaseHelper extends SQLiteOpenHelper {

  private final Context context;
  /**
   * Hex string that is written to column a of every inserted row, filtered on by hasConfigRows,
   * and turned into the AES key for stored values by loadEntries.
   */
  private final String key;

  ConfigDatabaseHelper(final Context context, final String name, final int version, final String key) {
    super(context, name, null, version);
    this.context = context;
    this.key = key;
  }

  @Override
  public final void onCreate(final SQLiteDatabase db) {
    db.execSQL("create table config (_id text, a text, s blob, primary key(a, _id))");
    try {
      final Map<String, byte[]> table = new HashMap<String, byte[]>();
      final ContentValues values;

      this.loadEntries(table);
      values = new ContentValues();
      try {
        // Without setTransactionSuccessful, the endTransaction in the finally block rolls back
        // every insert, so a failure part way leaves no partial set.
        db.beginTransaction();
        for (final Map.Entry<String, byte[]> entry : table.entrySet()) {
          values.clear();
          values.put("_id", entry.getKey());
          values.put("s", entry.getValue());
          values.put("a", this.key);
          db.insert("config", null, values);
        }
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    } catch (final Exception e) {
      // Any failure, whether from the asset, the ciphers or the inserts, removes the table and is
      // rethrown wrapped in a RuntimeException, so a failed build does not leave the table behind.
      db.execSQL("drop table if exists config");
      throw new RuntimeException(e);
    }
  }

  @Override
  public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    // Nothing is kept across versions: the table, including rows stored under any other key
    // string, is dropped and rebuilt from the asset with the current key.
    db.execSQL("drop table if exists config");
    this.onCreate(db);
  }

  final boolean hasConfigRows(final SQLiteDatabase db) {
    final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    Cursor c = null;

    builder.setTables("config");
    try {
      c = builder.query(db, ConfigStore.projection, "a=?", new String[] { this.key }, null, null, null);
      return c != null && c.moveToNext();
    } finally {
      if (c != null) {
        c.close();
      }
    }
  }

  /**
   * Decrypts the "index.dat" asset with a key derived from the app signature and
   * re-encrypts every entry with a key derived from {@code key}.
   */
  private final void loadEntries(final Map<String, byte[]> output) throws PackageManager.NameNotFoundException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException {
    final String key = this.key;
    // The key is a hex string left-padded with '0' to 16 characters. For example, "1a2b" gets 12
    // zeros and becomes "0000000000001a2b", which hexToBytes turns into 8 bytes. Keys of 16 or
    // more characters are used as they are, and an odd length makes hexToBytes throw.
    final int padding = 16 - (key == null ? 0 : key.length());
    final byte[] buffer;
    final byte[] keyBytes;
    final SecretKeySpec entrySpec;

    if (padding > 0) {
      final StringBuilder builder = new StringBuilder();

      for (int index = 0; index < padding; index++) {
        builder.append('0');
      }
      if (key != null) {
        builder.append(key);
      }
      buffer = hexToBytes(builder.toString());
    } else {
      buffer = hexToBytes(key);
    }
    keyBytes = new byte[16];

    // Only the first 8 bytes are used, copied twice to make a 16-byte AES key, so the example
    // above gives 00 00 00 00 00 00 1a 2b twice; hex characters past the sixteenth do not change
    // the key.
    System.arraycopy(buffer, 0, keyBytes, 0, 8);
    System.arraycopy(buffer, 0, keyBytes, 8, 8);
    entrySpec = new SecretKeySpec(keyBytes, "AES");

    final PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_SIGNATURES);
    final byte[] encoded;
    final SecretKeySpec spec;
    final IvParameterSpec ivSpec;
    final Cipher cipher;
    final Resources resources;
    InputStream stream;

    stream = null;
    if (packageInfo.signatures == null) {
      encoded = null;
    } else {
      final byte[] certificate = packageInfo.signatures.length > 0 ? packageInfo.signatures[0].toByteArray() : null;

      // The MD5 digest is 16 bytes, the size needed for both the AES-128 key and the CBC IV of the
      // asset cipher.
      encoded = MessageDigest.getInstance("MD5").digest(certificate);
    }
    spec = new SecretKeySpec(encoded, "AES");
    ivSpec = new IvParameterSpec(encoded);
    cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, spec, ivSpec);
    try {
      resources = this.context.getResources();
      stream = resources.getAssets().open("index.dat");
      stream = new CipherInputStream(stream, cipher);
      stream = new BufferedInputStream(stream, 8192);
      for (int idRead;;) {
        final Cipher entryCipher;
        final IvParameterSpec entryIvSpec;
        final byte[] id;
        final byte[] value;

        id = new byte[20];
        value = new byte[20];
        idRead = readFully(id, stream);
        // Both halves are read before the check, so a record cut short by the end of the stream is
        // dropped rather than stored with partial bytes.
        if (readFully(value, stream) < 0 || idRead < 0) {
          break;
        }
        // Each value is encrypted with keyBytes as both key and IV, and PKCS5 padding turns its 20
        // bytes into 32. A repeated id replaces the earlier entry in the map.
        entryIvSpec = new IvParameterSpec(keyBytes);
        entryCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        entryCipher.init(Cipher.ENCRYPT_MODE, entrySpec, entryIvSpec);
        output.put(ConfigStore.toHexString(id), entryCipher.doFinal(value));
      }
    } finally {
      if (stream != null) {
        stream.close();
      }
    }
  }

  private static byte[] hexToBytes(final String s) {
    final int len = s == null ? 0 : s.length();
    final byte[] buf;
    int currentPos;
    byte hiBytes;

    // Rejects null, empty, one-character and odd-length input; letters may be upper or lower case,
    // and any other character throws.
    if (len < 2 || (len & 1) == 1) {
      throw new IllegalArgumentException("Invalid hex string.");
    }
    buf = new byte[len / 2];
    currentPos = 0;
    hiBytes = 0;
    while (currentPos < len) {
      final char c = s.charAt(currentPos);
      final byte value;

      if (c >= '0' && c <= '9') {
        value = (byte) (c - '0');
      } else if (c >= 'a' && c <= 'f') {
        value = (byte) (10 + (c - 'a'));
      } else if (c < 'A' || c > 'F') {
        throw new IllegalArgumentException("Invalid hex string.");
      } else {
        value = (byte) (10 + (c - 'A'));
      }
      // Even positions leave their nibble shifted up in hiBytes; odd positions add the low nibble
      // and store the byte at half the position. For "1a", '1' makes hiBytes 0x10, then 'a' puts
      // 0x1a in buf[0] and hiBytes returns to 0.
      byte lastByte = (byte) (hiBytes | value);

      if ((currentPos & 1) != 0) {
        buf[currentPos >> 1] = lastByte;
        lastByte = 0;
      }
      hiBytes = (byte) (lastByte << 4);
      currentPos++;
    }
    return buf;
  }

  private static int readFully(final byte[] b, final InputStream in) throws IOException {
    // Returns the array length once the array is full, and -1 if the stream ends first, even when
    // part of the array was already filled.
    int offset = b.length;

    for (int numRead = offset; numRead > 0;) {
      final int r = in.read(b, offset - numRead, numRead);

      if (r < 0) {
        offset = -1;
        break;
      }
      numRead -= r;
    }
    return offset;
  }
}
