/*
 * Hashes data with MD5 into lowercase hex strings, builds a parameter hash and a query URL from
 * string maps, and turns server response text into a platform error code. Each MD5 overload ends
 * in the byte-array version, and the compare methods hash their raw input and test it against the
 * given digest by exact, case-sensitive string equality. All members are static and keep no state.
 */
package com.alvolor.sharedlibraries.kaServerUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class KaServerUtils {
    
    /**
     * Returns a 32-character lowercase hex digest of the bytes, or null if the MD5 algorithm is
     * unavailable.
     */
    public static String md5(byte[] rawData)  {
        // Stays null when the algorithm lookup throws, so callers receive null instead of an
        // exception.
        String output = null;
        
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(rawData);
            
            StringBuffer stringBuffer = new StringBuffer();
            
            for (int i = 0 ; i < digest.length ; i++) {
                // OR-ing with 0x100 forces three hex digits so substring(1,3) keeps a leading
                // zero: byte 0x0A becomes 0x10A, "10a", then "0a"; without it the digest could be
                // shorter than 32 characters.
                stringBuffer.append(Integer.toHexString(0x100 | (digest[i] & 0xFF)).substring(1,3));
            }
            output = stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            
        }

        return output;
    }
    
    public static String md5(ArrayList<String> stringList) {
        
        // Strings are joined with no separator, so ["ab","c"] and ["a","bc"] give the same digest.
        String compoundString = "";
        
        for (String currentString : stringList) {
            compoundString += currentString;
        }
        
        return md5(compoundString);
    }
    
    /**
     * The string is encoded with the platform default charset.
     */
    public static String md5(String raw) {
        return md5(raw.getBytes());
    }
    
    public static boolean compareMD5(String md5, String rawString) {
        return md5.equals(md5(rawString));
    }
    
    public static boolean compareMD5(String md5, byte[] rawData) {
        return md5.equals(md5(rawData));
    }
    
    public static String generateHash(HashMap<String, String> parameters, String nameSpace) {
        
        // The TreeMap orders keys by natural String order, so the joined values do not depend on
        // HashMap iteration order; for {b=2, a=1} paramString is "12".
        TreeMap<String, String> sortedDictionary = new TreeMap(parameters);
        
        String paramString = "";
        
        for (String currentKey : sortedDictionary.keySet()) {
            paramString += sortedDictionary.get(currentKey);
        }
        // The result is md5(md5(value under nameSpace) + all values in key order); the namespace
        // value is also part of paramString.
        String namespaceValue = sortedDictionary.get(nameSpace);
        String hash = md5(namespaceValue);
        hash += paramString;
        hash = md5(hash);
        
        return hash;
    }
    
    public static String generateUrl(HashMap<String, String> parameters, String baseUrl) {
        
        String paramString = "?";
        
        for (String currentKey : parameters.keySet()) {
            String value = parameters.get(currentKey);
            
            if (!paramString.equals("?")) {
                paramString += "&";
            }
            
            paramString += currentKey + "=" + value;
        }
        
        return baseUrl + paramString;
    }

    public static enum KaPlatformErrorCode {
        NoError,
        Unknown,
        InvalidInput,
        WrongHash,
        InvalidAppname,
        UserAlreadyExists,
        UserWrongPassword,
        SaveFileDoesNotExist,
        WrongPasswordForSaveFile,
        UserDoesNotExist,
        GiftAlreadyClaimed,
        GiftAlreadySent,
        ConnectionError
    }
    
    /**
     * Checks run in this order and the first substring found wins, so text holding both the ok
     * marker and an error code reads as NoError; text matching none, including an empty string,
     * maps to Unknown.
     */
    public static KaPlatformErrorCode getErrorCode(String responseString) {
        
        if(responseString.contains("status=ok;;;")){
            return KaPlatformErrorCode.NoError;
        }
        if(responseString.contains("Error::0000001")){
            return KaPlatformErrorCode.Unknown;
        }
        if(responseString.contains("Error::0000002")){
            return KaPlatformErrorCode.InvalidInput;
        }
        if(responseString.contains("Error::0000003")){
            return KaPlatformErrorCode.WrongHash;
        }
        if(responseString.contains("Error::0000004")){
            return KaPlatformErrorCode.InvalidAppname;
        }
        if(responseString.contains("Error::0000005")){
            return KaPlatformErrorCode.UserAlreadyExists;
        }
        if(responseString.contains("Error::0000006")){
            return KaPlatformErrorCode.UserWrongPassword;
        }
        if(responseString.contains("Error::0000011")){
            return KaPlatformErrorCode.SaveFileDoesNotExist;
        }
        if(responseString.contains("Error::0000012")){
            return KaPlatformErrorCode.WrongPasswordForSaveFile;
        }
        if(responseString.contains("Error::0000013")){
            return KaPlatformErrorCode.UserDoesNotExist;
        }
        if(responseString.contains("Error::0000101")){
            return KaPlatformErrorCode.GiftAlreadyClaimed;
        }
        if(responseString.contains("Error::0000102")){
            return KaPlatformErrorCode.GiftAlreadySent;
        }
        return KaPlatformErrorCode.Unknown;
    }
    
}
