/*
 * Lets a caller holding a Context trigger the shared crash-log mailer.
 */
package com.alvolor.sharedlibraries.kaUtils;

import android.app.Activity;
import android.content.Context;

public class MailCrashLogsBinding {

    Context context;

    public MailCrashLogsBinding(Context context){
        this.context = context;
    }

    public void mailCrashLogs(){
        DebugMailCrashLogs mail = DebugMailCrashLogs.getSharedInstance();
        // The context must be an Activity, or the cast throws ClassCastException.
        mail.sendCrashLogs((Activity) this.context);
    }
}
