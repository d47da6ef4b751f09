/*
 * Exercises the static SimpleCache, whose state is shared by every test in the run. It stores
 * entries and reads them back, dumps them to a stream as "< key : value >" text spread over
 * several lines, and drops an entry once the cache time has passed.
 */
package com.zalroto.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class SimpleCacheTest
{
	@Test
	public void putThenGetAndDumpBrokenIntoLines()
	{
		// Twenty-five entries give the dump enough text to be expected to hold a line break.
		for (int i = 0; i < 25; i++)
			SimpleCache.putData("key" + i, "value" + i);
		assertEquals("value3", SimpleCache.getData("key3"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SimpleCache.dump(out);
		String dump = out.toString();
		assertTrue(dump.contains("< key24 : value24 > "));
		assertTrue(dump.contains("\n"));
	}

	@Test
	public void entryExpiresAfterCacheTime() throws Exception
	{
		// The cache time is static, so the old value is put back in the finally block so that
		// later tests do not run with zero.
		long saved = SimpleCache.getCacheTime();
		SimpleCache.setCacheTime(0);
		try
		{
			SimpleCache.putData("short", "lived");
			// With a cache time of zero, the 20 ms sleep leaves the entry past its allowed age
			// before dump and getData look at it.
			Thread.sleep(20);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			SimpleCache.dump(out);
			assertFalse(out.toString().contains("short"));
			assertNull(SimpleCache.getData("short"));
		}
		finally
		{
			SimpleCache.setCacheTime(saved);
		}
	}
}
