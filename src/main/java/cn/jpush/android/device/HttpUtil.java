/*
 * Performs blocking HTTP GET requests with Apache HttpClient and maps each outcome onto an entry
 * of a static string table. fetchString retries only when no response arrives, sleeping a fixed
 * interval between attempts, and turns each status class into a result string that
 * isInvalidResponse can classify. downloadBytes retries with a growing delay and accepts a 200
 * body only when a declared nonzero length is reached, and fetchBytes repeats it up to four
 * rounds. Every attempt builds a fresh client through createClient and sets the shared requesting
 * flag first.
 */
package cn.jpush.android.device;

import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class HttpUtil {
    /**
     * Filled once in the static initializer and read by position everywhere below, so reordering
     * entries changes which literal each call sees.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        STRINGS = decoded;
    }

    // XOR-decodes one entry of the string table; the key repeats every five characters.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            // Because XOR is its own inverse, running decode on its own output gives the input
            // back; position 7 uses key 7 % 5 = 2, which is 78.
            chars[index] = (char) (chars[index] ^ keyAt(index));
            index++;
        }
        // intern returns the pooled canonical instance for the decoded text.
        return new String(chars).intern();
    }

    /**
     * Positions 0 to 4 get 105, 110, 78, 112 and 62, and position 5 starts the cycle again at 105.
     */
    private static int keyAt(int index) {
        switch (index % 5) {
            case 0:
                return 105;
            case 1:
                return 110;
            case 2:
                return 78;
            case 3:
                return 112;
            default:
                return 62;
        }
    }

    /**
     * An empty url or null body reports false with an empty string on the caller's thread, before
     * returning; otherwise the trimmed url goes to a RequestTask on a new thread, so the callback
     * runs later and on that thread.
     */
    public static synchronized void requestAsync(String url, String body, ResultCallback callback) {
        new StringBuilder(STRINGS[4]).append(url).toString();
        Logger.traceVerbose();
        if ((!TextUtils.isEmpty(url)) && (body != null)) {
            new Thread(new RequestTask(url.trim(), body, callback)).start();
        } else {
            callback.onResult(false, "");
        }
    }

    /**
     * Returns true for null or empty input and for results equal to table entries 0, 1, 2 or 3,
     * which fetchString returns on errors, exhausted retries and 400 replies; any other text
     * counts as valid.
     */
    public static boolean isInvalidResponse(String response) {
        if ((!TextUtils.isEmpty(response)) && (!response.equals(STRINGS[0])) && (!response.equals(STRINGS[3])) && (!response.equals(STRINGS[1]))) {
            return response.equals(STRINGS[2]);
        }
        return true;
    }

    public static String fetchString(String url, int retries, long interval) {
        new StringBuilder(STRINGS[10]).append(url).toString();
        Logger.traceDebug();
        // Out-of-range intervals fall back to 2000 ms; 100 becomes 2000, while 200 and 60000 are
        // kept.
        if (interval < 200L || interval > 60000L) {
            interval = 2000L;
        }
        HttpGet get = new HttpGet(url);
        get.addHeader(STRINGS[5], STRINGS[7]);
        // Counts only attempts that produced no usable response; any status line ends the loop, so
        // HTTP error statuses are never retried.
        int attempts = 0;
        for (; ; ) {
            HttpResponse response = null;
            try {
                requesting = true;
                // Each attempt uses a new client with 30-second connect and read timeouts.
                response = createClient().execute(get);
            } catch (Exception e) {
                Logger.traceErrorCause();
            }
            // A response lacking a status line is treated as a failed attempt and retried.
            if ((response != null) && (response.getStatusLine() != null)) {
                int statusCode = response.getStatusLine().getStatusCode();
                String result = null;
                if ((statusCode >= 200) && (statusCode < 300)) {
                    HttpEntity entity = null;
                    try {
                        entity = response.getEntity();
                        // Body text is decoded with the charset named by entry 11; a null result
                        // or a read failure maps to entry 0.
                        result = EntityUtils.toString(entity, STRINGS[11]);
                        if (result == null) {
                            Logger.traceErrorCause();
                            result = STRINGS[0];
                        }
                    } catch (Exception e) {
                        Logger.traceWarnCause();
                        result = STRINGS[0];
                    } finally {
                        if (entity != null) {
                            try {
                                // Releases the entity's underlying stream; an IOException here is
                                // logged, not rethrown, so the chosen result is still returned.
                                entity.consumeContent();
                            } catch (IOException e) {
                                Logger.traceIoError();
                            }
                        }
                    }
                } else if ((statusCode >= 400) && (statusCode < 500)) {
                    if (400 == statusCode) {
                        new StringBuilder(STRINGS[8]).append(url).toString();
                        Logger.traceDebug();
                        result = STRINGS[3];
                    } else if (401 == statusCode) {
                        new StringBuilder(STRINGS[15]).append(url).toString();
                        Logger.traceDebug();
                        result = STRINGS[0];
                    } else if (404 == statusCode) {
                        new StringBuilder(STRINGS[6]).append(url).toString();
                        Logger.traceDebug();
                        result = STRINGS[0];
                    } else if (406 == statusCode) {
                        new StringBuilder(STRINGS[9]).append(url).toString();
                        Logger.traceDebug();
                        result = STRINGS[0];
                    } else if (408 == statusCode) {
                        new StringBuilder(STRINGS[17]).append(url).toString();
                        Logger.traceDebug();
                        result = STRINGS[0];
                    } else if (409 == statusCode) {
                        new StringBuilder(STRINGS[13]).append(url).toString();
                        Logger.traceDebug();
                        result = STRINGS[0];
                    }
                } else if ((statusCode >= 500) && (statusCode < 600)) {
                    new StringBuilder(STRINGS[12]).append(statusCode).append(STRINGS[16]).append(url).toString();
                    Logger.traceDebug();
                    result = STRINGS[0];
                } else {
                    new StringBuilder(STRINGS[14]).append(statusCode).append(STRINGS[16]).append(url).toString();
                    Logger.traceDebug();
                    result = STRINGS[0];
                }
                return result;
            }
            // With retries 3, the third failure returns entry 1 without sleeping; retries of 0 or
            // less still make one attempt, because the check follows it.
            attempts += 1;
            if (attempts >= retries) {
                get.abort();
                return STRINGS[1];
            }
            try {
                // An interrupt is swallowed and the loop goes on to the next attempt.
                Thread.sleep(interval);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Calls downloadBytes up to four times with fixed settings of 5 retries and 5000 ms, returning
     * the first non-null array, or null after the fourth failure.
     */
    public static byte[] fetchBytes(String url, int retries, long interval, int attemptCount) {
        byte[] data = null;
        int i = 0;
        while (i < 4) {
            data = downloadBytes(url, 5, 5000L);
            if (data != null) {
                break;
            }
            i += 1;
        }
        return data;
    }

    private static byte[] downloadBytes(String url, int retries, long interval) {
        // Retries outside 1 to 10 become 1, so 0 or 11 gives a single attempt.
        if (retries <= 0 || retries > 10) {
            retries = 1;
        }
        if (interval < 200L || interval > 60000L) {
            interval = 2000L;
        }
        new StringBuilder(STRINGS[20]).append(url).toString();
        Logger.traceDebug();
        HttpGet get;
        try {
            // The HttpGet constructor throws on a malformed URI; that case returns null without
            // any network call.
            get = new HttpGet(url);
        } catch (Exception e) {
            return null;
        }
        get.addHeader(STRINGS[5], STRINGS[7]);
        // Stays 0 unless the header named by entry 19 is present, which makes the length check
        // below reject the body.
        int contentLength = 0;
        int attempts = 0;
        for (; ; ) {
            HttpResponse response = null;
            try {
                requesting = true;
                response = createClient().execute(get);
            } catch (Exception e) {
                Logger.traceErrorCause();
            }
            if (response != null) {
                int statusCode = response.getStatusLine().getStatusCode();
                // Only exactly 200 is accepted; other 2xx codes fall through to the error branch
                // and return null.
                if (200 == statusCode) {
                    HttpEntity entity = null;
                    try {
                        entity = response.getEntity();
                        if (entity == null) {
                            Logger.traceDebug();
                            return null;
                        }
                        Header header = response.getFirstHeader(STRINGS[19]);
                        String value;
                        if (header == null) {
                            value = null;
                        } else {
                            value = header.getValue();
                        }
                        if (value != null) {
                            // A non-numeric header value throws NumberFormatException, caught
                            // below, which returns null.
                            contentLength = Integer.parseInt(value);
                        }
                        byte[] data = EntityUtils.toByteArray(response.getEntity());
                        // Without a declared length the download cannot be verified and is rejected.
                        if (contentLength == 0) {
                            Logger.traceDebug();
                            return null;
                        }
                        // Declared 1024 with 1024 or more bytes read returns the data; 1000 bytes
                        // returns null.
                        if (data.length >= contentLength) {
                            return data;
                        }
                        Logger.traceDebug();
                        return null;
                    } catch (Exception e) {
                        Logger.traceErrorCause();
                        return null;
                    } finally {
                        if (entity != null) {
                            try {
                                entity.consumeContent();
                            } catch (IOException e) {
                                Logger.traceErrorCause();
                            }
                        }
                    }
                }
                // Statuses other than 200 are not retried; the branch only picks log text by
                // status before returning null.
                if (400 == statusCode) {
                    new StringBuilder(STRINGS[18]).append(url).toString();
                } else if (404 != statusCode) {
                    new StringBuilder(STRINGS[14]).append(statusCode).append(STRINGS[16]).append(url).toString();
                } else {
                    new StringBuilder(STRINGS[6]).append(url).toString();
                }
                Logger.traceDebug();
                return null;
            }
            attempts += 1;
            if (attempts >= retries) {
                get.abort();
                return null;
            }
            try {
                // The wait grows linearly: with the default 2000 ms, it sleeps 2000, 4000 and then
                // 6000 ms after successive failures.
                Thread.sleep(attempts * interval);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Returns a new client each call: HTTP/1.1, charset from entry 11, user agent from entry 21,
     * Nagle disabled, 30,000 ms connect and socket timeouts.
     */
    public static DefaultHttpClient createClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, STRINGS[11]);
        HttpProtocolParams.setUserAgent(params, STRINGS[21]);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        return new DefaultHttpClient(params);
    }

    /**
     * Set to true before every execute call in fetchString and downloadBytes; it is public and
     * static, so all threads share it.
     */
    public static boolean requesting = false;
}
