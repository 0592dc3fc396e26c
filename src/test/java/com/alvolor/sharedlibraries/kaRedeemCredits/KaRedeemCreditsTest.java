/*
 * Tests redeeming credits through RedeemCreditsHelper and PlatformServer. addCredits posts to the
 * admin page, and a check then fetches the credit from the redeem page. A granted credit is sent
 * to the engine as DidReceiveCredits and shown in a dialog. The second test builds redeem answers
 * with a matching hash and changes one field at a time, so that only the last answer passes every
 * rule.
 */
package com.alvolor.sharedlibraries.kaRedeemCredits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alvolor.savecave.Launch;
import com.alvolor.sharedlibraries.kaServerUtils.KaServerUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class KaRedeemCreditsTest {
    private PlatformServer server;

    @Before
    public void start() throws Exception {
        Launch.start();
        // The server starts after the launch, so each test gets fresh helpers and an empty record
        // of requests.
        server = PlatformServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void addedCreditsAreReceivedOnce() throws Exception {
        Launch.binder().receiveMessageWithParameter("RedeemCreditsHelper", "addCredits", "[{\"creditType\":\"Hard\",\"credits\":\"25\"}]");
        Launch.await(() -> server.receivedAt(PlatformServer.ADMIN_PAGE).size() == 1);

        // The first check after the add grants the 25 Hard credits.
        check(1);
        assertEquals(Arrays.asList("NativeCallReceiver ReceiveFromNativeWithParameter {\"gameObject\":\"RedeemCredits\","
                + "\"methodName\":\"DidReceiveCredits\",\"parameter\":{\"creditType\":\"Hard\",\"credits\":\"25\"},"
                + "\"eventName\":\"DidReceiveCredits\"}"), creditsSentToUnity());
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("You received 25 flowers", message.getText().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // A second check grants nothing more, so the credit is received only once.
        check(2);
        assertEquals(1, creditsSentToUnity().size());
    }

    @Test
    public void onlyAnUnclaimedRecentCreditForThisUidIsGranted() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String uid = Launch.ANDROID_ID;

        // Prefixing the hash with 0 spoils it, so an otherwise valid answer is refused.
        server.answers.put(PlatformServer.REDEEM_PAGE, answer(uid, "0", now).replace("hash=", "hash=0"));
        check(1);
        // The uid in this answer is not this device's.
        server.answers.put(PlatformServer.REDEEM_PAGE, answer("someone-else", "0", now));
        check(2);
        // claimed=1 marks a credit that was already taken.
        server.answers.put(PlatformServer.REDEEM_PAGE, answer(uid, "1", now));
        check(3);
        // 86401 seconds is one second past a day, so this credit is too old; the 86000 below falls
        // within a day and is accepted.
        server.answers.put(PlatformServer.REDEEM_PAGE, answer(uid, "0", now - 86401));
        check(4);
        // None of the four refused answers reached the engine.
        assertEquals(0, creditsSentToUnity().size());

        server.answers.put(PlatformServer.REDEEM_PAGE, answer(uid, "0", now - 86000));
        check(5);
        assertEquals(1, creditsSentToUnity().size());
    }

    private void check(int checks) throws Exception {
        Launch.binder().receiveMessage("RedeemCreditsHelper", "check");
        Launch.await(() -> server.receivedAt(PlatformServer.REDEEM_PAGE).size() == checks);
        // Settling gives the app time to act on the answer before any messages are counted.
        Launch.settle();
    }

    private static String answer(String uid, String claimed, long time) {
        String appName = "com.alvolor.savethecave";
        // The hash is md5 over md5(uid), amount, appName, claimed, time, type and uid, in that
        // order; changing any of these fields in the answer without recomputing it breaks the
        // match.
        String hash = KaServerUtils.md5(new ArrayList<String>(Arrays.asList(
                KaServerUtils.md5(uid), "7", appName, claimed, Long.toString(time), "s", uid)));
        // Fields are key=value pairs joined by ;;;, the same shape as the server's other answers.
        return String.join(";;;", "status=ok", "uid=" + uid, "amount=7", "appName=" + appName,
                "claimed=" + claimed, "time=" + time, "type=s", "hash=" + hash);
    }

    private static List<String> creditsSentToUnity() {
        List<String> sent = Launch.messages(UnityPlayer.TAG);
        // Keeps only the messages that carry DidReceiveCredits and drops any others sent to the
        // engine.
        sent.removeIf(message -> !message.contains("DidReceiveCredits"));
        return sent;
    }
}
