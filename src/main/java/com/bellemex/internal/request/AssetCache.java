/*
 * Downloads the files an ad response refers to into the SDK cache directory and tracks them per
 * ad, so they can be removed when the ad is evicted. Callers add an entry with addEntry before
 * calling preloadAssets, which does nothing for an ad without one. Entries live in a copy-on-write
 * list in insertion order, and adding to a full list first removes the oldest entry and deletes
 * its unshared files. Separately, evictExpired deletes any file in the directory older than thirty
 * minutes, whether or not an entry lists it, and downloadAsset fetches such a file again when it
 * is missing.
 */
package com.bellemex.internal.request;

import android.content.Context;

import com.bellemex.AdResponse;
import com.bellemex.exception.NetworkException;
import com.bellemex.internal.config.AdConfig;
import com.bellemex.internal.model.ActionItem;
import com.bellemex.internal.model.ContentBundle;
import com.bellemex.internal.model.LinkItem;
import com.bellemex.internal.util.SdkUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps at most maxSize entries. Each entry is keyed by the response's ad id and owns files
 * in cacheDir, named by hashCodeHex of each asset URL. When the cache is full, the entry added
 * first is evicted.
 */
public class AssetCache
{
	
	// Class fields
    private static final int DEFAULT_CACHE_SIZE    = 3;
    /**
     * Thirty minutes in milliseconds (1,800,000), compared against each file's last-modified time.
     */
    private static final int DEFAULT_CACHE_CLEAR_TIME = 1000 * 60 * 30;
    // Instance fields
    private HttpFetcher                fetcher;
    private String                     userAgent;
    private File                       cacheDir;
    private int                        maxSize         = DEFAULT_CACHE_SIZE;
    private CopyOnWriteArrayList<CacheEntry> entries   = new CopyOnWriteArrayList<CacheEntry>();
    private int failureCount;
    /**
     * Checked before each item in preloadAssets, so setting it mid-preload skips the remaining
     * items.
     */
    private boolean downloadsDisabled = false;
    
	public AssetCache(Context context, AdConfig adConfig)
	{
		super();
		
		fetcher = new HttpFetcher();
		userAgent = adConfig.getUserAgent();
		cacheDir = SdkUtils.getSdkCacheDirectory(context);
		
		// At construction, stale files are pruned only when external cache storage is available;
		// later pruning happens after download failures.
		if (SdkUtils.isExternalCacheAvailable(context))
        {
            evictExpired();
        }
		this.failureCount = 0;
	}
    
    private static void closeQuietly(Closeable c)
    {
        try
        {
            if (c != null)
            {
                c.close();
            }
        }
        catch (IOException e)
        {
            // Ignore Exceptions on Closing.
        }
    }
    
    public boolean hasEntry(AdResponse adResponse)
    {
    	boolean result = false;
    	for (CacheEntry ce : entries)
    	{
    		// Ad ids match case-insensitively, the same rule findEntry uses.
    		if (ce.key.equalsIgnoreCase(adResponse.getAdId()))
    		{
    			result = true;
    			break;
    		}
    	}
    	return result;
    }
    
    public boolean addEntry(AdResponse adResponse)
    {
    	boolean result = false;
    	
    	// This is the only place entries are added, and it evicts first, so the list never grows
    	// past maxSize; index 0 holds the earliest added entry.
    	if (isFull())
    	{
    		// Discard oldest entry
    		CacheEntry discard = entries.get(0);
    		removeEntry(discard);
    	}
    	
    	// No check is made for an existing entry with the same ad id; findEntry then returns
    	// whichever of them comes first in the list.
    	CacheEntry entry = new CacheEntry(adResponse.getAdId());
    	entries.add(entry);
    	result = true;
    	
    	return result;
    }
    
    public boolean isFull()
    {
    	return (entries.size() == maxSize);
    }
	
	public void setDownloadsDisabled(boolean disabled) {
		this.downloadsDisabled = disabled;
	}
    
    private CacheEntry findEntry(String key)
    {
    	CacheEntry entry = null;
    	for (CacheEntry ce : entries)
    	{
    		if (ce.key.equalsIgnoreCase(key))
    		{
    			entry = ce;
    			break;
    		}
    	}
    	return entry;
    }
    
    // Cached file representation.
	private class CachedFile
	{
		private String fileName;
		private boolean retained;
		
		public CachedFile(String fileName)
		{
			super();
			this.fileName = fileName;
			this.retained = false;
		}
		
		public void setRetained(boolean retained)
		{
			this.retained = retained;
		}
		
	}
	
	// Cache entry representation.
	private class CacheEntry implements Comparable
	{
		private final long createdAt = System.currentTimeMillis();
		
		private final String key;
		
		private boolean loaded; 
		
		private List<CachedFile> assets;
		
		@Override
		public int compareTo(Object o) {
			// The cast is unchecked, so comparing against anything other than a CacheEntry throws
			// ClassCastException.
			return compareByAge((CacheEntry) o);
		}

		public CacheEntry(String key)
		{
			super();
			this.key = key;
			this.loaded = false;
			this.assets = new ArrayList<CachedFile>();
		}

		public List<CachedFile> getAssets()
		{
			return assets;
		}
		
		public int compareByAge(CacheEntry e)
		{
			int result = 0;
			// Newer entries sort first: an entry created at 2000 compared with one created at 1000
			// returns -1.
			if (createdAt > e.createdAt)
			{
				result = -1;
			}
			else if (createdAt < e.createdAt)
			{
				result = 1;
			}
			return result;
		}
		
		@Override
		public boolean equals(Object o) {
			// Equality depends only on the creation millisecond, not on the key; entries.remove in
			// removeEntry matches through this equals.
			return o instanceof CacheEntry && compareByAge((CacheEntry) o) == 0;
		}
		
		public CachedFile findAsset(String fileName)
		{
			CachedFile cachedFile = null;
			for (CachedFile file : assets)
			{
				if (file.fileName.equalsIgnoreCase(fileName))
				{
					cachedFile = file;
					break;
				}
			}
			return cachedFile;
		}
		
	}

	public void preloadAssets(AdResponse response) throws NetworkException
	{
		CacheEntry entry = findEntry(response.getAdId());
		ContentBundle contentBundle = response.getContentObject();
		// Nothing is downloaded without a matching entry, since each file has to be recorded on
		// one.
		if ((contentBundle != null) && (entry != null)) {
			if (contentBundle.hasSecondaryItems()) {
				List<ActionItem> items = contentBundle.getSecondaryItems();
				for (ActionItem item : items) {
					if (!downloadsDisabled) {
						String url = item.getUrl();
						if (url.length() != 0) {
							// The file is recorded on the entry before the download, so
							// removeEntry can delete it even if the download throws. A
							// NetworkException ends the loop and skips the later items, including
							// all primary items.
							entry.getAssets().add(new CachedFile(SdkUtils.hashCodeHex(url)));
							downloadAsset(url, entry);
						}
					}
				}
			}
			// Primary items are handled after the secondary ones, with the same steps.
			if (contentBundle.hasPrimaryItems()) {
				List<LinkItem> items = contentBundle.getPrimaryItems();
				for (LinkItem item : items) {
					if (!downloadsDisabled) {
						String url = item.getUrl();
						if (url.length() != 0) {
							entry.getAssets().add(new CachedFile(SdkUtils.hashCodeHex(url)));
							downloadAsset(url, entry);
						}
					}
				}
			}
		}
	}
	
	/**
	 * File deletion errors are ignored. The entry leaves the list either way. A file that another
	 * entry also lists is kept.
	 */
	private void removeEntry(CacheEntry entry)
	{
		for (CachedFile asset : entry.getAssets())
		{
			boolean shared = false;
			for (CacheEntry other : entries)
			{
				// File names are hashes of the URL, so two ads using the same asset URL list the
				// same name, and the file stays for the other ad.
				shared |= other != entry && other.findAsset(asset.fileName) != null;
			}
			try
			{
				File file = new File(cacheDir, asset.fileName);
				if (!shared)
				{
					file.delete();
				}
			}
			catch (Exception e)
			{
				
			}
		}
		entries.remove(entry);
	}
	
	/**
	 * failureCount grows on every attempt and resets when a download succeeds or the limit
	 * throws, so each download gets the same attempt budget.
	 */
	private boolean downloadAsset(String url, CacheEntry entry) throws NetworkException
	{
		boolean result = false;
		FileOutputStream fos = null;
		try
		{
			this.failureCount++;
			String fileName = SdkUtils.hashCodeHex(url);
			File file = new File(cacheDir, fileName);
			// An existing file, whether from this entry or another, is reused without a new
			// request.
			if (!file.exists())
			{
				byte[] bytes = fetcher.fetchBytes(url, userAgent);
				fos = new FileOutputStream(file);
				fos.write(bytes);
			}
			CachedFile asset = entry.findAsset(SdkUtils.hashCodeHex(url));
			asset.setRetained(true);
			this.failureCount = 0;
			result = true;
		
		} catch (Exception e) {
			// A file cut short by a failed write is deleted, so the retry downloads it again.
			if (fos != null) {
				new File(cacheDir, SdkUtils.hashCodeHex(url)).delete();
			}
			// Clear expired files and retry until the failure limit is exceeded.
			this.evictExpired();
			if(this.failureCount > 2) {
				this.failureCount = 0;
				throw new NetworkException(e.getMessage());
			} else {
				// Trace: the first attempt raises failureCount to 1, the retry raises it to 2 and
				// the third attempt to 3. A third failure exceeds 2, resets the count and throws,
				// and the exception passes out through each earlier call's catch, giving three
				// attempts in all.
				downloadAsset(url, entry);
			}
			
		} finally {
			closeQuietly(fos);
		}
		return result;
	}
	
	private void evictExpired() {
		File[] files = cacheDir != null ? cacheDir.listFiles() : null;
		if (files != null) {
            for (File file : files) {
                // A file last modified more than thirty minutes ago is deleted; a failed delete is
                // not reported.
                if (System.currentTimeMillis() - file.lastModified() > DEFAULT_CACHE_CLEAR_TIME) {
                    file.delete();
                }
            }
        }
	}
	

	
}
