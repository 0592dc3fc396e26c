/*
 * Emails a crash-log file from the activity's external cache directory through KaEmail when that
 * file exists. It uses a fixed recipient and subject and a null message body.
 */
package com.alvolor.sharedlibraries.kaUtils;

import android.app.Activity;

import com.alvolor.sharedlibraries.kaMail.KaEmail;

import java.io.File;

public class DebugMailCrashLogs {

    /**
     * Lazily created on first request and held in a static field.
     */
    private static DebugMailCrashLogs sharedInstance = null;

    public static DebugMailCrashLogs getSharedInstance(){
        if(sharedInstance == null){
            sharedInstance = new DebugMailCrashLogs();
        }

        return sharedInstance;
    }

    /**
     * Appended directly to the cache directory path, so the leading slash acts as the path
     * separator.
     */
    private String crashlogsPath = "/kaCrashLogs.sav";

    /**
     * Sends only if "kaCrashLogs.sav" exists in the external cache directory; otherwise, or with no
     * external storage, nothing happens. Recipients, subject and body come from the fixed values
     * below.
     */
    public void sendCrashLogs(Activity outerActivity){
        File externalCacheDir = outerActivity.getExternalCacheDir();
        if(externalCacheDir == null) return;
        String externalCacheDirPath = externalCacheDir.toString();
        String pathToAttachment = externalCacheDirPath + crashlogsPath;

        File attachment = new File(pathToAttachment);

        if(attachment.exists()){
            KaEmail kaEmail;
            kaEmail = new KaEmail(outerActivity);
            kaEmail.recipients = this.recipients();
            kaEmail.subject = this.subject();
            kaEmail.messageBody = this.messageBody();
            kaEmail.attachment = attachment;
            kaEmail.sendEmail();
        }
    }

    private String[] recipients(){
        return new String[]{"dev@company.example"};
    }

    private String subject(){
        return "Caveman TD Crash Logs";
    }

    /**
     * A null body leaves KaEmail's messageBody unset beyond null.
     */
    private String messageBody(){
        return null;
    }
}
