/*
 * Writes a stream to a file and deletes files or whole directory trees. A failed write removes the
 * partial file through DeleteFile.
 */
package com.selvavik.hotel.utility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	private static final String TAG = "FileUtil";

	/**
	 * 将一个InputStream里面的数据写入到String path中。
	 */
	public static boolean inputstream2File(InputStream input,String path) throws IOException{

		boolean success = true;
		File desFile = new File(path);
		// The stream is copied in 4 KB chunks until read returns -1. The input stream is never
		// closed here, so the caller keeps that duty.
		byte[] buffer = new byte[1024*4];
		int n = 0;
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(desFile));
			while((n=input.read(buffer)) != -1) {
				bos.write(buffer, 0, n);
			}
		} catch (Exception e) {
			// Every error is caught, so the declared IOException does not reach the caller;
			// failure shows only as false and a deleted destination file.
			success = false;
			Debug.log(TAG, "put(String url, InputStream stream) error:" + e.toString());
			DeleteFile(desFile);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception ex) {
				}
			}
		}
		return success;
	}

	/**
	 * 删除文件夹及子文件夹
	 */
	public static void DeleteFile(File file){
		if(!file.exists()){
			Debug.log("------","缓存文件夹已空");
			return;
		}

		if(file.isFile()){
			file.delete();
			return;
		}

		// Children are deleted depth-first before the directory itself, because a directory can
		// only be removed once it is empty. Results of delete() are ignored.
		if(file.isDirectory()){
			File[] childFiles = file.listFiles();
			if(childFiles==null||childFiles.length==0){
				file.delete();
				Debug.log("------","删除中");
				return ;
			}
			for (File childFile:childFiles) {
				DeleteFile(childFile);
			}
			file.delete();
		}
	}

}
