/*
 * Exposes one static FreshCache shared by every caller, keyed by strings, so all reads, writes,
 * tuning and dumps act on the same entries.
 */
package com.zalroto.cache;

import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Simple cache singleton wrapper for the FreshCache
 */
public class SimpleCache
{
	public static Object getData(String key)
	{
		return cache.getData(key);		
	}
	
	public static void putData(String key, Object data)
	{
		cache.setData(key, data);		
	}
	
	public static long getCacheTime()
	{
		return cache.getCacheTime();
	}	
	
	public static void setCacheTime(long cacheTime)
	{
		cache.setCacheTime(cacheTime);
	}

	public static int getStaleMin()
	{
		return cache.getStaleMin();
	}	
	
	public static void setStaleMin(int staleMin)
	{
		cache.setStaleMin(staleMin);
	}

	public static void dump(Logger logger)
	{
		cache.dump(logger);
	}
	
	public static void dump(OutputStream out)
	{
		cache.dump(out);
	}
	
	/**
	 * Created with the class, so it starts with FreshCache's default expiry and cleanup threshold.
	 */
	private static FreshCache cache = new FreshCache();
}
