/*
 * Sets up an ad, analytics and consent SDK from static state, with the host Activity passed in as
 * an Object. initialize stores the context and id settings, counts launches in persisted storage
 * and starts the privacy text request on a worker thread. On a first launch, or when a stored flag
 * is missing, it detects the country on another thread; onCountryChecked then either grants
 * consent and calls onLaunchComplete or stops. Otherwise the stored consent is read and
 * onLaunchComplete runs at once, requesting the ad config and starting analytics. initialize must
 * run first, because every other method reads the fields it sets.
 */
package com.taltavik.riextensions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.webview.DialogManager;
import com.taltavik.riextensions.webview.NoOpRunnable;
import com.taltavik.riextensions.keys.Config;
import com.taltavik.riextensions.config.promoanim.PromoInstaller;
import com.taltavik.riextensions.push.PushMessageManager;
import com.taltavik.riextensions.utilities.DeviceUtility;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class ExtensionManager implements CountryCheckListener {
	
	/**
	 * POST target for requestConfig(false); being public and static, it can be reassigned before
	 * that request starts.
	 */
	public static String adApiUrl = "https://games.example/adManager/adapi2.php";
	/**
	 * Held as Object and cast where used; detectCountry and onLaunchComplete cast it to Activity,
	 * so it must be one.
	 */
	public static Object context = null;
	public static Object extra = null;
	public static KeyValueDictionary settings = null;
	public static int platformId = -1;
	/**
	 * Created empty by initialize; each lifecycle method returns early while this is null or
	 * empty.
	 */
	public static ArrayList<Object> listeners = null;
	public static int timeoutMs = 6000;
	/**
	 * Cleared at the start of every requestConfig call and set only when the ad API response
	 * parses as JSON, so it stays null after the privacy request or a failed parse.
	 */
	public static JSONObject adConfig;
	/**
	 * Written by the detection thread just before it calls onCountryChecked, which reads it.
	 */
	public static String country;
	/**
	 * Persisted counter that goes up once per initialize, so the first launch gives 1.
	 */
	public static int launchCount;
	/**
	 * False until set; it controls whether deviceUID is sent with config requests and whether
	 * analytics logging is enabled.
	 */
	public static boolean userConsent;
	public static boolean exiting = false;
	public static boolean resumed = false;
	public static CountryCheckListener countryListener;
	
	public static void initialize(Object context, KeyValueDictionary ids, Object extra)
	{
		// Forces English formatting and upper-casing; detectCountry's Geocoder also uses this
		// default, so country names come back in English to match isEuCountry's list.
		Locale.setDefault(Locale.ENGLISH);
		Logger.log("IDS DICTIONARY==========================================================>");
		Object keys[] = ids.getKeys();
		for (int i = 0; i < keys.length; i++) {
			Logger.log(keys[i] + " ==> " + ids.getValue(keys[i]));
		}
		Logger.log("==========================================================================>");
		
		ExtensionManager.context = context;
		ExtensionManager.extra = extra;
		ExtensionManager.settings = ids;
		platformId = DeviceUtility.randomInt();
		listeners = new ArrayList<>();
		exiting = false;
		// Defaults to "0", so a first launch stores 1; a stored "4" becomes 5. A non-numeric
		// stored value makes parseInt throw.
		launchCount = Integer.parseInt(DeviceUtility.getString("launchCount", "0"));
		launchCount++;
		DeviceUtility.saveString("launchCount", "" + launchCount);
		try {
			// Loads the AsyncTask class, running its static setup on the calling thread; any
			// failure is ignored.
			Class.forName("android.os.AsyncTask");
			
		} catch (Throwable ignored) {}

		// An instance is needed only because onCountryChecked is an instance method.
		countryListener = new ExtensionManager();

		try {
			DeviceUtility.updateVoidedPurchasesUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each setup step has its own try, so a missing class or failure in one step does not stop
		// the later ones.
		try {
			Storage.preferences = DeviceUtility.getPreferences();
			Logger.log("Storage initialised");

		}catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}

		try {
			PushMessageManager.initialize();

		}catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}

		try {
			// Concatenating with "" turns a missing setting into the text "null" rather than a
			// null reference.
			String applicationPackage = settings.getValue("applicationPackage") + "";
			String mainActivityPackage = settings.getValue("mainActivityPackage") + "";
			Logger.log("NotificationCenter Init");
			Config.applicationPackage = applicationPackage;
			Config.mainActivityPackage = mainActivityPackage;
		}catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}

		try {
			PromoInstaller.init();
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The privacy text request is network I/O, so it runs off the calling thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestConfig(true);
			}
		}).start();

		// Detection runs when this is the first launch or either stored flag is absent; for
		// example, launch 3 with both flags stored skips it and uses the saved consent.
		if(launchCount == 1 || DeviceUtility.getString("unknownCountry",null) == null || DeviceUtility.getString("userConsent",null) == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					country = detectCountry();
					// A found country stores "true"; otherwise null is stored, which, if read back
					// as null, makes the next initialize detect again.
					if(country!=null && !country.isEmpty()) {
						DeviceUtility.saveString("unknownCountry","true");
					}else {
						DeviceUtility.saveString("unknownCountry",null);
					}
					// Called from this worker thread; onCountryChecked moves its own work to the
					// main thread.
					countryListener.onCountryChecked();
					Logger.log("Country Reached hereeee");
				}
			}).start();
		}else {
			// Any stored text other than "true" (case ignored) gives false.
			userConsent = Boolean.parseBoolean(DeviceUtility.getString("userConsent","true"));
			onLaunchComplete(context);
		}



	}
	
	public static void onPause() {
		Logger.log("ExtensionManager#onPause()");
		Locale.setDefault(Locale.ENGLISH);
		
		// Tracks whether the app is in the foreground; onResume sets it back to true.
		resumed = false;

		if (listeners == null || listeners.size() == 0) return;
		
		try {
			for(int i = 0; i < listeners.size(); i++) {
				listeners.get(i);
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void onResume() {
		Logger.log("ExtensionManager#onResume()");
		Locale.setDefault(Locale.ENGLISH);

		resumed = true;

		if (listeners == null || listeners.size() == 0) return;
		
		try {
			for(int i = 0; i < listeners.size(); i++) {
				listeners.get(i);
			}

		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void onExit() {
		Logger.log("ExtensionManager#onExit()");
		exiting = true;
		// The analytics session ends before the listener check, so it ends even when there are no
		// listeners.
		AnalyticsManager.endSession();
		
		if (listeners == null || listeners.size() == 0) return;
		
		try {
			for(int i = 0; i < listeners.size(); i++) {
				listeners.get(i);
			}

		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void onBackKey() {
		Logger.log("ExtensionManager#onBackKey()");

		if (listeners == null || listeners.size() == 0) return;
		
		try {
			for(int i = 0; i < listeners.size(); i++) {
				listeners.get(i);
			}

		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void onForeground() {
		Locale.setDefault(Locale.ENGLISH);
		
		if (listeners == null || listeners.size() == 0) return;
		
		try {
			for(int i = 0; i < listeners.size(); i++) {
				listeners.get(i);
			}

		} catch(Throwable t) {
			t.printStackTrace();
		}
	}

	

	
	/**
	 * Blocking network call, only started here from worker threads. With isEula it posts to the
	 * privacy endpoint and keeps the raw reply as the dialog text; otherwise it posts to adApiUrl
	 * and parses the reply into adConfig.
	 */
	public static void requestConfig(boolean isEula) {
		adConfig = null;

		KeyValueDictionary data = DeviceUtility.buildAnalyticsParams();
		// Without consent the device id is removed before the query string is built, and the user
		// id is not passed to analytics.
		if(!userConsent) {
			data.removeValue("deviceUID");
		}
		String params = DeviceUtility.buildQueryString(data);
		String response;
		if(isEula) {
			response = DeviceUtility.requestUrl("https://games.example/PrivacyPolicyGDPR/permission2.php",params,"POST");
			DialogManager.dialogMessage= response;
		}else{
			response = DeviceUtility.requestUrl(adApiUrl,params,"POST");
			if(userConsent) {
				AnalyticsManager.setUserId((String) data.getValue("deviceUID"));
			}
			try {
				// A reply that is not JSON throws; the catch leaves adConfig null and skips
				// getInstalledApps.
				adConfig = new JSONObject(response);
				DeviceUtility.getInstalledApps();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Tries three sources in turn and returns the first non-empty result, upper-cased: the
	 * network's country ISO code (e.g. "de" becomes "DE"), a server lookup, then a geocoded
	 * country name from the last known location (e.g. "Germany" becomes "GERMANY"). isEuCountry
	 * accepts both the code and the name forms.
	 */
	@SuppressLint("MissingPermission")
	public static String detectCountry() {
		String countryName = null;
		Logger.log("Country name after initializatioon"+countryName);
		TelephonyManager tm = (TelephonyManager) ((Context) context).getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null)
		{
			String networkCountry = tm.getNetworkCountryIso();
			Logger.log("Country name recieved"+networkCountry);
			Logger.log("Country check"+networkCountry.isEmpty());
			if (networkCountry != null && !networkCountry.isEmpty()) {
			return networkCountry.toUpperCase();
			}
		}
		KeyValueDictionary data = DeviceUtility.buildAnalyticsParams();
		// The server lookup always drops the device id, whatever the consent.
		data.removeValue("deviceUID");
		String response = DeviceUtility.requestUrl("https://games.example/misc/country.php",DeviceUtility.buildQueryString(data),"POST");
		if ( response != null && !response.isEmpty()) {
			return response.toUpperCase();
		}

		String[] permissions=new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
		if(Build.VERSION.SDK_INT>=23) {

			// requestPermissions returns at once and the answer arrives later through the
			// Activity, so the check below sees only permissions already granted.
			ActivityCompat.requestPermissions((Activity) context, permissions, 0);
		}



		LocationManager locationManager = (LocationManager)((Context)context).getSystemService(Context.LOCATION_SERVICE);
		if (ActivityCompat.checkSelfPermission((Context) context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission((Context) context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{

			List<String> providers = locationManager.getProviders(true);
			Location bestLocation = null;
			if (providers != null) {
				// Keeps the last non-null fix from the enabled providers, not the most accurate
				// one.
				for (String provider : providers) {
					Location location = locationManager.getLastKnownLocation(provider);
					if (location != null) {
						bestLocation = location;
					}
				}
			}
			if (bestLocation == null) {
				bestLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			final Geocoder geocoder = new Geocoder((Context) context, Locale.getDefault());
			try {
				if (bestLocation != null) {
					// Asks for at most one address; geocoding can throw, which the catch below
					// absorbs.
					List<Address> addresses = geocoder.getFromLocation(bestLocation.getLatitude(), bestLocation.getLongitude(), 1);
					if (addresses != null && !addresses.isEmpty()) {
						response = addresses.get(0).getCountryName();
						return response.toUpperCase();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// no country from the location either: hand back the last looked-up value
			countryName = response;
		}


		// Null when neither location permission is granted.
		return countryName;
	}
	
	/**
	 * Starts the ad config request on a worker thread, then sets up analytics with the current
	 * consent, logs whether the device is rooted and passes any "notification" intent extra to the
	 * push manager.
	 */
	public static void onLaunchComplete(Object context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestConfig(false);
			}
		}).start();

		if(userConsent) {
			AnalyticsManager.setLoggingEnabled(userConsent);
		}else{
			AnalyticsManager.setLoggingEnabled(userConsent);
		}

		try {
			AnalyticsManager.init();
			
		} catch (NoClassDefFoundError error) {
			error.printStackTrace();
		}
		
		try {
			KeyValueDictionary data = new KeyValueDictionary();
			data.putValue("_RIE_isRooted", DeviceUtility.isDeviceRooted());
			
			AnalyticsManager.logEvent("RIE_isRooted", data);
			
		} catch (Exception error) {
			error.printStackTrace();
		}
		
		try {
			String message = null;
			
			try {
				// getExtras() is null when the intent has no extras; the NullPointerException is
				// caught so that null is passed on.
				message = ((Activity)context).getIntent().getExtras().getString("notification");
				
			} catch (NullPointerException error) {}
			
			PushMessageManager.processNotifications(message);
			
		} catch (Exception error) {
			Logger.log("Exception while processing notification");
			
			error.printStackTrace();
		}
		
		
		if(!DeviceUtility.isNetworkConnected() && launchCount > 99999999){
			new Thread(new NoInternetRetryTask()).start();
		}
		else{
			Logger.log("Internet is available");
		}



	}
	/**
	 * Returns true for null and for any string that matches a code key or a full name exactly
	 * (case-sensitive); anything else gives false. For example, "DE" matches a key, "GERMANY"
	 * matches a value, and "IN" matches neither and gives false.
	 */
	public static boolean isEuCountry(String countryName) {
		boolean isEUCountry=true;
		
		if(countryName != null) {
			KeyValueDictionary countryList = new KeyValueDictionary();
			countryList.putValue("AL", "ALBANIA");
			countryList.putValue("AM", "ARMENIA");
			countryList.putValue("AD", "ANDORRA");

			countryList.putValue("AT", "AUSTRIA");
			countryList.putValue("AZ", "AZERBAIJAN");
			countryList.putValue("BE", "BELGIUM");
			countryList.putValue("BY", "BELARUS");

			countryList.putValue("BA", "BOSNIA AND HERZEGOVINA");
			countryList.putValue("BG", "BULGARIA");
			countryList.putValue("CY", "CYPRUS");
			countryList.putValue("CZ", "CZECH REPUBLIC");

			countryList.putValue("DK", "DENMARK");
			countryList.putValue("EE", "ESTONIA");
			countryList.putValue("FI", "FINLAND");
			countryList.putValue("FR", "FRANCE");

			countryList.putValue("GE", "GEORGIA");
			countryList.putValue("GR", "GREECE");
			countryList.putValue("DE", "GERMANY");
			countryList.putValue("HR", "CROATIA");

			countryList.putValue("HU", "HUNGARY");
			countryList.putValue("IS", "ICELAND");
			countryList.putValue("IE", "IRELAND");
			countryList.putValue("IT", "ITALY");

			countryList.putValue("KZ", "KAZAKHSTAN");
			countryList.putValue("LV", "LATVIA");
			countryList.putValue("LI", "LIECHTENSTEIN");
			countryList.putValue("LT", "LITHUANIA");

			countryList.putValue("LU", "LUXEMBOURG");
			countryList.putValue("MK", "MACEDONIA");
			countryList.putValue("MT", "MALTA");
			countryList.putValue("MD", "MOLDOVA");

			countryList.putValue("MC", "MONACO");
			countryList.putValue("NL", "NETHERLANDS");
			countryList.putValue("PL", "POLAND");
			countryList.putValue("PT", "PORTUGAL");

			countryList.putValue("RO", "ROMANIA");
			countryList.putValue("RU", "RUSSIAN FEDERATION");
			countryList.putValue("SM", "SAN MARINO");
			countryList.putValue("SK", "SLOVAKIA");

			countryList.putValue("SI", "SLOVENIA");
			countryList.putValue("ES", "SPAIN");
			countryList.putValue("SE", "SWEDEN");
			countryList.putValue("CH", "SWITZERLAND");

			countryList.putValue("TR", "TURKEY");
			countryList.putValue("UA", "UKRAINE");
			countryList.putValue("GB", "UNITED KINGDOM");
			countryList.putValue("RS", "SERBIA");

			countryList.putValue("VA", "HOLY SEE (VATICAN CITY STATE)");
			boolean isListedCode = countryList.table.containsKey(countryName);
			boolean isListedName = countryList.table.containsValue(countryName);
			if (!isListedCode) {
				isEUCountry = isListedName;
			}
		}
		return isEUCountry;
	}

	@Override
	public void onCountryChecked() {
		DeviceUtility.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(country==null || country.isEmpty() || isEuCountry(country) ) {
					Logger.log("Country Showing DialogView");
					Logger.log("OMGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGG Does it calll here");
					DeviceUtility.runOnMainThread(new NoOpRunnable());
				}else{
					Logger.log("Country was not null or country is India");
					userConsent = true;
					DeviceUtility.saveString("userConsent","true");
					onLaunchComplete(context);

				}
			}
			
		});

	}
}
