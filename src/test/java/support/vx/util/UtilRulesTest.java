/*
 * Plain JUnit checks, without Robolectric, of the rules of several static helpers: what EmptyUtil
 * counts as empty, MD5Util's hex output, how ExceptionUtil finds network errors, which objects
 * ClassUtil.needStaticMemberObject accepts, and how URLUtil.appendParams builds a query.
 */
package support.vx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import support.vx.lang.KeyValuePair;

public class UtilRulesTest {

    /**
     * A blank string, a negative number and a boxed zero are not empty; null, zero-length strings,
     * collections, maps and arrays, and a long zero are.
     */
    @Test
    public void emptyMeansNullZeroLengthOrZeroNumber() {
        assertTrue(EmptyUtil.isEmpty((String) null));
        assertTrue(EmptyUtil.isEmpty(""));
        assertFalse(EmptyUtil.isEmpty(" "));
        assertTrue(EmptyUtil.isEmpty(new ArrayList<String>()));
        assertFalse(EmptyUtil.isEmpty(Arrays.asList("a")));
        assertTrue(EmptyUtil.isEmpty(Collections.emptyMap()));
        assertTrue(EmptyUtil.isEmpty(new String[0]));
        assertTrue(EmptyUtil.isEmpty(0L));
        assertFalse(EmptyUtil.isEmpty(-1));
        assertTrue(EmptyUtil.isEmpty((Object) null));
        assertFalse(EmptyUtil.isEmpty(new Object()));
        assertFalse(EmptyUtil.isEmpty(Integer.valueOf(0)));
    }

    @Test
    public void md5IsLowercaseHexOfUtf8() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md5("abc"));
        assertEquals("d18902dd4cc8df459a9e769dc749888d", MD5Util.md5("密码123"));
    }

    @Test
    public void networkExceptionIsFoundThroughCauses() {
        // Causes are followed: an IOException wrapped in a RuntimeException counts, an
        // IllegalStateException alone does not, and null gives false.
        assertTrue(ExceptionUtil.isNetworkException(new SocketTimeoutException()));
        assertTrue(ExceptionUtil.isNetworkException(new RuntimeException(new IOException("reset"))));
        assertFalse(ExceptionUtil.isNetworkException(new IllegalStateException("parse")));
        assertFalse(ExceptionUtil.isNetworkException(null));
    }

    private class Inner {
    }

    private static class Nested {
    }

    /**
     * A static nested class passes; an inner class and an anonymous class made in an instance
     * method both hold an enclosing instance and must be rejected with IllegalArgumentException.
     */
    @Test
    public void onlyObjectsWithoutAnOuterInstanceMayBeHeld() {
        ClassUtil.needStaticMemberObject(new Nested());
        for (Object held : new Object[]{new Inner(), new Object() {
        }}) {
            try {
                ClassUtil.needStaticMemberObject(held);
                // Reaching this line means the object was accepted; the class name in the failure
                // shows which one.
                fail(held.getClass().getName());
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void paramsAreAppendedEncoded() {
        List<KeyValuePair> params = new ArrayList<>();
        // Encoded, with the space turned into a plus.
        params.add(new KeyValuePair("q", "北京 东城"));
        // Created with false, so the comma is appended as it is.
        params.add(KeyValuePair.create("raw", "a,b", false));
        assertEquals("http://h/p?q=%E5%8C%97%E4%BA%AC+%E4%B8%9C%E5%9F%8E&raw=a,b", URLUtil.appendParams("http://h/p", params));
        // An existing query gets the new parameters after an ampersand.
        assertEquals("http://h/p?x=1&q=%E5%8C%97%E4%BA%AC+%E4%B8%9C%E5%9F%8E&raw=a,b", URLUtil.appendParams("http://h/p?x=1", params));
        // null params leave the URL unchanged, with no question mark added.
        assertEquals("http://h/p", URLUtil.appendParams("http://h/p", null));
    }
}
