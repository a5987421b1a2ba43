/*
 * Maps an ad's video URL and ad id to a file in the ad folder of the app's cache dir, and fills
 * that file by download. A file sits under its final name only when it is complete.
 */
package ad.feed;

import ad.feed.error.AdError;
import ad.util.net.Http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloaded ad videos under the app's cache dir. A file is named by ad id and a hash of its URL,
 * so a new URL for the same ad is a miss.
 */
public class ResourceCache {

    private static final ResourceCache instance = new ResourceCache();

    public static ResourceCache getInstance() {
        return instance;
    }

    private ResourceCache() {
    }

    private File fileFor(String url, String adId) {
        File dir = new File(AdManager.getInstance().getContext().getCacheDir(), "ad");
        // Negative hashes print as eight hex digits: ad id a1 with a URL whose hashCode is -1
        // gives a1_ffffffff, and a hash of 255 gives a1_ff.
        return new File(dir, adId + "_" + Integer.toHexString(url.hashCode()));
    }

    public File getFile(String url, String adId) throws AdError {
        File file = fileFor(url, adId);
        if (!file.isFile()) {
            throw new AdError(AdError.NOT_CACHED, url);
        }
        return file;
    }

    public boolean isCached(String url, String adId) {
        return fileFor(url, adId).isFile();
    }

    /** Downloads to a temp file, renamed when complete; a file already cached is kept. */
    public File download(String url, String adId) throws IOException {
        File file = fileFor(url, adId);
        if (file.isFile()) {
            return file;
        }
        file.getParentFile().mkdirs();
        // The temp file sits in the same folder, so the rename stays within one directory, and a
        // failed or partial copy never takes the final name.
        File temp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
        try (OutputStream out = new FileOutputStream(temp)) {
            Http.copy(Http.get(url), out);
        } catch (IOException e) {
            temp.delete();
            throw e;
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot rename " + temp + " to " + file);
        }
        return file;
    }
}
