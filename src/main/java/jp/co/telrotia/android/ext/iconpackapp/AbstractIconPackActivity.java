/*
 * Base grid screen for an icon pack. Subclasses supply icon resource ids and optional hooks; the
 * activity wires a GridView adapter, an optional encrypted thumbnail loader, and an
 * IconPackController that handles the license check, dialogs, the menu and returning the result.
 * onCreate builds everything and starts the license check last. Taps flow from the grid adapter
 * through onIconSelected to the controller. Progress calls from any thread are passed to the UI
 * thread, and onDestroy shuts the loader down and stops the check.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import jp.co.telrotia.android.appmdl.LicenseChecker;
import jp.co.telrotia.android.appmdl.ProgressListener;

public abstract class AbstractIconPackActivity extends Activity  implements ProgressListener {

	private IconPackController iconPackController;
	
    private Intent intent;

    private Resources resources;
    
    private String authorizationKey;
    
    private LicenseChecker licenseChecker;
    
    /**
     * Bridge handed to the controller so it can call back into this activity; it is created when
     * fields are initialised, before onCreate runs.
     */
    private IconPackHost iconPackHost
    	= new ActivityIconPackBridge(this);
    
    /**
     * Package-visible so IconGridAdapter can reach it; it stays null when getKeyBytes returns
     * null, and then no asset thumbnails are loaded.
     */
    ImageLoader imageLoader;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must be set before getContentViewId and getGridViewId run, because both look resources
        // up by name through this field.
        resources = getResources();

        // Android requires window features to be requested before setContentView, so this step
        // must stay ahead of it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        licenseChecker = new LicenseChecker(this);
        
        setContentView(getContentViewId());
        
        GridView iconGrid = (GridView) findViewById(getGridViewId());
        
        // The adapter reads getIconResourceId in its constructor, so the subclass's icon list must
        // already be available at this point.
        IconGridAdapter iconGridAdapter = new IconGridAdapter(this, this);
        iconGrid.setAdapter(iconGridAdapter);
        iconGrid.setOnItemClickListener(iconGridAdapter);
        
        intent = getIntent();
        
        iconPackController = new IconPackController(this.iconPackHost, this, intent, licenseChecker);
        
		final int[] keyBytes = getKeyBytes();
		
    	// Only a non-null key enables the encrypted loader; ImageLoader also receives the
    	// controller so that loading failures can raise its error dialogs.
    	if(keyBytes != null) {
			EncryptedBitmapLoader bitmapLoader
				= new EncryptedBitmapLoader(getApplicationContext(), keyBytes);
    		
    		this.imageLoader = new ImageLoader(this.iconPackController, bitmapLoader);
    	}
    	
    	try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			
			// Read from the manifest meta-data; if the package lookup fails, the key stays null
			// and getAuthorization returns null.
			authorizationKey = appInfo.metaData.getString("DVR_ICONPACK_KEY");
			
		} catch (PackageManager.NameNotFoundException e) {
			// NULL
		}
		
		int rightsTextId = resources.getIdentifier("rights_text", "id", getPackageName());
		// getIdentifier returns 0 when the layout has no view with that name, so the link step is
		// skipped for such layouts.
		if(rightsTextId > 0) {
			// Textviewのリンクを有効にする。
			Linkify.addLinks((TextView) findViewById(rightsTextId), Linkify.WEB_URLS);
		}
        
        // Runs last so the controller starts its check only after the layout, the loader and the
        // key are in place.
        this.iconPackController.startLicenseCheck();
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		return iconPackController.createLicenseDialog(id);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		return iconPackController.inflateOptionsMenu(menu);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return iconPackController.handleAboutMenuItem(item);
    }
	
    private void setProgressVisible(boolean visible) {
        // Posted through runOnUiThread so startProgress and stopProgress may be called from worker
        // threads.
        runOnUiThread(new ProgressRunnable(this, visible));
    }

    /*
     * (非 Javadoc)
     * @see jp.co.telrotia.android.appmdl.ProgressListener#startProgress()
     */
	@Override
	public void startProgress() {
		setProgressVisible(true);
	}

    /*
     * (非 Javadoc)
     * @see jp.co.telrotia.android.appmdl.ProgressListener#stopProgress()
     */
	@Override
	public void stopProgress() {
		setProgressVisible(false);
	}

	protected int getContentViewId() {
		return resources.getIdentifier("main", "layout", getPackageName());
	}
	
	/**
	 * 
	 * @return GridViewのViewID
	 */
	protected int getGridViewId() {
		return resources.getIdentifier("icon_grid", "id", getPackageName());
	}
	
	/**
	 * @return nullの場合、アプリ内のbitmapをそのままロードします。
	 */
	protected int[] getKeyBytes() {
		return null;
	}
	
	protected String getAuthorization() {
		return this.authorizationKey;
	}
	
	/**
	 * Create IconGrid from assets bitmap.
	 * 
	 * @param iconIndex
	 * @param resourceId
	 * @return assets path. if null, load from resource.
	 */
	protected String getThumbnailAssetPath(int iconIndex, int resourceId) {
		return null;
	}
	
	/**
	 * オプション。デフォルトは 0 を返します。
	 */
	protected int getRawId(int iconIndex, int resourceId) {
		return 0;
	}
	
	/**
	 * オプション。デフォルトは null を返します。
	 */
	protected String[] getIconActivities(int iconIndex, int resourceId) {
		return null;
	}
	
	/**
	 * オプション。デフォルトは null を返します。
	 */
	protected String getIconLabel(int iconIndex, int resourceId) {
		return null;
	}

	protected void onIconSelected(int iconIndex, int resourceId) {
		// The chosen index and resource id are passed together with the key from
		// getAndroidMarketPublicKey, which the base class returns as null.
		this.iconPackController.returnIconResult(iconIndex, resourceId, this.getAndroidMarketPublicKey());
	}

	protected String getAndroidMarketPublicKey() {
		return null;
	}

	/**
	 * Override to supply the app's own salt.
	 */
	protected byte[] getAndroidMarketSalt() {
		return new byte[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0 };
	}
	
	protected boolean removeAds() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Errors from shutting the loader down are swallowed, so the finally block still stops the
		// license check and calls the superclass.
		try {
			if(this.imageLoader != null) {
				this.imageLoader.shutdown();
			}
		} catch (Throwable e) {
			// NULL
		} finally {
			this.iconPackController.stopLicenseCheck();
			this.iconPackController = null;
			super.onDestroy();
		}
	}

	/**
	 * @param resName
	 * @param defaultValue
	 * @return
	 */
	protected int getDimensionPixelSize(String resName, int defaultValue) {
		int resId = this.resources.getIdentifier(resName, "dimen", getPackageName());
		// When the dimension is not defined, the default is returned unchanged as a pixel count
		// and is not scaled by density; for example, a missing "grid_size" yields 72 pixels.
		return resId == 0 ? defaultValue : this.resources.getDimensionPixelSize(resId);
	}

    /**
     * Each resource id here becomes one grid cell, in array order; the position in this array is
     * the icon index passed to the other hooks.
     */
    protected abstract int[] getIconResourceId();
}
