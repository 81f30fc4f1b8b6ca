/*
 * Replays a stored entry: getHeaders parses the sibling header file back into a header map and
 * getBody opens the body file, each returning null when its file is missing, a directory or empty.
 */
package com.squareup.picasso.extension.mango;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CacheResponse;
import java.util.List;
import java.util.Map;

/**
 * A simple cache response.
 */
class EMCacheResponse extends CacheResponse {
    private EMHttpResponseCache emHttpResponseCache;
    private String key;
    private File headerFile;
    private File cacheFile;

    EMCacheResponse(EMHttpResponseCache emHttpResponseCache, String key, File file){
        this.emHttpResponseCache = emHttpResponseCache;
        this.cacheFile = file;
        this.key = key;
        this.headerFile = new File(cacheFile.getAbsolutePath() + EMHttpResponseCache.HEADER_FILE_EXTENSION);
    }

    @Override public Map<String, List<String>> getHeaders() throws IOException {
        // Reading the header file also sets that file's modification time to now, but get judges
        // expiry by the body file, so this does not extend the entry's life.
        return !isValidFile(headerFile) ? null
                : EMHttpResponseCache.stringToHeaders(EMHttpResponseCache.readHeaderFile(headerFile));
    }

    /**
     * to judge if the passed file is valid
     * @param file the file to be judging
     * @return the file is valid or not.
     */
    private boolean isValidFile(File file){
        return file != null && !file.isDirectory() && file.exists() && file.length() != 0;
    }

    @Override public InputStream getBody() throws IOException {
        return (!isValidFile(cacheFile)) ? null
                : new FileInputStream(cacheFile);
    }


}
