/*
 * Checks that FileDigest.digestFile returns a file's MD5 as lowercase hex for a short file, an
 * empty file and a file larger than one read. It also checks that the method gives null for a file
 * that does not exist.
 */
package com.zalroto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDigestTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void digestsWholeFileAsHex() throws Exception
	{
		File abc = tmp.newFile("abc");
		Files.write(abc.toPath(), "abc".getBytes());
		assertEquals("900150983cd24fb0d6963f7d28e17f72", FileDigest.digestFile(abc));
		// An empty file still gets a digest, not null.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", FileDigest.digestFile(tmp.newFile("empty")));

		// 6000 bytes take two reads, the second one short
		File large = tmp.newFile("large");
		Files.write(large.toPath(), "abc".repeat(2000).getBytes());
		assertEquals("4895d2189f31e716702504b4141ae7a0", FileDigest.digestFile(large));

		// A file that does not exist yields null instead of an exception, which is how callers can
		// tell the two cases apart.
		assertNull(FileDigest.digestFile(new File(tmp.getRoot(), "missing")));
	}
}
