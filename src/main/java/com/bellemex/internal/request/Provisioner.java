/*
 * Fetches per-session settings from the provisioning endpoint and shares them through a lazily
 * created singleton. provision starts a background request only from UNPROVISIONED or FAILED. The
 * response is parsed on the worker thread into a key/value map, and on success the registered
 * Refreshable listeners are called on the main thread. Readers such as getSessionKey and
 * isSdkEnabled return null or false until a response has been parsed.
 */
package com.bellemex.internal.request;

import android.os.AsyncTask;

import com.bellemex.internal.config.AdConfig;
import com.bellemex.internal.callback.Refreshable;
import com.bellemex.internal.util.SdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Provisioner
{
	// Class Fields
	private static final String PATH = "/map/provisioning";
	private static final String URL_PARAMETER_APP_ID = "appId";
	private static final String URL_PARAMETER_OS_PLATFORM = "platform";
	private static final String URL_PARAMETER_APP_VERSION = "appVersion";
	private static final String URL_PARAMETER_SDK_VERSION = "sdkVer";

	private static final int MAX_PROVISION_COUNT = 10;
	private static final String SESSION_CRYPTO_KEY = "sessionCryptoKey";
	private static final String SESSION_KEY_INDEX = "sessionKeyIndex";
	private static final String SDK_ENABLED = "isSDKEnabled";
	/**
	 * Created by the first getInstance call; the AdConfig passed on later calls is ignored.
	 */
	private static Provisioner instance = null;

	// Class enum
	public enum ProvisionState
	{
		UNPROVISIONED, IN_PROGRESS, DONE, FAILED
	}

	// Instance fields
	private AdConfig session;
	private HttpFetcher fetcher;
	private HashMap<String, Object> sessionValues;
	/**
	 * provision moves this from UNPROVISIONED or FAILED to IN_PROGRESS, and the background task
	 * then moves it to DONE or FAILED.
	 */
	private ProvisionState state = ProvisionState.UNPROVISIONED;
	private List<Refreshable> listeners;
	private int provisionCount = 0;

	// Constructors
	private Provisioner(AdConfig session)
	{
		super();

		this.session = session;
		fetcher = new HttpFetcher();
		listeners = new ArrayList<Refreshable>();
		this.state = ProvisionState.UNPROVISIONED;
		this.provisionCount = 0;
	}

	public static Provisioner getInstance(AdConfig session)
	{

		if (instance == null)
		{
			instance = new Provisioner(session);
		}

		return instance;
	}

	public String getSessionKey()
	{
		return (String) getValue(SESSION_CRYPTO_KEY);
	}

	public boolean isSdkEnabled()
	{
		boolean enabled = false;
		Object flagValue = getValue(SDK_ENABLED);
		if (flagValue != null)
		{
			// Boolean.valueOf accepts only "true" in any letter case; any other string reads as
			// false.
			enabled = Boolean.valueOf(flagValue.toString());
		}
		return enabled;
	}

	public String getSessionKeyIndex()
	{
		return (String) getValue(SESSION_KEY_INDEX);
	}

	// Instance Methods
	public boolean isProvisioned()
	{
		return state == ProvisionState.DONE;
	}

	public Object getValue(String key)
	{
		return (sessionValues != null) ? sessionValues.get(key) : null;
	}

	public synchronized void addListener(Refreshable refreshable)
	{
		if (listeners != null)
		{
			listeners.add(refreshable);
		}
	}

	public synchronized void removeListener(Refreshable refreshable)
	{
		if ((listeners != null) && (!listeners.isEmpty()))
		{
			listeners.remove(refreshable);
		}
	}

	public void provision()
	{
		if ( state == ProvisionState.UNPROVISIONED || state == ProvisionState.FAILED) {
			// Setting IN_PROGRESS before starting the task makes further calls no-ops until it
			// finishes. DONE is never left, so a successful session is not fetched again.
			state = ProvisionState.IN_PROGRESS;
			ProvisionTask task = new ProvisionTask();
			task.execute(new String[]{buildProvisionUrl()});
			// Counts started attempts only; isProvisionLimitReached reads it and resets it.
			provisionCount++;
		}
	}

	public boolean isProvisionLimitReached() {
		// Checking also resets: after ten attempts, the first call returns true and an immediate
		// second call returns false.
		if (provisionCount >= MAX_PROVISION_COUNT) {
			provisionCount = 0;
			return true;
		} else {
			return false;
		}
	}

	public ProvisionState getState(){
		return this.state;
	}

	private String buildProvisionUrl()
	{
		StringBuilder urlRequestBuilder = new StringBuilder(AdConfig.getServerUrl() + PATH);

		urlRequestBuilder.append("?").append(URL_PARAMETER_APP_ID).append("=").append(session.getAppId()).append("&")
				.append(URL_PARAMETER_APP_VERSION).append("=").append(session.getAppVersion()).append("&")
				.append(URL_PARAMETER_OS_PLATFORM).append("=").append(session.getPlatform()).append("&")
				.append(URL_PARAMETER_SDK_VERSION).append("=").append("4.6.1");

		return urlRequestBuilder.toString();
	}

	private class ProvisionTask extends AsyncTask<String, Object, Void>
	{

		@Override
		protected Void doInBackground(String... params)
		{
			return downloadConfig(params);
		}

		protected Void downloadConfig(String... params)
		{
			try
			{
				byte[] data = fetcher.fetchBytes(params[0], null);
				if (data != null)
				{
					parseResponse(SdkUtils.bytesToString(data));
				}
			}
			catch (Exception e)
			{
				// Also reached for error statuses and timeouts thrown by fetchBytes; listeners are
				// not told of a failure.
				state = ProvisionState.FAILED;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// onPostExecute runs on the main thread after doInBackground, so listeners are
			// notified there.
			onProvisioned(result);
		}

		protected void onProvisioned(Void result)
		{
			if (state == ProvisionState.DONE)
			{
				notifyListeners();
			}
		}
	}

	private void parseResponse(String response)
	{
		try
		{
			org.json.JSONObject responseObject = new org.json.JSONObject(response);

			// optString returns an empty string for a missing key, so an omitted flag is stored as
			// empty and isSdkEnabled then reports false.
			String sdkEnabled = responseObject.optString("sdkEnabled");
			if (sdkEnabled != null)
			{
				putValue(SDK_ENABLED, sdkEnabled);
			}

			org.json.JSONObject sessionInfo = responseObject.optJSONObject("sessionInfo");
			if (sessionInfo != null)
			{
				String cryptoKey = sessionInfo.optString("key");
				if (cryptoKey != null)
				{
					putValue(SESSION_CRYPTO_KEY, cryptoKey);
				}
				String keyIndex = sessionInfo.optString("keyIndex");
				if (keyIndex != null)
				{
					putValue(SESSION_KEY_INDEX, keyIndex);
				}
			}

			// DONE is set only after the whole object has been read; a JSON syntax error leaves
			// FAILED, so provision may be retried.
			state = ProvisionState.DONE;
		}
		catch (Exception e)
		{
			state = ProvisionState.FAILED;
		}
	}

	private void putValue(String key, Object value)
	{
		if (sessionValues == null)
		{
			sessionValues = new HashMap<String, Object>();
		}
		sessionValues.put(key, value);
	}

	private void notifyListeners()
	{
		List<Refreshable> callbacks = new ArrayList<Refreshable>();
		// Iterating over a copy lets a refresh call add or remove listeners without disturbing the
		// loop. Removing from the copy leaves every listener registered for later notifications.
		callbacks.addAll(listeners);
		Iterator<Refreshable> iterator = callbacks.iterator();
		while (iterator.hasNext())
		{
			Refreshable refreshable = iterator.next();
			refreshable.refresh();
			iterator.remove();
		}
	}
}
