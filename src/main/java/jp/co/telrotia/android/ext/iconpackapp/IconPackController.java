/*
 * Drives an icon-pack activity's user interface on behalf of an IconPackHost: it inflates and
 * answers the about menu, runs the license check and turns a picked icon into a result intent.
 * Resource ids are looked up by name in the activity's package, so a missing resource shows up as
 * id 0 and is handled case by case. The shared licenseFailed flag gates returnIconResult; it is
 * set either by startLicenseCheck when no key or salt is configured or by ErrorFlagCallback when
 * the checker responds. Dialogs and listeners hold the controller and reach the activity through
 * its package-visible fields.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.telrotia.android.appmdl.LicenseChecker;
import jp.co.telrotia.android.appmdl.LicensePolicy;

/**
 * IconPackHostのコントローラとなるクラスです。
 * このクラスはアクティビティを参照し、
 * IconPackHostのユーザインタフェース制御をアクティビティに渡す補助を行います。
 */
final class IconPackController {
    
    /** チェック結果。 */
    AtomicBoolean licenseFailed = new AtomicBoolean(false);
    
    /** ライセンスチェッカー。 */
    private LicenseChecker licenseChecker;
    
    /** 呼び出し元アクティビティ。 */
    final Activity activity;
    
    /** 公開リソース。 */
    private Resources resources;
    
    /** インテント。 */
    final Intent intent;
    
    /** ライセンスポリシ。 */
    private LicensePolicy licensePolicy;
    
    /** アイコンパックホスト。 */
    private IconPackHost iconPack;
    
    /** True:外部アイコン選択。 */
    private boolean pickMode;
    
    /**
     * ホストアクティビティを指定して構築します。
     * 
     * @param host アイコンパックホスト
     * @param actvy アクティビティ
     * @param intnt アクティビティからのインテント
     * @param licPolicy ライセンスポリシ
     */
    IconPackController(
        final IconPackHost host,
        final Activity actvy,
        final Intent intnt,
        final LicensePolicy licPolicy)
    {
        // Resources are captured once from the activity and reused for every by-name lookup below.
        activity = actvy;
        resources = actvy.getResources();
        intent = intnt;
        iconPack = host;
        licensePolicy = licPolicy;
        
        // True only for a PICK launch whose sdkVersion extra is below 3; a missing extra reads as
        // 0, so sdkVersion 2 or no extra gives true while 3 gives false.
        pickMode = intent != null
            && "jp.co.telrotia.android.iconpack.PICK".equals(intent.getAction())
            && intent.getIntExtra("sdkVersion", 0) < 3;
    }
    
    /**
     * オプションメニューを展開します。
     * 
     * @param menu メニュー
     * @return 展開した場合はtrue
     */
    public final boolean inflateOptionsMenu(final Menu menu) {
        final String packageName = activity.getPackageName();
        final int aboutContent =
            resources.getIdentifier(
                "about_content",
                "string",
                packageName);
        final int optionsMenu =
            resources.getIdentifier(
                "options_menu",
                "menu",
                packageName);
        
        boolean ret = false;
        // Both the about text and the menu resource must exist for the menu to be inflated;
        // otherwise ret stays false and no menu is shown.
        if (aboutContent != 0 && optionsMenu != 0) {
            activity.getMenuInflater().inflate(optionsMenu, menu);
            ret = true;
        }
        return ret;
    }
    
    /**
     * 情報表示メニューが選択された場合にダイアログを表示します。
     * 
     * @param menuItem メニュー項目
     * @return 処理した場合はtrue
     */
    public final boolean handleAboutMenuItem(final MenuItem menuItem) {
        boolean ret = false;
        
        // メニューが存在しない場合は何もしない
        if (menuItem == null) {
            ret = false;
            
        // 情報表示メニュー選択
        } else {
            final String packageName = activity.getPackageName();
            final Resources res = resources;
            final int aboutItem =
                res.getIdentifier(
                    "menu_about",
                    "id",
                    packageName);
            // Any other item returns false so the activity can handle it elsewhere.
            if (menuItem.getItemId() == aboutItem) {
                final AlertDialog.Builder builder =
                    new AlertDialog.Builder(activity);
                
                final int aboutTitle =
                    res.getIdentifier(
                        "about_title",
                        "string",
                        packageName);
                final int aboutContent =
                    res.getIdentifier(
                        "about_content",
                        "string",
                        packageName);
                final int aboutCloseBtnTxt =
                    res.getIdentifier(
                        "about_button_close",
                        "string",
                        packageName);
                final int webTxt =
                    res.getIdentifier(
                        "about_link",
                        "string",
                        packageName);
                final int webBtnTxt =
                    res.getIdentifier(
                        "about_button_link",
                        "string",
                        packageName);
                
                // ダイアログ表示
                if (aboutTitle != 0) {
                    // The title is optional and is set only when about_title is defined.
                    builder.setTitle(aboutTitle);
                }
                builder.setMessage(aboutContent);
                
                // バージョン情報ダイアログの作成
                if(aboutCloseBtnTxt == 0) {
                    // Falls back to the literal label "Close" when about_button_close is not
                    // defined.
                    builder.setNegativeButton("Close", null);
                } else {
                    builder.setNegativeButton(aboutCloseBtnTxt, null);
                }
                
                // 外部リンクが取得できる場合は外部リンクボタンを表示
                if((webTxt != 0) && (webBtnTxt != 0)) {
                    // The link button needs both the URL string and its label; UrlClickListener
                    // resolves the URL only when clicked.
                    builder.setPositiveButton(
                        webBtnTxt, new UrlClickListener(this, webTxt));
                }
                builder.create().show();
                
                ret = true;
            }
        }
        return ret;
    }
    
    /**
     * アイコンが選択された場合に、結果を呼び出し元へ返すか
     * アイコン変更を要求します。
     * チェック結果フラグがセットされていない場合は何もしません。
     * 
     * @param packIndex アイコンパックインデックス
     * @param resId リソースID
     * @param className 暗号化アセット名
     */
    protected final void returnIconResult(
        final int packIndex, final int resId, final String className)
    {
        // Nothing happens until licenseFailed is true, so selections made before the flag is set
        // are dropped.
        if (licenseFailed.get()) {
            final Intent intentResult = new Intent();
            // The extras start out describing the plain drawable resource; resourceId and
            // resourceName may be overwritten below by the encrypted raw resource.
            intentResult.putExtra(
                "resourceId", resId);
            intentResult.putExtra(
                "resourceName",
                resources.getResourceName(resId));
            intentResult.putExtra(
                "package",
                activity.getPackageName());
            intentResult.putExtra(
                "auth",
                iconPack.getAuthorization());
            intentResult.putExtra(
                "sdkVersion",
                3);
            
            // 暗号化アイコンのリソースIDで置き換え
            final int rawId =
                iconPack.getRawId(packIndex, resId);
            // A non-zero raw id replaces both resource extras and marks the result with assetName
            // "Encrypted"; with 0 the plain resource stays.
            if (rawId != 0) {  // 0は見つからなかった場合
                intentResult.putExtra(
                    "resourceId", rawId);
                intentResult.putExtra(
                    "resourceName",
                    resources.getResourceName(rawId));
                intentResult.putExtra(
                    "assetName",
                    "Encrypted");
            }
            
            // 表示アイコン名
            final String[] candidates =
                iconPack.getIconActivities(packIndex, resId);
            final String label =
                iconPack.getIconLabel(packIndex, resId);
            
            // 広告除去
            // 広告除去が有効でclassNameが指定されている場合は
            // 広告除去キーに応答する
            if (className != null && iconPack.removeAds()) {
                // Any failure here, such as a null authorization, is swallowed and the result is
                // still sent, only without aauth.
                try {
                    final String auth = iconPack.getAuthorization();
                    final String pack = activity.getPackageName();
                    // aauth is the hex SHA-1 over the UTF-8 package name followed by the
                    // authorization bytes in the platform default charset, since digest(input)
                    // feeds its argument before finishing.
                    final MessageDigest sha1 = MessageDigest.getInstance("SHA1");
                    sha1.update(pack.getBytes("UTF-8"));
                    final String rmad = ConfigStore.toHexString(
                        sha1.digest(auth.getBytes()));
                    intentResult.putExtra(
                        "aauth", rmad);
                } catch (Exception ignored) {
                }
            }
            
            // 任意のIntentに持たせるアイコンリスト文字列
            if (candidates != null) {
                intentResult.putExtra(
                    "candidates", candidates);
            }
            
            // 任意のIntentに持たせるアイコン表示名文字列
            if (label != null) {
                intentResult.putExtra(
                    "label", label);
            }
            
            // A PICK launch returns the result to the caller; any other launch sends it on as a
            // SETSHORTCUT request to an external tool.
            if (intent != null
                && "jp.co.telrotia.android.iconpack.PICK".equals(intent.getAction()))
            {
                // SDKバージョン3未満からのアイコン選択呼び出しでは、
                // 無条件にダイアログを表示
                if (pickMode) {
                    // In pickMode the built result is not delivered; the dialog about the external
                    // tool is shown instead.
                    showDvrDialog();
                } else {
                    // The result is set before finishing so the caller receives RESULT_OK with
                    // these extras.
                    activity.setResult(Activity.RESULT_OK, intentResult);
                    activity.finish();
                }
            } else {
                // アイコン変更指定
                intentResult.setAction("jp.co.telrotia.android.iconpack.SETSHORTCUT");
                try {
                    // Request code 0; if no activity handles SETSHORTCUT the exception is caught
                    // and the tool dialog is shown instead.
                    activity.startActivityForResult(
                        intentResult, 0);
                } catch (Exception ignored) {
                    showDvrDialog();
                }
            }
        }
    }
    
    /** DVRリソース名配列。 */
    private static final String[] noDvrStrings = new String[] {
        "no_dvr_title",
        "no_dvr_download",
        "no_dvr_error"
    };
    
    /** 旧DVRリソース名配列。 */
    private static final String[] oldDvrStrings = new String[] {
        "old_dvr_title",
        "old_dvr_download",
        "old_dvr_error"
    };
    
    /**
     * 外部アイコン変更ツールを含むアプリ未検出用ダイアログを表示します。
     */
    private void showDvrDialog() {
        final String packageName = activity.getPackageName();
        
        // 外部アイコン変更ツール検出
        final List<ResolveInfo> listRs =
            activity.getPackageManager().queryIntentActivities(
                new Intent("jp.co.telrotia.android.iconpack.SET"), 0);
        // An installed app answering the SET action selects the old_dvr_* strings; with none, the
        // no_dvr_* strings are used.
        final boolean oldDvr = listRs != null && listRs.size() > 0;
        // Index 0 is the title, 1 the message shown with a link button and 2 the message shown
        // without one.
        final String[] stringIds = oldDvr ? oldDvrStrings : noDvrStrings;
        
        final AlertDialog.Builder builder =
            new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(
            resources.getIdentifier(
                stringIds[0], "string", packageName));
        
        final int urlId =
            resources.getIdentifier(
                "dvr_url",
                "string",
                packageName);
        final DvrLinkClickListener dvrLinkListener;
        // The link is offered only if dvr_url exists and some installed activity can view its URL.
        if (urlId > 0) {
            // URLからインテントを取得
            final Intent i = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(activity.getString(urlId)));
            final List<ResolveInfo> list =
                activity.getPackageManager().queryIntentActivities(i, 0);
            final boolean hasMarket = list != null && list.size() > 0;
            
            // URLを開けるアプリがインストールされている場合は
            // ユーザ誘導メッセージとリンクボタンを表示
            dvrLinkListener =
                hasMarket
                    ? new DvrLinkClickListener(this, activity.getString(urlId))
                    : null;
        } else {
            // リソースが未定義の場合はリンクボタンを表示しない
            dvrLinkListener = null;
        }
        
        // Both buttons share the listener, which dismisses on either and opens the URL only for
        // the positive one.
        if (dvrLinkListener != null) {
            builder.setMessage(
                resources.getIdentifier(
                    stringIds[1], "string", packageName));
            builder.setNegativeButton(
                resources.getIdentifier(
                    "no_dvr_cancel", "string", packageName), dvrLinkListener);
            builder.setPositiveButton(
                resources.getIdentifier(
                    "no_dvr_yes", "string", packageName), dvrLinkListener);
        } else {
            // ユーザにアプリ導入が不可能な場合は説明のみ表示
            builder.setMessage(
                resources.getIdentifier(
                    stringIds[2], "string", packageName));
            // Without a usable link only an OK button with no listener is shown, so pressing it
            // just closes the dialog.
            builder.setNegativeButton(
                resources.getIdentifier(
                    "no_dvr_ok", "string", packageName), null);
        }
        builder.create().show();
    }
    
    /**
     * 未対応デバイス用ダイアログをUIスレッドで表示します。
     */
    public final void showAuthErrorDialog() {
        // 未対応デバイス判定の場合
        final String packageName = activity.getPackageName();
        // Posted through runOnUiThread so this can be called from a background thread.
        activity.runOnUiThread(
            new UnsupportedDialogRunnable(
                this, resources, packageName));
    }
    
    /**
     * IOエラー用ダイアログをUIスレッドで表示します。
     */
    public final void showIoErrorDialog() {
        // IOエラー用判定の場合
        final String packageName = activity.getPackageName();
        // Same pattern as showAuthErrorDialog; the dialog finishes the activity when its button is
        // pressed.
        activity.runOnUiThread(
            new IoErrorDialogRunnable(
                this, resources, packageName));
    }
    
    /**
     * ライセンスチェックを開始します。
     * 公開鍵またはソルトが未指定の場合はチェックを行わず、
     * ステータス表示を隠してチェック結果フラグをセットします。
     */
    public final void startLicenseCheck() {
        // 表示状態
        final Activity act = activity;
        final String publicKey = iconPack.getAndroidMarketPublicKey();
        final byte[] salt = iconPack.getAndroidMarketSalt();
        // Either value missing is enough to skip the checker, and the flag is set at once so
        // returnIconResult works immediately.
        if (publicKey == null || salt == null) {
            // 未使用状態の場合
            ViewUtils.setViewVisibility(
                act, "am_status_layer",
                View.GONE);
            licenseFailed.set(true);
        } else {
            // ステータス表示
            ViewUtils.setViewVisibility(
                act, "am_status_layer",
                View.VISIBLE);
            
            // ライセンスチェック開始
            this.licenseChecker = new LicenseChecker(
                act,
                this.licensePolicy,
                publicKey,
                salt,
                new ErrorFlagCallback(this));
            // The checker reports through ErrorFlagCallback; the flag is an AtomicBoolean so that
            // write is seen by the thread handling selections.
            this.licenseChecker.start();
        }
    }
    
    /**
     * ライセンスチェックを途中で終了します。
     */
    public final void stopLicenseCheck() {
        // Does nothing when no checker was created, e.g. when the key or salt was missing.
        if (licenseChecker != null) {
            licenseChecker.stop();
        }
    }
    
    /**
     * ライセンス問題時のダイアログを作成します。
     * 
     * @param id ダイアログID
     * @return ダイアログ
     */
    public final Dialog createLicenseDialog(final int id) {
        // Returns null when no checker exists, so callers must accept a null dialog.
        return licenseChecker != null
            ? licenseChecker.createDialog(id)
            : null;
    }
    
}
