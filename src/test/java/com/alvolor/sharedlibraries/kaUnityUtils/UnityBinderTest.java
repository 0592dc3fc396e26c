/*
 * Checks UnityBinder, which routes messages from Unity to registered helper objects by helper
 * class name and method name, and which sends calls back to Unity. Arguments arrive as a JSON
 * array, replies come back as a JSON object holding a result, and failed lookups give "{}".
 */
package com.alvolor.sharedlibraries.kaUnityUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvolor.savecave.AppInfoHelper;
import com.alvolor.savecave.KaNativeActivity;
import com.alvolor.savecave.Launch;
import com.unity3d.player.UnityPlayer;
import com.uservoice.uservoicesdk.UserVoice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityBinderTest {

    @Test
    public void messagesReachTheRegisteredHelpers() throws Exception {
        KaNativeActivity activity = Launch.start().get();
        UnityBinder binder = Launch.binder();

        // A JSON array of arguments, the colon stripped from the method's name.
        binder.receiveMessageWithParameter("URLHelper", "openURL:", "[\"https%3A%2F%2Fshop.example%2Fa+b%3Fc%3D1\"]");
        // The plus sign and percent escapes are decoded before the URL is opened with ACTION_VIEW.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://shop.example/a b?c=1", view.getDataString());

        // A JSON object as a HashMap, then a call with no parameter.
        binder.receiveMessageWithParameter("UserVoiceHelper", "initializeWithDict:", "[{\"url\":\"\",\"forumId\":\"0\"}]");
        binder.receiveMessage("UserVoiceHelper", "launchForum");
        // An empty url gives the site feedback.example, and the forumId "0" is parsed to 0.
        assertEquals(Arrays.asList("init site=feedback.example forumId=0 forum=true contactUs=true postIdea=true knowledgeBase=false",
                "launchForum"), Launch.messages(UserVoice.TAG));

        assertEquals("{\"result\":\"1.0\"}", binder.getMessage("AppInfoHelper", "bundleVersion"));
        assertEquals("{\"result\":\"1.0\"}", binder.getMessageWithParameter("AppInfoHelper", "bundleVersion:", "[]"));
        // An unknown helper, or an argument count that no method takes, gives "{}". An argument
        // count that no method takes also logs a NoSuchMethodException under the binder's class
        // tag.
        assertEquals("{}", binder.getMessage("NoSuchHelper", "bundleVersion"));
        assertEquals("{}", binder.getMessageWithParameter("AppInfoHelper", "bundleVersion:", "[\"extra\"]"));
        assertTrue(Launch.messages("class " + UnityBinder.class.getName()).get(0).startsWith("java.lang.NoSuchMethodException"));

        // Only the first instance of a class is kept; unregistering drops whichever is kept.
        AppInfoHelper another = new AppInfoHelper(activity);
        // The launch has already registered an AppInfoHelper, so a second instance of the same
        // class is refused. Unregistering that second instance still removes the kept one.
        assertFalse(binder.register(another));
        assertTrue(binder.unregister(another));
        assertEquals("{}", binder.getMessage("AppInfoHelper", "bundleVersion"));
        assertTrue(binder.register(another));
    }

    @Test
    public void eachCallUnityMethodFormReachesTheReceiver() throws Exception {
        // A binder with no activity and no helpers can still call Unity.
        UnityBinder binder = new UnityBinder();
        binder.callUnityMethod("Ready");
        binder.callUnityMethod("Shop", "Opened");
        binder.callUnityMethod("Coins", new JSONObject("{\"coins\":5}"));
        binder.callUnityMethod("Shop", "Bought", "torch");

        // All calls go to NativeCallReceiver: to ReceiveFromNativeWithParameter when a parameter
        // is given, and to ReceiveFromNativeNoParameter otherwise. eventName repeats the method
        // name, and gameObject appears only when it is passed. A JSONObject parameter nests as an
        // object, while a string stays a string.
        assertEquals(Arrays.asList(
                "NativeCallReceiver ReceiveFromNativeNoParameter {\"eventName\":\"Ready\"}",
                "NativeCallReceiver ReceiveFromNativeNoParameter {\"gameObject\":\"Shop\",\"methodName\":\"Opened\",\"eventName\":\"Opened\"}",
                "NativeCallReceiver ReceiveFromNativeWithParameter {\"parameter\":{\"coins\":5},\"methodName\":\"Coins\",\"eventName\":\"Coins\"}",
                "NativeCallReceiver ReceiveFromNativeWithParameter {\"gameObject\":\"Shop\",\"methodName\":\"Bought\",\"parameter\":\"torch\",\"eventName\":\"Bought\"}"),
                Launch.messages(UnityPlayer.TAG));
    }
}
