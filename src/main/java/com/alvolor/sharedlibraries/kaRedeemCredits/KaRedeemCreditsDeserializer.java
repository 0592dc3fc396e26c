/*
 * Reads the list of granted credit hashes back from an app-private file written with Java object
 * serialization. It returns null when opening, reading or casting fails, and prints the exception.
 */
package com.alvolor.sharedlibraries.kaRedeemCredits;

import android.content.Context;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class KaRedeemCreditsDeserializer {

    public static ArrayList<String> deserialize(Context context, String filename)
    {
        ArrayList<String> result = null;

        // try-with-resources closes the object stream and then the file stream, even if reading
        // fails.
        try (FileInputStream fileInput = context.openFileInput(filename);
             ObjectInputStream objectInput = new ObjectInputStream(fileInput)) {

            // The cast checks only for ArrayList; the String element type is not verified at
            // runtime.
            result = (ArrayList<String>) objectInput.readObject();

        } catch (Exception e) {

            e.printStackTrace();
        }

        return result;
    }
}
