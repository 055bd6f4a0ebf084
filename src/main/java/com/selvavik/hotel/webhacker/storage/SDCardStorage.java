/*
 * Keeps keyed files in a "hotelmanager" folder on external storage, resolving each key to a path
 * under that root through getFile. It follows the same read, write and delete flow as
 * DeviceStorage, but set creates no parent folders, so a key containing separators needs its
 * folder to exist already. A single shared instance comes from getInstance through the private
 * constructor.
 */
package com.selvavik.hotel.webhacker.storage;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * SDCard storage class
 */
public class SDCardStorage implements Storage {
    
    /**
     * Root folder for every key, fixed in the constructor.
     */
    private File mStorageDirectory;
    
    private static SDCardStorage mInstance;
    
    public static synchronized SDCardStorage getInstance() {
        if (mInstance == null) {
            mInstance = new SDCardStorage();
        }
        return mInstance;
    }
    
    private SDCardStorage() {
        // Builds the hotelmanager folder under the external storage root and creates it if
        // missing.
        File directory = new File(Environment.getExternalStorageDirectory(), "hotelmanager");
        createDirectory(directory);
        mStorageDirectory = directory;
    }

    @Override
    public boolean exist(String key) {
        return getFile(key).exists();
    }

    @Override
    public InputStream get(String key) {
        try {
            return new FileInputStream(getFile(key));
        } catch (Exception e) {
            // Prints the cause and returns null; callers must null-check and close the stream.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean set(String key, InputStream in) {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
        try {
            // Any old file under the key is deleted first so the new content fully replaces it,
            // then the input is copied in 2048-byte chunks.
            File cacheFile = getFile(key);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(getFile(key)));
            int len;
            byte[] buffer = new byte[2048];
            while ((len = bufferedInputStream.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.close();
            return true;
        } catch (IOException ex) {
            // On an I/O error the partial file is removed and false is returned.
            File cacheFile = getFile(key);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            return false;
        }
    }

    @Override
    public boolean delete(String key) {
        try {
            File file = getFile(key);
            if (file.exists()) {
                file.delete();
            }
            // Returns true whether or not the file existed, unlike DeviceStorage.delete; false
            // comes only from an exception.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private File getFile(String key) {
        return new File(mStorageDirectory.toString() + File.separator + key);
    }

    @Override
    public String getFilePath(String key) {
        // A null or empty key gives null; otherwise the path is returned only when the file
        // exists.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        File file = new File(mStorageDirectory.toString() + File.separator + key);
        if (file.exists()) {
            return file.getPath();
        }
        return null;
    }

    private void createDirectory(File dirPath) {
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
    }

    @Override
    public Map<String, InputStream> getFiles(String key) {
        File dirPath = getFile(key);
        Map<String, InputStream> fileMap = new HashMap<String, InputStream>();
        try {
            if (dirPath.exists()) {
                File[] files = dirPath.listFiles();
                // Each stream in the map is open and owned by the caller; a missing directory
                // yields an empty map.
                if (files != null && dirPath.length() > 0) {
                    for (File file : files) {
                        fileMap.put(file.getName(), new FileInputStream(file));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileMap;
    }
}
