/*
 * Computes MD5 hashes, mainly of whole files. digestFile streams a file in 4096-byte blocks
 * through a FileDigest and returns the hash as lowercase hex, or null on any exception. Each
 * FileDigest owns its own MessageDigest copy, fed by update and finished by getBytes.
 */
package com.zalroto.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;

public class FileDigest
{
	public FileDigest() throws Exception
	{
		super();
		digest.reset();
	}

	public static String digestFile(File file) 
	{
		String output = null;
		BufferedInputStream stream = null;
		 
		try 
        {        	 	
        	FileDigest digest = new FileDigest();
            
        	stream = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[BUFFER_SIZE];

            int read;
            read = stream.read(buffer);

            // read returns -1 at end of file, which stops the loop.
            while (read > 0)
            {
            	digest.update(buffer, read);
            	read = stream.read(buffer);
            }                                                

            StringWriter writer = new StringWriter(); // gets a string out of the digest
            PrintWriter printer = new PrintWriter(writer);

            // %02x pads each byte to two digits and maps negative bytes by adding 256, so 10
            // becomes 0a and -1 becomes ff. MD5's 16 bytes give 32 characters.
            for (byte b : digest.getBytes()) 
                printer.printf("%02x", b);

       
            printer.close();
            output = writer.toString();                                                                                                      
        }
		catch (Exception ex) {
			System.out.println("FileDigest.digestFile exception " + ex);
        }
        finally { 
        	try { if (stream != null) 
        		stream.close(); 
        	} catch (IOException ex) {}
        }

		return output;
	}
	
	/**
	 * length is the number of bytes to take, always starting at index zero.
	 */
	public void update(byte[] input, int length)
	{
        digest.update(input, 0, length);           
	}
	
	public byte[] getBytes() // gets the actual digest
	{
		// digest() also resets the state, so a second call returns the hash of empty input.
		return digest.digest();
	}
	
	public String getString()
	{		
		// Builds the string from the raw hash bytes using the platform charset, not from hex.
		return new String(getBytes());
	}
	
	/**
	 * getInstance and clone throw checked exceptions here, which is why the constructor declares
	 * throws Exception.
	 */
	private MessageDigest digest = (MessageDigest)(MessageDigest.getInstance("MD5").clone());
	private static final int BUFFER_SIZE = 4096; // 4k
}
