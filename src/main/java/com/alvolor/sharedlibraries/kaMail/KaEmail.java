/*
 * Builds an ACTION_SEND intent typed as an RFC 822 message from the public fields and opens the
 * system chooser so the user can pick a mail app. Callers fill in the recipients, copies, subject,
 * body, attachment and HTML flag, then call send or sendEmail. The activity given to the
 * constructor both looks up matching handlers and starts the chooser. When nothing can handle the
 * intent, the chooser is skipped and the optional listener's onFail is called instead.
 */
package com.alvolor.sharedlibraries.kaMail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import java.io.File;
import java.util.List;

public class KaEmail {

    /**
     * Passed whole as EXTRA_EMAIL, while cc and bcc each hold one address that is wrapped in a
     * one-element array.
     */
    public String [] recipients;
    public String cc;
    public String bcc;
    public String subject;
    public String messageBody;
    public File attachment;
    /**
     * When true, messageBody goes through Html.fromHtml, so EXTRA_TEXT carries styled text instead
     * of the raw markup string.
     */
    public boolean isHTML = false;
    public String chooserTitle = "";
    private Activity activity;

    public KaEmail(Activity _activity) {
        activity = _activity;
    }

    public void sendEmail()
    {
        Log.d("KaEmail", "coming from sendEmail");
        // With a null listener, a device with no mail handler gets no callback at all.
        send(null);
    }
    /**
     * Send e-mail message
     */
    public void send(EventListener eventListener) {
        Log.d("KaEmail", "coming from send");
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("message/rfc822");
        //Check if there is an email activity to handle the intent
        List<ResolveInfo> possibleActivitiesList = activity.getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);

        // An empty match list means no activity accepts the message type, so no chooser is shown.
        if (possibleActivitiesList.size() == 0 ) {
            if (eventListener != null) {
                eventListener.onFail();
            }
        }
        else {
            if (recipients != null) {
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
            }
            if (cc != null) {
                intent.putExtra(android.content.Intent.EXTRA_CC, new String[] { cc });
            }
            if (bcc != null) {
                intent.putExtra(android.content.Intent.EXTRA_BCC, new String[] { bcc });
            }

            if (subject != null) {
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            }
            if (messageBody != null) {
                intent.putExtra(android.content.Intent.EXTRA_TEXT, isHTML ? Html.fromHtml(messageBody) : messageBody );
            }

            if (attachment != null) {
                // Uri.fromFile gives a file: URI built from the attachment's path.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
            }

            // Create the chooser
            activity.startActivity(Intent.createChooser(intent, chooserTitle));
        }
    }

    public interface EventListener {
        void onFail();
    }
}
