/*
 * Exercises KaAccountManager against Robolectric's shadow AccountManager. Before configure,
 * addAccount does nothing. After configure, a registered listener hears once of an added account,
 * and the dialog's positive button makes one add-account request. After the activity is recreated
 * and configured again, the next dialog is hosted by the new activity.
 */
package com.alvolor.sharedlibraries.kaAccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import com.alvolor.savecave.KaNativeActivity;
import com.alvolor.savecave.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KaAccountManagerTest {

    @Test
    public void listenersHearOfNewAccountsAndTheDialogAddsAGoogleAccount() throws Exception {
        ActivityController<KaNativeActivity> launched = Launch.start();
        KaNativeActivity activity = launched.get();
        AccountManager accounts = AccountManager.get(activity.getApplicationContext());
        // The com.google account type is registered first, since the accounts added and requested
        // below are of that type.
        shadowOf(accounts).addAuthenticator("com.google");
        List<Account[]> updates = new ArrayList<Account[]>();
        KaAccountManager.KaOnAccountsUpdateListener listener = updates::add;

        // Called before configure, so no request may reach the account manager.
        KaAccountManager.addAccount();
        assertEquals(0, addAccountCalls(accounts));
        KaAccountManager.configure(activity);
        KaAccountManager.addOnAccountsUpdatedListener(listener);
        // Registered twice, yet only one update is counted below, so the repeated registration
        // adds no extra call.
        KaAccountManager.addOnAccountsUpdatedListener(listener);
        shadowOf(accounts).addAccount(new Account("player@example.com", "com.google"));
        Launch.settle();
        assertEquals(1, updates.size());
        assertEquals("player@example.com", updates.get(0)[0].name);

        // The negative button reads No even though that text is never passed here.
        KaAccountManager.addAccount("Sign in", "Add a Google account?", null, "Add");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign in", shadowOf(dialog).getTitle().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.settle();
        assertEquals(1, addAccountCalls(accounts));

        // A recreated activity, configured again, hosts the next dialog.
        KaAccountManager.configure(launched.recreate().get());
        // With a null message and null labels a dialog still opens, now on the recreated activity.
        KaAccountManager.addAccount("Sign in", null, null, null);
        Context host = ShadowAlertDialog.getLatestAlertDialog().getContext();
        while (!(host instanceof Activity)) host = ((ContextWrapper) host).getBaseContext();
        assertSame(launched.get(), host);
    }

    // The shadow keeps the options of each addAccount call, null ones too.
    private static int addAccountCalls(AccountManager accounts) throws Exception {
        // The shadow's private list is read by name, so a Robolectric that renames the field makes
        // this throw NoSuchFieldException.
        Field calls = ShadowAccountManager.class.getDeclaredField("addAccountOptionsList");
        calls.setAccessible(true);
        return ((List<?>) calls.get(shadowOf(accounts))).size();
    }
}
