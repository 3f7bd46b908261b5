/*
 * Asks the licensing service whether this app is licensed and reports the result to the activity.
 * start binds the service; Connection sends the nonce, package name and a ResultListener binder in
 * one one-way call; ResultListener turns the reply into a response for answer. answer resolves
 * RETRY through the fallback policy, stores lastResponse, then runs the callback or posts the
 * refusal dialog that createDialog builds. After stop, later replies are dropped.
 */
package jp.co.telrotia.android.appmdl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;
import android.view.View;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import jp.co.telrotia.android.ext.iconpackapp.ViewUtils;

/**
 * マーケットのライセンスサービスに問い合わせるライセンスチェッカーです。
 * ポリシとして使う場合は厳格で、最後の応答 (応答がなければNOT_LICENSED) を返します。
 * 進捗表示はアクティビティに渡します。
 */
public final class LicenseChecker implements LicensePolicy, ProgressListener {

    /** ライセンスダイアログID。 */
    public static final int DIALOG_LICENSE = 1000;

    /** ライセンスサービスのインタフェース名。 */
    private static final String SERVICE =
        "com.android.vending.licensing.ILicensingService";

    /** 応答リスナーのインタフェース名。 */
    private static final String LISTENER =
        "com.android.vending.licensing.ILicenseResultListener";

    /** 呼び出し元アクティビティ (コンストラクタで指定)。 */
    private final Activity activity;

    /** 応答が得られない場合のポリシ (コンストラクタで指定)。 */
    private final LicensePolicy policy;

    /** Base64のX.509公開鍵 (コンストラクタで指定)。 */
    private final String publicKey;

    /** ソルト (コンストラクタで指定)。 */
    private final byte[] salt;

    /** 許可時のコールバック (コンストラクタで指定)。 */
    private final LicenseCallback callback;

    /** 要求ごとの乱数。 */
    private final long nonce;

    /** 最後の応答。 */
    private volatile Policy.LicenseResponse lastResponse =
        Policy.LicenseResponse.NOT_LICENSED;

    /** サービス接続。 */
    private ServiceConnection connection;

    /** 停止済み。 */
    private volatile boolean stopped;

    /**
     * ポリシおよび進捗表示として使うチェッカーを構築します。
     *
     * @param act アクティビティ
     */
    public LicenseChecker(final Activity act) {
        // Leaves policy, key, salt and callback null; getLicenseResponse, the progress methods and
        // createDialog read none of them.
        this(act, null, null, null, null);
    }

    /**
     * ライセンスを問い合わせるチェッカーを構築します。
     *
     * @param act アクティビティ
     * @param licPolicy 応答が得られない場合のポリシ
     * @param key Base64のX.509公開鍵
     * @param slt ソルト
     * @param cb 許可時のコールバック
     */
    public LicenseChecker(
        final Activity act,
        final LicensePolicy licPolicy,
        final String key,
        final byte[] slt,
        final LicenseCallback cb)
    {
        activity = act;
        policy = licPolicy;
        publicKey = key;
        salt = slt;
        callback = cb;
        // A new random nonce per checker; verify accepts only signed data that carries this same
        // value, so a reply made for another request fails.
        nonce = new SecureRandom().nextLong();
    }

    /** {@inheritDoc} */
    @Override
    public final Policy.LicenseResponse getLicenseResponse() {
        // NOT_LICENSED until answer runs; the field is volatile because answer may run on a binder
        // thread.
        return lastResponse;
    }

    /** {@inheritDoc} */
    @Override
    public final void startProgress() {
        if (activity instanceof ProgressListener) {
            ((ProgressListener) activity).startProgress();
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void stopProgress() {
        if (activity instanceof ProgressListener) {
            ((ProgressListener) activity).stopProgress();
        }
    }

    /**
     * ライセンスサービスに接続して問い合わせを開始します。
     */
    public final synchronized void start() {
        // setPackage limits resolution to the one package that should provide the service.
        final Intent service = new Intent(SERVICE);
        service.setPackage("com.android.vending");
        connection = new Connection();
        boolean bound;
        try {
            // A false return, when nothing matched, and a SecurityException both count as an
            // unanswered request.
            bound = activity.bindService(
                service, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            // Clearing the field keeps stop from unbinding a connection that was never registered;
            // RETRY hands the decision to the fallback policy.
            connection = null;
            answer(Policy.LicenseResponse.RETRY);
        }
    }

    /**
     * サービスとの接続を解除します。以降の応答は捨てられます。
     */
    public final synchronized void stop() {
        // Set before unbinding so that a reply arriving meanwhile is dropped by answer.
        stopped = true;
        if (connection != null) {
            try {
                activity.unbindService(connection);
            } catch (IllegalArgumentException ignored) {
                // 接続済みでない
            }
            connection = null;
        }
    }

    /**
     * ライセンス拒否ダイアログを作成します。
     *
     * @param id ダイアログID
     * @return ダイアログ (他のIDの場合はnull)
     */
    public final Dialog createDialog(final int id) {
        if (id != DIALOG_LICENSE) {
            return null;
        }
        // Strings are found by name in the activity's own package, so the app must define
        // license_title, license_error and no_dvr_ok as string resources.
        final Resources res = activity.getResources();
        final String packageName = activity.getPackageName();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(
            res.getIdentifier("license_title", "string", packageName));
        builder.setMessage(
            res.getIdentifier("license_error", "string", packageName));
        builder.setNegativeButton(
            res.getIdentifier("no_dvr_ok", "string", packageName),
            new FinishListener());
        // Not cancelable: the only exit is the negative button, whose FinishListener closes the
        // activity.
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * 応答を処理します。RETRYの場合はポリシの応答に従います。
     *
     * @param response 応答
     */
    private void answer(final Policy.LicenseResponse response) {
        if (stopped) {
            return;
        }
        // RETRY means no usable reply; a failed bind, a null binder, a RemoteException or any
        // reply code other than 0 and 1 all end here and take the policy's answer.
        final Policy.LicenseResponse result =
            response == Policy.LicenseResponse.RETRY
                ? policy.getLicenseResponse()
                : response;
        lastResponse = result;
        ViewUtils.setViewVisibility(activity, "am_status_layer", View.GONE);
        if (result == Policy.LicenseResponse.LICENSED) {
            // The callback runs on the calling thread, a binder thread when the reply came through
            // ResultListener; the dialog, by contrast, is posted to the UI thread.
            callback.onResponse();
        } else {
            activity.runOnUiThread(new ShowDialogRunnable());
        }
    }

    /**
     * 署名と署名データ (code|nonce|package|versionCode|userId|timestamp) を検証します。
     *
     * @param signedData 署名データ
     * @param signature Base64の署名
     * @return 公開鍵で検証でき、この要求に対する応答の場合はtrue
     */
    private boolean verify(final String signedData, final String signature) {
        try {
            // The key is decoded on every call; a malformed key throws into the catch and gives
            // false.
            final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            final Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return false;
            }
            // A valid signature is not enough: the fields must match this request. Example:
            // "0|123|pkg|1|user|0" gives six fields and passes only when nonce is 123 and the
            // package name is pkg; the bar is escaped because split takes a regular expression.
            final String[] fields = signedData.split("\\|");
            return fields.length >= 6
                && String.valueOf(nonce).equals(fields[1])
                && activity.getPackageName().equals(fields[2]);
        } catch (Exception e) {
            // Bad Base64, a null signed string or any other failure makes the reply unverified, so
            // answer gets NOT_LICENSED.
            return false;
        }
    }

    /** ライセンスサービス接続。 */
    private final class Connection implements ServiceConnection {

        @Override
        public final void onServiceConnected(
            final ComponentName name, final IBinder service)
        {
            if (service == null) {
                answer(Policy.LicenseResponse.RETRY);
                return;
            }
            // Written in the order the service reads it: interface token, nonce, package name,
            // then the listener binder.
            final Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(SERVICE);
                data.writeLong(nonce);
                data.writeString(activity.getPackageName());
                data.writeStrongBinder(new ResultListener());
                // The one-way flag means no reply parcel and no waiting; the result comes later
                // through ResultListener.onTransact.
                service.transact(
                    IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
            } catch (RemoteException e) {
                answer(Policy.LicenseResponse.RETRY);
            } finally {
                // Recycled whether or not transact threw.
                data.recycle();
            }
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            // NULL
        }
    }

    /** ライセンスサービスからの応答リスナー。 */
    private final class ResultListener extends Binder {

        @Override
        protected final boolean onTransact(
            final int code, final Parcel data, final Parcel reply, final int flags)
            throws RemoteException
        {
            if (code != IBinder.FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the token is not the listener interface, so such a
            // call never reaches answer.
            data.enforceInterface(LISTENER);
            final int responseCode = data.readInt();
            final String signedData = data.readString();
            final String signature = data.readString();
            // Code 0 still has to pass verify; code 1 is a refusal; any other code is treated as
            // no answer.
            if (responseCode == 0) {
                answer(verify(signedData, signature)
                    ? Policy.LicenseResponse.LICENSED
                    : Policy.LicenseResponse.NOT_LICENSED);
            } else if (responseCode == 1) {
                answer(Policy.LicenseResponse.NOT_LICENSED);
            } else {
                answer(Policy.LicenseResponse.RETRY);
            }
            return true;
        }
    }

    /** ライセンス拒否ダイアログ表示用ランナブル。 */
    private final class ShowDialogRunnable implements Runnable {

        @Override
        public final void run() {
            // showDialog makes the activity call onCreateDialog with DIALOG_LICENSE; createDialog
            // is the builder for that id.
            activity.showDialog(DIALOG_LICENSE);
        }
    }

    /** アクティビティを終了するダイアログ用リスナー。 */
    private final class FinishListener implements DialogInterface.OnClickListener {

        @Override
        public final void onClick(final DialogInterface dialog, final int which) {
            activity.finish();
        }
    }
}
