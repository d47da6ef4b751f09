package com.zalroto.cache;

import java.io.File;
import java.io.FileInputStream;

public class FileCache
{
	/** 
	 * returns byte buffer with the contents of the file 
	 * If the file hasn't been loaded it caches the filePath and 
	 * reads the file into a bytebuffer and returns it.
	 * Note: byte buffer must be treated as read-only data.
	 * @param filePath 
	 * @return byte buffer if success else null
	 */
	public synchronized byte[] getBuffer(String filePath)
	{
		return isCached(filePath) ? cache : null;
	}
	
	/**
	 * Checks if file is already cached and if not will read the file 
	 * If successfully read the fileName is saved as filePath.
	 * Other methods will check if the filePath has changed to know
	 * if the cache is valid
	 */
	private synchronized boolean isCached(String filePath)
	{
		// Only one file is held at a time. A different path, compared ignoring case, triggers a
		// read, and the read replaces the held file only if it succeeds.
		return (this.filePath != null && this.filePath.equalsIgnoreCase(filePath)) || readFile(filePath);
	}
	
	private boolean readFile(String filePath)
	{
		boolean ok = false;
        File file = new File(filePath);
        FileInputStream fin = null;
        byte []readData = new byte[(int) file.length()];
        
        try {
        	fin = new FileInputStream(file);
            // Success needs one read call to fill a buffer sized from the file length. A shorter
            // read or any exception leaves the previous cache in place.
            if(fin.read(readData) == readData.length) ok = true;
        }catch (Exception e) {} 
        finally {
           try {
               if(fin != null) fin.close();
           } catch (Exception e2){}
        }
        
        if(ok)
    	{
        	cache = readData;
    		this.filePath = filePath;
        }
        
		return ok;
	}
	
	private String filePath = null;
	private byte[] cache = null;
}
