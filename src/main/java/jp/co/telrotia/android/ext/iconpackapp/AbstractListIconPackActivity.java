/*
 * List-based variant of the icon pack screen. onCreate sets up the resizer, the optional encrypted
 * loader, the adapter and the IconPackController, with the license checker's progress calls around
 * the whole setup. The list first holds a single highlighted placeholder built by
 * makeInitialListItems. onResume detects that placeholder and starts a daemon thread running
 * ListItemsLoaderRunnable, which calls makeListItems off the UI thread and hands the result back
 * on it. A list tap sends the position and the item's resource id to the controller.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.telrotia.android.appmdl.LicenseChecker;
import jp.co.telrotia.android.appmdl.ProgressListener;
import jp.co.telrotia.android.ext.iconpackapp.resizer.BitmapDrawableFactory;
import jp.co.telrotia.android.ext.iconpackapp.resizer.CompatFactory;
import jp.co.telrotia.android.ext.iconpackapp.resizer.DrawableResizer;
import jp.co.telrotia.android.ext.iconpackapp.resizer.ResizerFactory;

public abstract class AbstractListIconPackActivity extends ListActivity implements ProgressListener {

	private IconPackController iconPackController;
	
    private Intent intent;

    private String authorizationKey;

    private IconPackHost iconPackHost
    	= new IconPackHostAdapter(this);
    
    /**
     * These package-visible fields are set in onCreate and read outside this class; for example,
     * ListItemsLoaderRunnable calls licenseChecker's progress methods from its thread.
     */
    DrawableResizer imageResizer;

    LicenseChecker licenseChecker;
    
    BitmapDrawableFactory drawableFactory;
    
    /**
     * Stays null unless getKeyBytes returns a key.
     */
    EncryptedBitmapLoader bitmapLoader;
    
    Resources resources;

	protected int[] getKeyBytes() {
		return null;
	}

	protected String getAuthorization() {
		return this.authorizationKey;
	}
	
	protected String getThumbnailAssetPath(int iconIndex, int resourceId) {
		return null;
	}
	
	protected int getRawId(int iconIndex, int resourceId) {
		return 0;
	}
	
	protected String[] getIconActivities(int iconIndex, int resourceId) {
		return null;
	}
	
	protected String getIconLabel(int iconIndex, int resourceId) {
		return null;
	}
	
	protected String getLabel(int position, int resourceId) {
		return null;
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
    
	@Override
	protected void onListItemClick(ListView l, View view, int position, long id) {
		// Assumes the list adapter is an IconPackListAdapter; the resource id is taken from the
		// tapped item, not from getIconResourceId.
		final IconPackListAdapter listAdapter = (IconPackListAdapter) getListAdapter();
		final IconPackListItem listItem = listAdapter.getListItem(position);
		iconPackController.returnIconResult(position, listItem.resourceId, getAndroidMarketPublicKey());
	}
	
	protected int getContentViewId() {
		return this.resources.getIdentifier("main_list", "layout", getPackageName());
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.resources = getResources();
        
        this.drawableFactory = CompatFactory.createCompat();
        
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        licenseChecker = new LicenseChecker(this);
        // Progress is shown for the whole setup and hidden again just before the license check
        // starts.
        licenseChecker.startProgress();
        
        setContentView(getContentViewId());
        
        this.intent = getIntent();
        
		// オプション 
		final int[] keyBytes = getKeyBytes();
		
    	if(keyBytes != null) {
			this.bitmapLoader = new EncryptedBitmapLoader(getApplicationContext(), keyBytes);
    	}
    	
    	// Icon size from the "image_size" dimension, or 48dp if it is not defined
        final int imageSizeId = this.resources.getIdentifier("image_size", "dimen", getPackageName());
        // With no image_size dimension, the size is 48 times the screen density; for example,
        // density 1.5 gives 72 pixels, and the cast drops any fraction.
        final int iconSize = imageSizeId != 0 ? this.resources.getDimensionPixelSize(imageSizeId)
        		: (int) (48 * this.resources.getDisplayMetrics().density); // 48dp
        
        this.imageResizer = ResizerFactory.createResizer(this, iconSize);
        
        // onResume reads this adapter's items, so the adapter must be set here in onCreate.
        setListAdapter(new IconPackListAdapter(this));

        this.iconPackController = new IconPackController(this.iconPackHost, this, intent, licenseChecker);
        
    	try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			
			// Read from the manifest meta-data; if the package lookup fails, the key stays null
			// and getAuthorization returns null.
			authorizationKey = appInfo.metaData.getString("DVR_ICONPACK_KEY");
			
		} catch (PackageManager.NameNotFoundException e) {
			// NULL
		}
		
		int rightsTextId = this.resources.getIdentifier("rights_text", "id", getPackageName());
		if(rightsTextId > 0) {
			// Textviewのリンクを有効にする。
			Linkify.addLinks((TextView) findViewById(rightsTextId), Linkify.WEB_URLS);
		}
        
        licenseChecker.stopProgress();
         
		// Started last, after the layout, adapter and key are ready.
		this.iconPackController.startLicenseCheck();
	}
	
    @Override
    protected void onDestroy() {
    	try {
            // The finally block makes super.onDestroy run even if stopping the check throws.
            iconPackController.stopLicenseCheck();
    	} finally {
    		super.onDestroy();
    	}
    }
    
    private void setProgressVisible(boolean visible) {
        // Posted to the UI thread so progress can be toggled from the loader thread.
        runOnUiThread(new ProgressVisibilityTask(this, visible));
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

	/**
	 * Array order sets list positions, and the position is the icon index sent when an item is
	 * selected.
	 */
	protected abstract int[] getIconResourceId();

	/**
	 * Builds the one-item placeholder list from a "loading" drawable and string in this package
	 * when they exist; otherwise it uses a platform info icon and fixed text.
	 */
	protected List makeInitialListItems() {
		final List listItems = new ArrayList();
		
		IconPackListItem initialItem;
		
		final String loadingKey = "loading";
		final String pn = getPackageName();
		
		int resourceId = this.resources.getIdentifier(loadingKey, "drawable", pn);
		int stringId = this.resources.getIdentifier(loadingKey, "string", pn);
		
		String name = "Loading...";
		
		if(stringId != 0) {
			name = getString(stringId);
		}
		
		if(resourceId == 0) {
			resourceId = android.R.drawable.ic_menu_info_details;
		}
		
		try {
			initialItem = new IconPackListItem(this, name, resourceId, null, false);
			// highlighted marks the placeholder: onResume treats a highlighted first item as a
			// sign that the real items are not loaded yet.
			initialItem.highlighted = true;
			listItems.add(initialItem);
		} catch (IOException e) {
			e.printStackTrace();
			iconPackController.showIoErrorDialog();
		} catch (UnsupportedDeviceException e) {
			iconPackController.showAuthErrorDialog();
		}
		
		return listItems;
	}
	
	/**
	 * Runs on the loader thread and builds one item per icon id, using the thumbnail-path and
	 * label hooks for each index.
	 */
	protected List makeListItems() {
		int[] iconIds = getIconResourceId();
		final List listItems = new ArrayList();
		
		for (int i = 0, length = iconIds.length; i < length; i++) {
			int iconId = iconIds[i];
			
            try {
            	String thumbnailPath = getThumbnailAssetPath(i, iconId);
            	String label = getLabel(i, iconId);
            	
				IconPackListItem listItem = new IconPackListItem(
						this,
						label,
						iconId,
						thumbnailPath
				);
				
                listItems.add(listItem);
                
            } catch (IOException e) {
            	iconPackController.showIoErrorDialog();
            	// The first failure shows a dialog and ends the loop, so the result holds only the
            	// items built before it; for example, a failure at index 3 returns items 0 to 2.
            	break;
            } catch (UnsupportedDeviceException e) {
				iconPackController.showAuthErrorDialog();
				break;
			}
        }
        
        return listItems;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		IconPackListAdapter listAdapter = (IconPackListAdapter) getListAdapter();
		if (listAdapter == null) {
			return;
		}
		
		// Returns early only when the first item is a real, non-highlighted one; a null or empty
		// list, or an exception during the check, all fall through to a reload.
		synchronized (listAdapter) {
			List items = listAdapter.items;
			if (items != null && items.size() > 0) {
				try {
					IconPackListItem item = (IconPackListItem) items.get(0);
					// The real items are already loaded
					if (!item.highlighted) {
						return;
					}
				} catch (Exception ex) {
					// NULL
				}
			}
		}
		
		// A new loader thread starts on every resume that still shows the placeholder; as a daemon
		// thread it does not keep the VM alive.
		Runnable runnable = new ListItemsLoaderRunnable(this);
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
	}
}
