/*
 * Holds a fixed byte array and returns it as a string when asked.
 */
package com.quadatra.voice.lib.task;

public class KeyTextHolder {


    private static byte[] bytes = "YOUR_APP_KEY".getBytes();


    public static String getText() {
        return new String(bytes);
    }

}
