/*
 * Tests the mail helpers. mailUDID and mailCrashLogs, called through the binder, start a chooser
 * that wraps an ACTION_SEND intent of type message/rfc822. When no app can handle mail, KaEmail
 * calls its listener and starts nothing.
 */
package com.alvolor.sharedlibraries.kaMail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alvolor.savecave.KaNativeActivity;
import com.alvolor.savecave.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class KaEmailTest {

    @Test
    public void theUdidAndTheCrashLogsAreMailedThroughTheChooser() throws Exception {
        KaNativeActivity activity = Launch.start().get();
        Intent send = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
        // Registering a ResolveInfo for the send intent makes the package manager report a mail
        // app; the second test shows that without one nothing is started.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, new ResolveInfo());

        Launch.binder().receiveMessage("MailUDID", "mailUDID");
        Intent mail = sentMail(activity);
        assertArrayEquals(new String[] {"support@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" udid + issue"));
        // The body holds the udid, which is Launch.ANDROID_ID, and the manifest version 1.0.
        assertEquals("UDID: " + Launch.ANDROID_ID + "\nVersion: 1.0\n\n(Enter your issue here)\n", mail.getStringExtra(Intent.EXTRA_TEXT));

        // The crash logs go only when their file is there.
        Launch.binder().receiveMessage("MailCrashLogsBinding", "mailCrashLogs");
        // There is no kaCrashLogs.sav in the external cache directory yet, so nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        File crashLogs = new File(activity.getExternalCacheDir(), "kaCrashLogs.sav");
        // An empty file is enough to have the logs mailed.
        crashLogs.createNewFile();
        Launch.binder().receiveMessage("MailCrashLogsBinding", "mailCrashLogs");
        mail = sentMail(activity);
        assertArrayEquals(new String[] {"dev@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" Crash Logs"));
        // The file is attached as EXTRA_STREAM in the form of a file: Uri.
        assertEquals(Uri.fromFile(crashLogs), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withNoMailAppTheListenerIsToldAndNothingStarts() {
        KaNativeActivity activity = Launch.start().get();
        // A one-element array, so that the lambda can count its calls.
        int[] failures = {0};

        new KaEmail(activity).send(() -> failures[0]++);
        assertEquals(1, failures[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static Intent sentMail(KaNativeActivity activity) {
        // getNextStartedActivity consumes the intent, so each call inspects the next activity
        // started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        return mail;
    }
}
