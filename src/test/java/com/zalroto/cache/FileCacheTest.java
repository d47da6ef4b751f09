package com.zalroto.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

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
		assertNull(cache.getBuffer(new File(tmp.getRoot(), "missing").getPath()));
		assertArrayEquals("hello".getBytes(), cache.getBuffer(file.getPath()));
	}
}
