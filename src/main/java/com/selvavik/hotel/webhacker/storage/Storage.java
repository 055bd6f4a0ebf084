package com.selvavik.hotel.webhacker.storage;

import java.io.InputStream;
import java.util.Map;

/**
 * Storage interface
 */
public interface Storage {
    /**
     * Check the file with the passed key exist or not
     *
     * @param key file key
     * @return true: exists false: does not exists
     */
    public boolean exist(String key);

    /**
     * Get file data with the key
     *
     * @param key file key
     * @return the file data input stream
     */
    public InputStream get(String key);

    /**
     * Get multi files data with the key
     *
     * @param key file key
     * @return map of file name to file data input stream
     */
    public Map<String, InputStream> getFiles(String key);

    /**
     * Get the file abs path
     *
     * @param key file key
     * @return the file data path
     */
    public String getFilePath(String key);

    /**
     * Set file data
     *
     * @param key file key
     * @param in  file data input stream
     * @return true: the action success false: the action failed
     */
    public boolean set(String key, InputStream in);

    /**
     * Delete the file data
     *
     * @param key file key
     * @return true: the action success false: the action failed
     */
    public boolean delete(String key);
}
