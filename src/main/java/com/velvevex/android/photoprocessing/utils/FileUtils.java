/*
 * Reads a whole file into memory in 4 KB chunks. Only the input stream is closed; any error while
 * closing it is ignored.
 */
package com.velvevex.android.photoprocessing.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils
{
	private static final String TAG = "FileUtils";

	/**
	 * Reads the whole content of a file into a byte[].
	 */
	public static byte[] readFileToByteArray(File file) throws IOException
	{
		ByteArrayOutputStream byteOutputStream = null;
		InputStream          fileInputStream   = null;
		
		try
		{
			fileInputStream   = new FileInputStream(file);	
			// The file length is only a starting capacity. A length above Integer.MAX_VALUE wraps
			// when cast, and a negative capacity makes the constructor throw.
			byteOutputStream  = new ByteArrayOutputStream((int)file.length()); 
			
			byte[] buffer     = new byte[1024*4];
			int    bytesRead  = 0;
			
			// Reads until read returns -1, so an empty file yields a zero-length array.
			while ((bytesRead = fileInputStream.read(buffer)) != -1) {
				byteOutputStream.write( buffer, 0, bytesRead );    
			}
			
			return byteOutputStream.toByteArray();
		}
		finally
		{
			if (fileInputStream != null) {
				try { fileInputStream.close();  } catch (IOException ioe) {}
			}
		}
		
	}

}
