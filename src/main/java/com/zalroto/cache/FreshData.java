/*
 * Holds one cached value and the time it was last set, and reports it fresh while no more than the
 * given number of seconds have passed since then.
 */
package com.zalroto.cache;

import java.util.Date;

/**
 * Internal class maps key to data, and expires after a predetermined elapsed time
 */
class FreshData
{
	FreshData(long refreshSec)
	{
		// Kept in milliseconds to compare with Date times, so 600 seconds becomes 600000.
		freshLimit = refreshSec * 1000;
	}

	Object getData()
	{
		return data;		
	}

	void setData(Object data)
	{
		this.data = data;		
		setRefreshed();
	}

	boolean isFresh()
	{
		boolean ok = false;
		Date now = new Date();
		long nowLong = now.getTime();
		
		if ((nowLong - refreshedDate) <= freshLimit)
			ok = true;
		
		return ok;
	}
	
	private void setRefreshed()
	{
		Date now = new Date();
		refreshedDate = now.getTime(); 
	} 
	
	@SuppressWarnings("unused")
	private FreshData()
	{}

	private Object data = null;
	private long refreshedDate;
	private long freshLimit;
}
