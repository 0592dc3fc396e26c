/*
 * Saves the cached session-log requests into a private file of the app, using Java serialization.
 */
package com.alvolor.sharedlibraries.kaSessionLog;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class KaSessionLogsSerializer {
    /**
     * Writes the cached requests to the app's private file, the counterpart of
     * KaSessionLogsDeserializer.
     */
    public static void serialize(Context context, String filename, Object requests){
            // A failure is only printed, so the caller cannot tell whether the file was written.
            try {
                FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // The object and everything it holds must be Serializable; otherwise writeObject
                // throws, and the exception is only printed.
                oos.writeObject(requests);
                oos.close();
            } catch (Exception e){
                e.printStackTrace();
            }
    }
}
