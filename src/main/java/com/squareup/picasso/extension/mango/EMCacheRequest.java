/*
 * Hands a response body to the HTTP stack for storage under a cache key. getBody first writes the
 * response headers to a sibling header file, adds that file's length plus the declared
 * Content-Length to the cache's running size, and then opens the body file for the caller to fill.
 * abort removes both files and subtracts their sizes.
 */
package com.squareup.picasso.extension.mango;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.util.List;
import java.util.Map;

/**
 * A simple cache request. Aborting it removes the cached body and header.
 */
class EMCacheRequest extends CacheRequest {
    private EMHttpResponseCache emHttpResponseCache;
    private String key;
    private File headerFile;
    private File cacheFile;
    private Map<String, List<String>> headers;
    private volatile int sizeInCache;

    EMCacheRequest(EMHttpResponseCache emHttpResponseCache, String key, File file, Map<String, List<String>> responseHeaders){
        this.emHttpResponseCache = emHttpResponseCache;
        this.key = key;
        this.cacheFile = file;
        this.headers = responseHeaders;
        this.headerFile = new File(cacheFile.getAbsolutePath() + EMHttpResponseCache.HEADER_FILE_EXTENSION);
    }

    @Override public void abort() {
        emHttpResponseCache.deleteCacheFileByKey(key);
    }

    @Override public OutputStream getBody() throws IOException {
        // The per-key guard shared with EMHttpResponseCache.get and deleteCacheFileByKey is held
        // while the header is written and the size counted, and is released in finally even if
        // writing throws.
        EMHttpResponseCache.guarder.request(key);
        try{
            //cache header
            EMHttpResponseCache.writeHeaderFile(headerFile, EMHttpResponseCache.headersToString(headers));
            if(headerFile.exists() && headerFile.isFile()){
                sizeInCache += headerFile.length();
            }

            //calc current file length
            List<String> contentLenList = headers.get("Content-Length");
            // Only a single all-digit Content-Length counts: a 200-byte header file with "5120"
            // adds 5320, while a missing, repeated or non-numeric value adds only the header size.
            if(contentLenList != null && contentLenList.size() == 1){
                String sLen = contentLenList.get(0);
                if(TextUtils.isDigitsOnly(sLen)){
                    sizeInCache += Integer.parseInt(sLen);
                }
            }

            emHttpResponseCache.cacheIn(sizeInCache);
            return new FileOutputStream(cacheFile);
        } finally {
            EMHttpResponseCache.guarder.release(key);
        }
    }


}
