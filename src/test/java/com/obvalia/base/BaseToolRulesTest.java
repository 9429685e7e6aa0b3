/*
 * Checks three shared helpers: SPUtils reads, AES agreement with the school server, and the
 * double-click guard. SPUtils must return a stored value in the type of the default passed, and
 * the default when nothing is stored. Each encrypt from one AES helper must decrypt with the
 * other.
 */
package com.obvalia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import com.example.schoolserver.AesCodec;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.tool.AESCodingUtils;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of com.obvalia.base that jobs rest on: saved settings, the AES shared with the server, the double-click guard. */
@RunWith(RobolectricTestRunner.class)
public class BaseToolRulesTest {

    @Test
    public void spUtils_getGivesTheSavedValueInTheDefaultsType_orTheDefault() {
        Context app = RuntimeEnvironment.getApplication();
        // A fresh Robolectric application has nothing stored under this key, so the default false
        // comes back.
        assertEquals(false, SPUtils.get(app, "isAgreeTactics", false));
        SPUtils.put(app, "isAgreeTactics", true);
        SPUtils.put(app, "count", 5);
        assertEquals(true, SPUtils.get(app, "isAgreeTactics", false));
        assertEquals(5, SPUtils.get(app, "count", 0));
        // The one stored int 5 is expected back as 5L or "5" when the default is a long or a
        // String, so the default's type picks the conversion.
        assertEquals(5L, SPUtils.get(app, "count", 0L));
        assertEquals("5", SPUtils.get(app, "count", ""));
        // Putting null is expected to clear the key, so the next read falls back to the default 7.
        SPUtils.put(app, "count", null);
        assertEquals(7, SPUtils.get(app, "count", 7));
    }

    @Test
    public void aes_roundTripsWithTheSchoolServer_forShortAndFullKeys() throws Exception {
        // The first key has 12 characters and the second 16, so a key shorter than AES-128's 16
        // bytes is tried beside a full one.
        for (String key : new String[]{"YOUR_AES_KEY", "ISSCHOOL_WEB_KEY"}) {
            String plain = "{\"tel\":\"13800000001\",\"名\":\"张伟\"}";
            assertEquals(plain, AesCodec.decryptUrlSafe(AESCodingUtils.encryptToAES128_UrlSafe(plain, key), key));
            assertEquals(plain, AESCodingUtils.aES128Decrypt_UrlSafe(AesCodec.encryptUrlSafe(plain, key), key));
            // Output from the plain, non-URL-safe encrypt must still decrypt through the server's
            // URL-safe decrypt.
            assertEquals(plain, AesCodec.decryptUrlSafe(AESCodingUtils.encryptToAES128(plain, key), key));
        }
    }

    @Test
    public void fastDoubleClick_onlyASecondClickWithin500msIsRefused() {
        // the last let-through click may be left by an earlier test: wait until a click is let through
        while (FastDoubleClickUtil.fastDoubleClick()) {
            SystemClock.sleep(100);
        }
        // A result of true means the click is refused. At 499 ms after the let-through click the
        // call is still refused. One more millisecond reaches 500 ms and the click passes.
        SystemClock.sleep(499);
        assertTrue(FastDoubleClickUtil.fastDoubleClick());
        SystemClock.sleep(1);
        assertFalse(FastDoubleClickUtil.fastDoubleClick());
    }
}
