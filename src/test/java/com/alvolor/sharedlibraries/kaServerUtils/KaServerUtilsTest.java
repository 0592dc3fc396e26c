/*
 * Checks the KaServerUtils helpers: MD5 hex digests of text, raw bytes and string lists, the
 * request hash and URL built from a parameter map, and how server reply text maps to a
 * KaPlatformErrorCode.
 */
package com.alvolor.sharedlibraries.kaServerUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvolor.sharedlibraries.kaServerUtils.KaServerUtils.KaPlatformErrorCode;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class KaServerUtilsTest {

    @Test
    public void md5KeepsLeadingZerosAndBytesAndJoinsListsWithoutSeparators() {
        // The digest of "a" starts with 0, so this fails if the hex form drops leading zeros and
        // comes out shorter than 32 characters.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", KaServerUtils.md5("a"));
        assertTrue(KaServerUtils.compareMD5("60cdccd4000580a3c394b8ad6ea9b899", new byte[] {(byte) 0xff, 0x00, (byte) 0x80}));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", KaServerUtils.md5(""));
        // A list is hashed as its items joined with no separator, so ["ab", "c"] gives the digest
        // of "abc".
        assertEquals(KaServerUtils.md5("abc"), KaServerUtils.md5(new ArrayList<String>(Arrays.asList("ab", "c"))));
    }

    @Test
    public void generateHashSortsTheValuesByKeyAndLeadsWithTheNamespacesHash() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("version", "1.0");
        parameters.put("appName", "game");
        parameters.put("udid", "u1");

        // The keys sort as appName, udid, version, so the values join as "game", "u1", "1.0", led
        // by the digest of the value under "udid", the key named as the second argument.
        assertEquals(KaServerUtils.md5(KaServerUtils.md5("u1") + "game" + "u1" + "1.0"),
                KaServerUtils.generateHash(parameters, "udid"));
        assertEquals("http://host/page.php?udid=u1", KaServerUtils.generateUrl(
                new HashMap<String, String>(java.util.Collections.singletonMap("udid", "u1")), "http://host/page.php"));
    }

    @Test
    public void theFirstMatchingCodeWinsAndOkComesFirst() {
        // An ok status in the text gives NoError even with an error code beside it.
        assertEquals(KaPlatformErrorCode.NoError, KaServerUtils.getErrorCode("Error::0000003 status=ok;;;"));
        assertEquals(KaPlatformErrorCode.WrongPasswordForSaveFile, KaServerUtils.getErrorCode("Error::0000012"));
        assertEquals(KaPlatformErrorCode.InvalidInput, KaServerUtils.getErrorCode("Error::0000002 Error::0000101"));
        assertEquals(KaPlatformErrorCode.GiftAlreadySent, KaServerUtils.getErrorCode("Error::0000102"));
        // With no Error:: code in the text, a bare ok status gives Unknown.
        assertEquals(KaPlatformErrorCode.Unknown, KaServerUtils.getErrorCode("status=ok"));
    }
}
