/*
 * Saves the list of credits into a private file of the app, using Java serialization.
 */
package com.alvolor.sharedlibraries.kaRedeemCredits;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class KaRedeemCreditsSerializer {

    public static void serialize(Context context, String filename, ArrayList<String> credits)
    {
        // A failure to open or write the file is only printed and never reaches the caller.
        try {
            // MODE_PRIVATE without MODE_APPEND replaces any earlier file.
            FileOutputStream fileOutput = context.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);
            objectOutput.writeObject(credits);
            objectOutput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
