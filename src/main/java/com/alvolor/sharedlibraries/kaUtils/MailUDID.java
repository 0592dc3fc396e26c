/*
 * Prepares a KaEmail with a fixed support recipient and subject when constructed, fills the body
 * through setUDIDAndVersion, and sends it through mailUDID. setUDIDAndVersion should be called
 * before mailUDID, or the body stays as KaEmail left it.
 */
package com.alvolor.sharedlibraries.kaUtils;

import android.app.Activity;
import android.util.Log;

import com.alvolor.sharedlibraries.kaMail.KaEmail;

public class MailUDID {

    private KaEmail kaEmail;
    private String[] recipients = {"support@company.example"};
    private String subject = "Save the Cave udid + issue";

    public MailUDID(Activity outerActivity){
        Log.d("MailUDID", "coming from MailUDID constructor");
        this.kaEmail = new KaEmail(outerActivity);
        this.kaEmail.recipients = this.recipients;
        this.kaEmail.subject = this.subject;
    }

    public void setUDIDAndVersion(String udid, String version){
        Log.d("MailUDID", "coming from setUDIDAndVersion");
        // For example, udid "abc" and version "1.2" give "UDID: abc\nVersion: 1.2\n\n(Enter your
        // issue here)\n".
        this.kaEmail.messageBody = "UDID: " + udid + "\nVersion: " + version + "\n\n(Enter your issue here)\n";
    }

    public void mailUDID(){
        Log.d("MailUDID", "coming from mailUDID");
        this.kaEmail.sendEmail();
    }
}
