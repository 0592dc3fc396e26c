/*
 * Percent-encodes a string for use in a URL query. The string is converted to bytes in the given
 * charset, and every byte outside a set of safe printable ASCII characters becomes a percent sign
 * followed by two hex digits.
 */
package com.alvolor.sharedlibraries.kaErrorLog;

import java.io.UnsupportedEncodingException;

public class KaErrorLogStringUtil {
    public static String stringByAddingPercentEscapesUsingEncoding(String string, String enc)
    {
        String result = null;

        try {
            // A null input string throws NullPointerException here, and this method does not catch
            // it.
            byte[] b = string.getBytes(enc);
            StringBuilder sb = new StringBuilder(b.length);

            int character;
            for (int i = 0; i < b.length; i++) {
                // Java bytes are signed, so adding 256 maps negative values into 128 to 255. For
                // example, é in UTF-8 is the bytes -61 and -87, which become 195 and 169 and are
                // written as %C3%A9.
                if (b[i] < 0) {
                    character = b[i] + 256;
                }
                else {
                    character = b[i];
                }

                // Keep printable ASCII except "%<>[\]^`{|}; percent-escape everything else
                if (character > 32 &&
                        character < 127 &&
                        character != '\"' &&
                        character != '%' &&
                        character != '<' &&
                        character != '>' &&
                        character != ' ' &&
                        character != '[' &&
                        character != '\\' &&
                        character != ']' &&
                        character != '^' &&
                        character != '`' &&
                        character != '{' &&
                        character != '|' &&
                        character != '}') {
                    sb.append((char)character);
                }
                else {
                    // %02X always writes two uppercase hex digits, so a space becomes %20 and a
                    // newline becomes %0A.
                    sb.append(String.format("%%%02X", character));
                }
            }

            result = sb.toString();
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name leaves the result null, and that null is what the caller
            // receives.
            e.printStackTrace();
        }

        return result;
    }
}
