/*
 * Installs itself as the process-wide ResponseCache and stores image responses as files named by a
 * key derived from the URI, each body paired with a header file of the same name plus ".h". get
 * serves an entry only for GET requests while its body file is younger than the timeout in the URI
 * fragment, and put hands out an EMCacheRequest that writes the files. A running byte count,
 * seeded from the directory at install and adjusted through cacheIn and cacheOut, starts a
 * background trim to 80% of the limit when it passes 10 MB. A static per-key guard serializes file
 * work on any one key.
 */
package com.squareup.picasso.extension.mango;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.squareup.picasso.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An extension of ResponseCache, it's mojo is same as ResponseCache in Android API. Just for extended features.
 * a. record current cache size.
 * b. clear part of the cache files, if the size of that exceed the specific size
 * c. Allow defining different expires for response
 */
public final class EMHttpResponseCache extends ResponseCache {
    /**
     * Header files are recognized by this suffix, which reduceCacheFileTo uses to skip them when
     * choosing bodies to delete.
     */
    static final String HEADER_FILE_EXTENSION = ".h";

    /**
     * header added to the responses stored by this cache; a response already carrying it is not stored again
     */
    static final String EM_CACHE_TAG = "X-Em-Cache-Tag";

    /**
     * 10,485,760 bytes; crossing it makes cacheIn trim toward 80%, which is 8,388,608 bytes.
     */
    static final private long MAX_CACHE_SIZE = 1024 * 1024 * 10;  // 10MB

    /**
     * Static, so every instance and EMCacheRequest share it; each user pairs request with release
     * in a finally block.
     */
    static Guarder guarder = new Guarder();
    /**
     * Counts bytes of bodies and headers: cacheIn adds the header length plus the declared
     * Content-Length before the body is written, while cacheOut subtracts sizes found on disk.
     */
    private AtomicLong currentSize = new AtomicLong();
    private File directory;
    /**
     * Set inside the synchronized reduceCacheFileTo and cleared by the trimming thread when it
     * ends, so a call made while a trim is running returns without starting another.
     */
    private boolean isReducing = false;

    private EMHttpResponseCache(File directory) {
        this.directory = directory;
    }

    public static EMHttpResponseCache getInstalled(){
        ResponseCache installed = ResponseCache.getDefault();
        if(!(installed instanceof EMHttpResponseCache)){
            installed = null;
        }
        return (EMHttpResponseCache)installed;
    }

    public static EMHttpResponseCache install(File directory) throws IOException {
        EMHttpResponseCache result = new EMHttpResponseCache(directory);
        ResponseCache.setDefault(result);
        // Sizes existing files after becoming the default, so the count starts from what earlier
        // runs left in the directory; the directory must exist, since list returns null otherwise.
        result.currentSize.set(getCurrentCacheSize(directory));

        return result;
    }

    public static long getCurrentCacheSize(File dir){
        long current = 0;
        String files[] = dir.list();
        for(String fileName : files){
            File f = new File(dir, fileName);
            if(f.isFile()){
                current += f.length();
            }
        }
        return current;
    }

    private boolean isValidCache(long fileSize, long lastModified, long offset){
        long pastedTime = System.currentTimeMillis() - lastModified;
        // Age must be strictly between 0 and offset and the file non-empty: with a 30-day offset,
        // a body written 10 days ago is valid, one written 31 days ago is not, and a modification
        // time in the future also fails.
        return pastedTime > 0 && pastedTime < offset && fileSize > 0;

    }


    @Override public CacheResponse get(URI uri, String requestMethod, Map<String, List<String>> requestHeaders)
            throws IOException {
        CacheResponse response = null;
        // The timeout comes from an em_timeout fragment on the URI and defaults to 30 days when
        // there is none.
        long expireTimeOffset = EMUriFactory.getExpirableUriTimeout(Uri.parse(uri.toString()));
        String key = Utils.createKey(uri);
        // Only GET requests with a key are looked up; anything else is a miss without touching
        // disk.
        if (key == null || !"GET".equalsIgnoreCase(requestMethod)) {
            return response;
        }
        guarder.request(key);
        try{
            File file = new File(directory, key);
            if (file.exists() && file.isFile()){
                long lastModified = file.lastModified();
                long fileSize = file.length();
                if(isValidCache(fileSize, lastModified, expireTimeOffset)){
                    response = new EMCacheResponse(this, key, file);
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        } finally {
            guarder.release(key);
        }

        return response;
    }


        @Override public CacheRequest put(URI uri, URLConnection urlConnection)
                throws IOException {
        long expireTimeOffset = EMUriFactory.getExpirableUriTimeout(Uri.parse(uri.toString()));
        String key = Utils.createKey(uri);
        // A zero timeout, as from a fragment of em_timeout0, means the response is not stored.
        if(key == null || expireTimeOffset <= 0){
            return null;
        }

        Map<String, List<String>> headers = urlConnection.getHeaderFields();
        //not to cache non-image type
        if(!isImageContentType(headers.get("Content-Type"))){
            return null;
        }

        //this request has exist, ignore
        List<String> listAnotherOnce = headers.get(EM_CACHE_TAG);
        if(listAnotherOnce != null && listAnotherOnce.size() > 0 && EM_CACHE_TAG.equals(listAnotherOnce.get(0))){
            return null;
        }

        // A copy is needed because URLConnection.getHeaderFields returns an unmodifiable map; the
        // tag and source entries go into the copy, which getBody later writes to the header file.
        Map<String, List<String>> newHeaders = new HashMap<String, List<String>>();
        newHeaders.putAll(headers);
        List<String> cacheTagList = new ArrayList<String>();
        cacheTagList.add(EM_CACHE_TAG);
        newHeaders.put(EM_CACHE_TAG, cacheTagList);

        List<String> sourceList = new ArrayList<String>();
        sourceList.add("CACHE");
        newHeaders.put("X-Android-Response-Source", sourceList);

        File file = new File(directory, key);
        // Nothing is written yet; the files are created when the HTTP stack calls getBody on the
        // returned request.
        return new EMCacheRequest(this, key, file, newHeaders);
    }

    private boolean isImageContentType(List<String> contentTypeList){
        // Exactly one non-empty Content-Type value is required: "image/png" passes, while
        // "text/html" or a repeated header does not.
        if(contentTypeList == null || contentTypeList.size() != 1 || TextUtils.isEmpty(contentTypeList.get(0))){
            return false;
        }
        return contentTypeList.get(0).startsWith("image/");
    }

    /**
     * If there is this cache item, then to remove it from cache.
     */
    public void clear(URI uri) {
        String key = Utils.createKey(uri);
        deleteCacheFileByKey(key);
    }

    /**
     * Replaces the cached body of the uri with the given bitmap.
     */
    public void replaceCacheWithBitmap(URI uri, Bitmap bitmap){
        String key = Utils.createKey(uri);
        File picFile = new File(directory, key);
        File headerFile = new File(directory, key + EMHttpResponseCache.HEADER_FILE_EXTENSION);
        try{
            FileOutputStream out = new FileOutputStream(picFile);
            // Re-encodes the body as JPEG at quality 66, overwriting the stored bytes; the header
            // file's Content-Length is then rewritten to the new length.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 66, out);
            long fileLength = picFile.length();
            out.close();
            if (fileLength == 0) {
                throw new IllegalStateException();
            }
            setHeaderFileContentLength(headerFile, fileLength);
        }catch(Exception e){
            // Any failure, including empty output or a missing header file, deletes both files of
            // the entry.
            deleteCacheFileByKey(key);
            e.printStackTrace();
        }
    }

    private void setHeaderFileContentLength(File headerFile, long contentLength) throws IOException {

        Map<String, List<String>> headers = stringToHeaders(readHeaderFile(headerFile));
        List<String> headerItem = headers.get("Content-Length");
        if(headerItem == null){
            headerItem = new ArrayList<String>();
            headers.put("Content-Length", headerItem);
        }
        // All previous Content-Length values are replaced by the single new one, so ["5120"]
        // becomes ["3100"].
        headerItem.clear();
        headerItem.add(String.valueOf(contentLength));
        writeHeaderFile(headerFile, headersToString(headers));

    }

    /**
     * If there is this cache item, then to remove it from cache.
     */
    void deleteCacheFileByKey(String key) {
        if(key == null || "".equals(key)){
            return ;
        }
        guarder.request(key);
        try{
            File file = new File(directory, key);
            long fileSize = 0;
            // Sizes are read before deleting; a missing file has length 0 and so subtracts
            // nothing.
            if(file.length() > 0){
                fileSize = file.length();
            }
            file.delete();

            File headerFile = new File(directory, key + EMHttpResponseCache.HEADER_FILE_EXTENSION);
            long headerFileSize = 0;
            if(headerFile.length() > 0){
                headerFileSize = headerFile.length();
            }
            fileSize += headerFileSize;
            headerFile.delete();
            cacheOut(fileSize);
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            guarder.release(key);
        }


    }

    public long size(){
        return currentSize.get();
    }

    public long maxSize(){
        return MAX_CACHE_SIZE;
    }

    public long cacheIn(long inSize){
        long size = currentSize.addAndGet(inSize);
        // Trimming runs in the background and this returns the new total at once: at 10,400,000
        // bytes, adding 200,000 gives 10,600,000, which is over the limit, so a trim toward
        // 8,388,608 starts.
        if(size > MAX_CACHE_SIZE){
            long targetSize = (long)(MAX_CACHE_SIZE * 0.8);
            reduceCacheFileTo(targetSize);
        }
        return size;
    }

    public long cacheOut(long outSize){
        return currentSize.addAndGet(0 - outSize);
    }

    /**
     * Uninstalls the EMHttpResponseCache.

     */
    public void uninstall() {
        if (ResponseCache.getDefault() == this) {
            ResponseCache.setDefault(null);
        }
    }

    public synchronized void reduceCacheFileTo(final long targetSize){
        if(isReducing){
            return ;
        }
        isReducing = true;
        new Thread(new Runnable(){
            public void run(){
                try{
                    //delete cached bodies (with their headers) until the size drops below the target
                    String[] files = directory.list(new FilenameFilter() {
                        public boolean accept(File dir, String filename) {
                            return !filename.endsWith(EMHttpResponseCache.HEADER_FILE_EXTENSION);
                        }
                    });
                    // Bodies are taken in the order File.list returns, which it does not specify,
                    // so which entries go first is arbitrary; each body's header goes with it
                    // through deleteCacheFileByKey.
                    for(String fileName : files){
                        // Checked before each deletion; with target 0, as clearAll passes,
                        // deleting continues until every body is gone or the count drops below
                        // zero.
                        if(currentSize.get() < targetSize){
                            break;
                        }
                        File f = new File(directory, fileName);
                        if(f.isFile()){
                            deleteCacheFileByKey(fileName);
                        }
                    }
                }catch(Error e){
                    e.printStackTrace();
                }finally{
                    // Runs even when an exception escapes the loop, so later calls can start a new
                    // trim.
                    isReducing = false;
                }
            }
        }).start();

    }

    public double getCacheSizeInMB(){

        double cacheSize = size();
        cacheSize /= 1024.0 * 1024.0;
        return cacheSize;

    }

    public void clearAll(){
        reduceCacheFileTo(0);
    }

    public static String headersToString(Map<String, List<String>> headers){
        String ret = "";
        if(headers == null){
            return ret;
        }
        StringBuilder stringBuilder = new StringBuilder();
        Set<Map.Entry<String, List<String>>> keyVaues = headers.entrySet();
        for(Map.Entry<String, List<String>> kv : keyVaues){
            List<String> values = kv.getValue();
            for(String v : values){
                // Writes one key:value line per value, so {Content-Type=[image/png]} gives
                // "Content-Type:image/png\n"; a null key, such as the status-line entry, is
                // written as "null".
                stringBuilder.append(kv.getKey()).append(":").append(v).append("\n");
            }
        }
        return stringBuilder.toString();
    }

    public static Map<String, List<String>> stringToHeaders(String str){
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        if(str == null){
            return headers;
        }
        String[] lines = str.split("\n");
        for(String line : lines){
            if(line == null || "".equals(line)){
                continue;
            }
            // Splits at the first colon so values containing colons, such as times in a Date
            // header, stay whole; lines without a colon are dropped.
            int index = line.indexOf(':');
            if(index != -1){
                String key = line.substring(0, index);
                String value = line.substring(index + 1, line.length());
                // Reverses headersToString's "null" spelling so the status line comes back under
                // the null key.
                if("null".equals(key)){
                    key = null;
                }
                List<String> values = headers.get(key);
                if(values == null){
                    values = new ArrayList<String>();
                }
                values.add(value);
                headers.put(key, values);
            }
        }
        return headers;
    }

    static String readHeaderFile(File textFile) throws IOException {
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new FileReader(textFile));
            String line;
            while((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            long currentTime = System.currentTimeMillis();
            // Reading refreshes this file's modification time; only the header file is touched,
            // not the body.
            textFile.setLastModified(currentTime);
            return sb.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    static void writeHeaderFile(File textFile, String text) throws IOException {
        FileWriter writer = null;
        try {
            writer = new FileWriter(textFile);
            writer.write(text);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }


}
