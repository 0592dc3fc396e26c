/*
 * Reads a map of string keys to string maps back from an app-private file with Java object
 * deserialization, returning null on any exception, including a missing file or a stored object
 * that is not a HashMap.
 */
package com.alvolor.sharedlibraries.kaSessionLog;

import android.content.Context;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;

public class KaSessionLogsDeserializer {
    public static HashMap<String, HashMap<String, String>> deserialize(Context context, String filename){
            
            HashMap<String, HashMap<String, String>> map = null;
            
            try (FileInputStream fis = context.openFileInput(filename);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                map = (HashMap<String, HashMap<String, String>>) ois.readObject();
            } catch (Exception e){
                e.printStackTrace();
            }
            
            return map;
    }
}
