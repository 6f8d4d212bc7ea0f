/*
 * Builds GET query strings by appending key-value pairs to a URL; keys are always URL-encoded,
 * values only when the pair asks for it.
 */
package support.vx.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import support.vx.lang.KeyValuePair;

public class URLUtil {

    /**
     * Appends the params to the url's query string ("?" or "&" as needed), values URL-encoded as
     * UTF-8 unless the pair says otherwise.
     */
    public static String appendParams(String url, List<KeyValuePair> params) {
        if (EmptyUtil.isEmpty(params)) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // '&' when the url already has a query, '?' otherwise; e.g. "a?x=1" plus y=2 gives
        // "a?x=1&y=2".
        char separator = (url.indexOf('?') < 0) ? '?' : '&';
        if (url.endsWith("?") || url.endsWith("&")) {
            // A url already ending in '?' or '&' takes its first pair with no separator; 0 marks
            // that case.
            separator = 0;
        }
        for (KeyValuePair pair : params) {
            if (separator != 0) {
                builder.append(separator);
            }
            builder.append(toQuery(pair));
            separator = '&';
        }
        return builder.toString();
    }

    private static String toQuery(KeyValuePair pair) {
        // A null value becomes an empty one, giving "key=".
        String value = (pair.getValue() == null) ? "" : pair.getValue();
        return encode(pair.getKey()) + "=" + (pair.isEncode() ? encode(value) : value);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
