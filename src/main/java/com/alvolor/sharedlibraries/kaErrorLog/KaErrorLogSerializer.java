/*
 * Saves the error log's cached list of strings into a private file of the app, using Java
 * serialization.
 */
package com.alvolor.sharedlibraries.kaErrorLog;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class KaErrorLogSerializer {
    /**
     * Writes the list to the app's private file, the counterpart of KaErrorLogDeserializer.
     */
    public static void serialize(Context context, String filename, ArrayList<String> cache)
    {
        // A failure to open or write the file is only printed, so the caller is not told that the
        // cache went unsaved.
        try {
            // Without MODE_APPEND, any earlier content of the file is replaced.
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(cache);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
