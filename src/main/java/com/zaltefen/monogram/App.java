/*
 * Sets up process-wide services when the application starts. It hashes the device's Android ID,
 * reads the ad unit IDs from resources, configures the shared image loader, builds one banner
 * AdView and starts Instabug. The screens below detach the public adView from its old parent and
 * add it to their own layouts, so one banner instance is shared across screens. loadInterstitial
 * reuses the request that loadAd builds, so it only works after onCreate has run.
 */
package com.zaltefen.monogram;

import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.bribedor.monogrammaker.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.instabug.library.Instabug;
import com.instabug.wrapper.impl.v10.InstabugAnnotationActivity;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class App extends Application{
	/**
	 * Created once in loadAd and moved between screens by each screen's loadAd; a view can have
	 * only one parent at a time.
	 */
	public AdView adView;
	/** The unit ID. */  
	private static String AD_UNIT_ID;  

	/** The interstitial ad. */  
	private InterstitialAd interstitialAd;  
	/** The banner's request, which the interstitial reuses. */
	private AdRequest adRequest;
	private static String INTERSTITIAL_UNIT_ID;
	
	String LOG_TAG;  
	
	/**
	 * Uppercase MD5 hex of the Android ID, 32 characters when hashing succeeds; it is set before
	 * loadAd reads it.
	 */
	private String DeviceId;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		//generate log tag  
		LOG_TAG = getPackageName() + "/" + getClass().getSimpleName();  

		// get device id
		DeviceId = getHashedDeviceId();
		
		// retrieve ad unit id's  
		AD_UNIT_ID = getString(R.string.AD_UNIT_ID);
		INTERSTITIAL_UNIT_ID = getString(R.string.Interstitial_Ad_Unit_Id); 		
		
		
		File cacheDir = StorageUtils.getCacheDirectory(this);
		// The loader singleton is initialized at process start, before any screen calls
		// displayImage. Three worker threads take queued loads in arrival order, and only one
		// decoded size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(3)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheFileCount(400)
				.build();
		ImageLoader.getInstance().init(config);
		
		// Runs after the unit IDs are read, because loadAd passes AD_UNIT_ID to the banner.
		loadAd();
		
		
		Instabug.initialize(this)
			.setAnnotationActivityClass(InstabugAnnotationActivity.class)
			.setShowIntroDialog(true,MainActivity.class) 
			.enableEmailField(true, true)
			.setEnableOverflowMenuItem(true)
			.setTrackUserSteps(true)
		    .setCommentRequired(true);
		
	}

	private void loadAd() {
		// Create the adView.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AD_UNIT_ID);

		// Register this device as a test device when the store app is installed
		Log.e("asdasdasdasd", DeviceId);
		AdRequest.Builder builder = new AdRequest.Builder();
		// The emulator is always a test device; this device is added too only when the package
		// check below succeeds.
		builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		try 
		{
			PackageManager pm = getPackageManager();
			// Throws NameNotFoundException when the named package is absent, so the next line runs
			// only when it is installed.
			pm.getApplicationInfo("com.gameimax.gameimaxStore", 0);
			builder.addTestDevice(DeviceId);
			Log.e("asdasdasd", "app installed");
		} catch (PackageManager.NameNotFoundException e1) {

			e1.printStackTrace();

		}
		

		// Finally, request a new ad and link it up with the adView.
		adRequest = builder.build();
		
		// The built request is kept in the adRequest field so that loadInterstitial can send the
		// same request.
		adView.loadAd(adRequest);
		
		adView.setAdListener(new AdListener() {

			@Override
		    public void onAdLoaded() {
		        super.onAdLoaded();
		    }
			
		});
		
	}

	/** Load an interstitial and show it as soon as it has loaded. */  
	public void loadInterstitial() {  

		// A fresh InterstitialAd is built on each call, and its listener shows it as soon as it
		// loads, so each call can put one full-screen ad on screen.
		interstitialAd = new InterstitialAd(this);  
		interstitialAd.setAdUnitId(INTERSTITIAL_UNIT_ID);  
		interstitialAd.setAdListener(new AdListener() {  

			@Override  
			public void onAdLoaded() {  
				Log.d(LOG_TAG, "onAdLoaded");  
				interstitialAd.show();  
			}  

			@Override  
			public void onAdFailedToLoad(int errorCode) {  
				final String message = String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode));  
				Log.d(LOG_TAG, message);  
			}  
		});  

		// The banner's request, so this device is a test device only when the banner's is.
		interstitialAd.loadAd(adRequest);  
	}  

	/** Gets a string error reason from an error code. */  
	private String getErrorReason(int errorCode) {  
		String errorReason = "";  
		// Maps the four AdRequest error constants to text; any other code leaves errorReason at
		// its initial value.
		switch(errorCode) {  
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:  
			errorReason = "Internal error";  
			break;  
		case AdRequest.ERROR_CODE_INVALID_REQUEST:  
			errorReason = "Invalid request";  
			break;  
		case AdRequest.ERROR_CODE_NETWORK_ERROR:  
			errorReason = "Network Error";  
			break;  
		case AdRequest.ERROR_CODE_NO_FILL:  
			errorReason = "No fill";  
			break;  
		}  
		return errorReason;  
	}  
	
	private String getHashedDeviceId() {
		String android_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return md5(android_id).toUpperCase();
	}

	private static final String md5(final String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF makes the byte unsigned, so -1 becomes "ff" rather than
				// "ffffffff". The padding turns 0x0A's "a" into "0a", giving two hex digits per
				// byte and 32 digits for the 16-byte MD5.
				String h = Integer.toHexString(messageDigest[i] & 0xFF);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, the catch falls through to the final return.
			e.printStackTrace();
		}
		return "";
	}
	
}
