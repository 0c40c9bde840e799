/*
 * Serves WebView requests from locally stored web-app files when the local switch is on, and
 * otherwise returns null so the WebView loads the resource itself. The request URL is normalized
 * and a manifest is loaded for it; matchMapping picks the mapping key that prefixes the
 * scheme-less URL, and getLocalFilePath turns the rest of the URL into a path under
 * root/name/version. For MIME types that needsVerify selects, the file's digest must match the
 * manifest sign for its mapped path, and the file is then decrypted with a key decoded once and
 * cached statically. Any failure along the way ends in a null response.
 */
package com.qualator.phoenix.matcher;

import android.os.Build;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.qualator.phoenix.ManifestLoader;
import com.qualator.phoenix.PhoenixConfig;
import com.qualator.phoenix.PhoenixConstants;
import com.qualator.phoenix.cache.CacheStrategy;
import com.qualator.phoenix.cache.DefaultCacheStrategy;
import com.qualator.phoenix.model.Manifest;
import com.qualator.phoenix.update.WebAppUpdateManager;
import com.qualator.phoenix.util.FileUtils;
import com.qualator.phoenix.util.UrlParser;
import com.qualator.safebox.SafeBox;
import com.qualator.safebox.SafeBoxImpl;
import com.qualator.safebox.codec.KeyDecoder;
import com.qualator.safebox.security.cipher.CipherStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.CipherInputStream;

public class DefaultResourceMatcher extends ResourceMatcher {

    private static final String TAG = "DefaultResourceMatcher";
    /**
     * Static, so every matcher instance shares it; it is filled on the first verified file, and
     * because the check is isEmpty an empty decryption result would be decoded again on each such
     * request.
     */
    private static String cipherKey = null;
    private CacheStrategy cacheStrategy = new DefaultCacheStrategy();

    @Override
    public WebResourceResponse intercept(WebView webView, String resourceUrl, WebResourceRequest request) {
        Log.i(TAG, " resourceUrl:" + resourceUrl);
        WebResourceResponse response = null;
        // Starts true, so a file needing verification is only served once verifySign succeeds;
        // plain files leave it true and are served through the plain flag instead.
        boolean isModifyed = true;

        // accord to the config
        if (!WebAppUpdateManager.isUseLocal()) {
            Log.i(TAG, "never use local ");
            return null;
        }

        ManifestLoader abstractLoader = ManifestLoader.getInstance();
        String resoutceRelativePath = UrlParser.normalize(resourceUrl);
        Manifest manifest = abstractLoader.loadManifest(resoutceRelativePath, cacheStrategy);
        // Null when the manifest is null, no mapping key prefixes the URL, or the matched key is
        // empty; that case returns at the empty-path check below.
        String returnPath = getLocalFilePath(manifest, resoutceRelativePath);

        FileInputStream fis;
        FileInputStream inputStream = null;
        SafeBox fileVerify = null;
        String mimeType = null;
        try {
            long currenTime = System.currentTimeMillis();
            File file;
            if (!TextUtils.isEmpty(returnPath)) {
                fileVerify = new SafeBoxImpl();
                mimeType = getMimeType(returnPath);
                // A file whose type needs verifying must have a sign recorded under its mapped
                // relative path; without one it is refused before the file is even opened.
                if (needsVerify(mimeType)) {
                    String match = getMatchedLocalPath(manifest, resoutceRelativePath);
                    String sign = manifest.getSignByPath(match);
                    if (TextUtils.isEmpty(sign)) {
                        Log.e(TAG, returnPath + " not sign");
                        return null;
                    }
                    // isModifyed becomes true when the file digest does not match the sign, which
                    // later closes the stream and returns null.
                    isModifyed = !fileVerify.verifySign(webView.getContext(), FileUtils.digest(returnPath), sign);
                }
                file = new File(returnPath);
                if (file.exists() && !file.isDirectory()) {
                    Log.i(TAG, " getlocalFile local file path:" + file.getPath());
                    fis = new FileInputStream(file);
                    Log.i(TAG, "use File cost time " + (System.currentTimeMillis() - currenTime) + "   isModifyed:" + isModifyed);
                    if (fis != null) {
                        inputStream = fis;
                    } else {
                        return null;
                    }
                } else {
                    Log.w(TAG, "no file cost time " + (System.currentTimeMillis() - currenTime));
                    Log.w(TAG, " cann't get local file ");
                }

            } else {
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.w(TAG, "cannot get file ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (inputStream == null) {
            Log.w(TAG, "get file fail");
            return null;
        }
        // A file that needs no verifying is served as it is; one that does, once verified and decrypted.
        boolean plain = !needsVerify(mimeType);
        // Example: a verified file has isModifyed false and is decrypted; a plain file is served
        // raw whatever isModifyed holds; a verified file with a bad sign falls through to close
        // and null.
        if (!isModifyed || plain) {
            InputStream cis = inputStream;
            try {
                if (!plain && TextUtils.isEmpty(cipherKey)) {
                    // The key is decrypted through SafeBox from decoded constant data only when
                    // the cache is empty, so later verified files reuse it.
                    cipherKey = new String(fileVerify.decrypt(webView.getContext(), KeyDecoder.decode(PhoenixConstants.CIPHER_KEY_DATA)));
                }
                if (!plain) {
                    cis = CipherStreams.createDecryptStream(inputStream, cipherKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
                close(inputStream);
                return null;
            }

            // The charset is fixed to utf-8 for every MIME type.
            response = new WebResourceResponse(mimeType, "utf-8", cis);

            // Response headers can only be set from API 21 on; the wildcard origin header lets
            // pages from other origins read the locally served file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Map<String, String> headers = response.getResponseHeaders();
                if (headers == null) {
                    headers = new HashMap<>();
                }
                headers.put("Access-Control-Allow-Origin", "*");
                response.setResponseHeaders(headers);
            }
            return response;
        }
        close(inputStream);
        return null;
    }

    private static void close(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }

    private String getMatchedLocalPath(Manifest manifest, String resoutceRelativePath) {
        String localPath = null;

        Pair<String, String> matchedPathPair = matchMapping(resoutceRelativePath, manifest);
        Log.w(TAG, "matchedPathPair:" + matchedPathPair.first);
        if (!TextUtils.isEmpty(matchedPathPair.first)) {
            localPath = resoutceRelativePath.replace(UrlParser.getScheme(resoutceRelativePath), "");
            localPath = localPath.replace("://", "");
            localPath = localPath.replace(matchedPathPair.first, "");
            // All slashes are stripped from the mapping value, so www/ and /www both become www,
            // and a value a/b becomes ab.
            String s = matchedPathPair.second.replaceAll("/", "");
            if (localPath.startsWith("/")) {
                Log.w(TAG, "localPath:" + s + localPath);
                localPath = s + localPath;
            } else {
                Log.w(TAG, "localPath:" + matchedPathPair.second + "/" + localPath);
                localPath = s + "/" + localPath;
            }
        }
        return localPath;
    }

    /**
     * Same derivation as getMatchedLocalPath, prefixed with getBaseDir. Example: root R, manifest
     * name shop, version 3, and the URL from above give R/shop/3/www/js/a.js. Returns null for a
     * null manifest, no matching key or an empty key.
     */
    public static String getLocalFilePath(Manifest manifest, String resoutceRelativePath) {
        String localPath;
        if (manifest != null) {
            Pair<String, String> matchedPathPair = matchMapping(resoutceRelativePath, manifest);
            // no mapping entry matches this url
            if (matchedPathPair == null) {
                return null;
            }
            Log.w(TAG, "matchedPathPair:" + matchedPathPair.first);
            if (!TextUtils.isEmpty(matchedPathPair.first)) {
                localPath = resoutceRelativePath.replace(UrlParser.getScheme(resoutceRelativePath), "");
                localPath = localPath.replace("://", "");
                localPath = localPath.replace(matchedPathPair.first, "");
                Log.w(TAG, "localPath:" + localPath);
                String s = matchedPathPair.second.replaceAll("/", "");
                if (localPath.startsWith("/")) {
                    localPath = getBaseDir(manifest) + s + localPath;
                } else {
                    localPath = getBaseDir(manifest) + s + File.separator + localPath;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
        return localPath;
    }

    /**
     * Produces root/name/version/ with a trailing separator, so callers append without adding one;
     * null when name or version is empty.
     */
    private static String getBaseDir(Manifest manifest) {
        if (manifest != null) {
            final String name = manifest.getName();
            String version = manifest.getVersion();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(version)) {
                return PhoenixConfig.getInstance(com.koudai.AppContextHolder.getContext()).getRootDir() + File.separator + name + File.separator + version + File.separator;
            }
        }

        return null;
    }

    /**
     * Walks the mapping in the map's iteration order and returns the first key that prefixes the
     * scheme-less URL, so with overlapping keys that order decides the winner. Empty keys are
     * skipped; a null mapping or no match gives null.
     */
    private static Pair<String, String> matchMapping(String orgRequestUrl, Manifest manifest) {
        Map<String, String> map = manifest.getMapping();
        if (map != null) {
            Iterator<String> keys = map.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                String urlWithOutScheme = UrlParser.removeScheme(orgRequestUrl);
                Log.w(TAG, "urlWithOutScheme:" + urlWithOutScheme);
                if (!TextUtils.isEmpty(urlWithOutScheme) && !TextUtils.isEmpty(key)
                        && urlWithOutScheme.startsWith(key)) {
                    String value = map.get(key);
                    return new Pair<>(key, value);
                }
            }
        }

        return null;
    }
}
