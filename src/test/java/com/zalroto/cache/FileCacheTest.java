/*
 * Checks FileCache, which returns a file's bytes by path. The first test reads a file, deletes it,
 * and expects the earlier bytes to still come back, while a path that cannot be read gives null.
 * The second has four threads ask for one of two files of different lengths, a hundred thousand
 * times each, and counts every answer whose length does not match the file that thread asked for.
 */
package com.zalroto.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCacheTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void servesFileAndKeepsItWhenAnotherCannotBeRead() throws Exception
	{
		File file = tmp.newFile("data");
		Files.write(file.toPath(), "hello".getBytes());
		FileCache cache = new FileCache();
		assertArrayEquals("hello".getBytes(), cache.getBuffer(file.getPath()));

		// once deleted, only the cache can still serve it
		file.delete();
		// The missing path is asked for between the two reads of the deleted file, so a failed
		// read must not evict or overwrite the entry cached earlier.
		assertNull(cache.getBuffer(new File(tmp.getRoot(), "missing").getPath()));
		assertArrayEquals("hello".getBytes(), cache.getBuffer(file.getPath()));
	}

	@Test(timeout = 60000)
	public void eachCallerGetsTheFileItAskedFor() throws Exception
	{
		final File a = tmp.newFile("a");
		final File b = tmp.newFile("b");
		Files.write(a.toPath(), "aaaa".getBytes());
		Files.write(b.toPath(), "bbbbbbbb".getBytes());
		final FileCache cache = new FileCache();
		final AtomicInteger wrong = new AtomicInteger();
		Thread[] callers = new Thread[4];
		for (int t = 0; t < callers.length; t++)
		{
			// Even threads read a and odd threads read b. Their lengths of 4 and 8 differ, so a
			// length check is enough to catch a buffer handed to the wrong caller.
			final File file = t % 2 == 0 ? a : b;
			callers[t] = new Thread(() -> {
				for (int i = 0; i < 100000; i++)
					if (cache.getBuffer(file.getPath()).length != file.length()) wrong.incrementAndGet();
			});
			callers[t].start();
		}
		for (Thread caller : callers)
			caller.join();
		// Any mismatch from any of the 400000 calls fails the test.
		assertEquals(0, wrong.get());
	}
}
