/*
 * Reads back a list of strings stored with Java object serialization in an app-private file. Any
 * exception, such as a missing file or corrupt data, is printed and gives null, which KaErrorLog
 * treats as an empty cache.
 */
package com.alvolor.sharedlibraries.kaErrorLog;

import android.content.Context;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class KaErrorLogDeserializer {
    public static ArrayList<String> deserialize(Context context, String filename)
    {
        ArrayList<String> cache = null;

        try (FileInputStream fis = context.openFileInput(filename);
             ObjectInputStream is = new ObjectInputStream(fis)) {
            cache = (ArrayList<String>)is.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cache;
    }
}
