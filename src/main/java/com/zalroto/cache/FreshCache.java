package com.zalroto.cache;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

/**
 * Non-persisted map that expires after predetermined length of time
 * Package access only
 */
class FreshCache
{
	private long freshTime = defaultCacheSeconds;
	private int staleMin = defaultStaleMin;
		
	/** get cache time in seconds */
	public long getCacheTime()
	{
		return freshTime;		
	}
	/** sets cache time in seconds */
	public void setCacheTime(long cacheTime)
	{
		freshTime = cacheTime;		
	}

	/**
	 * Get the staleMin value.
	 * @return the staleMin value.
	 */
	public int getStaleMin() {
		return staleMin;
	}
	/**
	 * Set the staleMin value.
	 * @param staleMin The staleMin value.
	 */
	public void setStaleMin(int staleMin){
		this.staleMin = staleMin;
	}
	
	private ConcurrentMap<Object, FreshData> map = new ConcurrentHashMap<Object, FreshData>();
	private Set<Object> set = map.keySet();
	/**
	 * One iterator is kept across calls so each removeStale call checks only one key, sweeping the
	 * map a little at a time. ConcurrentHashMap iterators tolerate concurrent changes.
	 */
	private Iterator<Object> iter = set.iterator();
	
	// default presets
	private static final int defaultStaleMin = 1000;
	private static final int defaultCacheSeconds = 600; // 10 minutes
	private static final int lineCount = 10;

	/** instantiate with default values */
	public FreshCache()
	{}

	/** get data that is still fresh, or cache miss */
	public Object getData(Object key)
	{
		assert key != null;

		Object ret = null;
		removeStale();
		
		FreshData fd = map.get(key);
		if (fd != null)
		{
			if (fd.isFresh())
			{
				ret = fd.getData();
			}
			else
			{
				// An expired entry found on lookup is removed and reported as a miss.
				map.remove(key, fd);
			}
		}
		return ret;
	}
	
	/** set the data */
	public void setData(Object key, Object value)
	{	
		assert key != null;
		assert value != null;
	
		// The freshness length comes from freshTime at insert time, so setCacheTime affects only
		// entries stored afterwards.
		FreshData fd = new FreshData(freshTime);
		fd.setData(value);

		// if key exists, then replace the older value
		FreshData oldfd = map.putIfAbsent(key, fd);
		// FreshData does not override equals, so an existing entry is always replaced by the new
		// one, which restarts its freshness.
		if (oldfd != null && !oldfd.equals(fd))
		{
			map.put(key, fd);
		}
		
		removeStale();
	}
	
	public void removeStale()
	{
		// Below staleMin entries (default 1000) nothing is swept, and expired entries are dropped
		// only when read through getData.
		if (map.size() < staleMin) return; // don't bother
		
		if (iter.hasNext())
		{
			Object key = iter.next();
			if (key == null)
				return;

			FreshData fd = map.get(key);
			if (fd != null && !fd.isFresh())
				map.remove(key, fd);
		}
		else
		{
			// At the end of the key set the iterator restarts, and no key is checked on this call.
			iter = set.iterator(); // reset to beginning
		}
	}
	
	public void dump(Logger logger)
	{
		assert logger!=null;
		
		logger.info("FreshCache dump:");

		if (map.entrySet() != null)
		{
			for (Iterator<Map.Entry<Object, FreshData>> it=map.entrySet().iterator(); it.hasNext();)				
			{
				Map.Entry<Object, FreshData> entry = it.next();
				
				if (entry.getValue().isFresh()){
					// Only entries that are still fresh are logged. Expired ones stay in the map
					// until they are swept or looked up.
					logger.info("< " + entry.getKey().toString() + " : " + entry.getValue().getData().toString() + " > "); 
				}
			}
		}

		logger.info("dump complete");
	}

	public void dump(OutputStream out)
	{
		assert out!=null;
		
		try {
			out.write("FreshCache dump: ".getBytes());

			if (map.entrySet() != null)
			{
				int lineNo = 0;
				for (Iterator<Map.Entry<Object, FreshData>> it=map.entrySet().iterator(); it.hasNext();)
				{
					Map.Entry<Object, FreshData> entry = it.next();
					
					if (entry.getValue().isFresh()){
						out.write(("< " + entry.getKey().toString() + " : " + entry.getValue().getData().toString() + " > ").getBytes()); 
						if (lineNo++ >= lineCount)
						{
							out.write("\n".getBytes());
							lineNo = 0;
						}
					}
				}
			}
			out.write("dump complete".getBytes());
		}
		catch (Exception jex) {
			// ignore
		}
	}
}
