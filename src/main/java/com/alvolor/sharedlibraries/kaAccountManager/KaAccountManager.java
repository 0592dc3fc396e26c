/*
 * Passes account changes from the system AccountManager to listeners registered here, and starts
 * the add-account flow for Google accounts, either directly or behind a yes/no dialog. configure
 * must run first: it fetches the system manager and registers one system listener. That listener
 * hands each update to every entry in a static list, so callers only add or remove their own
 * listeners.
 */
package com.alvolor.sharedlibraries.kaAccountManager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Static holder for one AccountManager and the last configured activity, held weakly. addAccount
 * does nothing until configure has run, and the listener list is shared across the whole process.
 */
public class KaAccountManager {

    // ---------------------
    // VARIABLES
    // ---------------------

    private static AccountManager mAccountManager = null;
    /**
     * Weak, so a destroyed activity can still be collected; isConfigured checks that it is still
     * reachable.
     */
    private static WeakReference<Activity> mActivity = null;
    /**
     * Shared by the whole process, it starts empty, and the add method keeps null and duplicate
     * entries out of it.
     */
    private static ArrayList<KaOnAccountsUpdateListener> mListeners = new ArrayList<KaOnAccountsUpdateListener>();

    // ---------------------
    // METHODS
    // ---------------------

    public static void configure(Activity activity) {

        // Each call keeps its activity, so that a recreated one hosts later dialogs and a finished
        // one is not held. Only the first call registers the system listener.
        KaAccountManager.mActivity = new WeakReference<Activity>(activity);
        if(KaAccountManager.mAccountManager == null) {
            KaAccountManager.mAccountManager = AccountManager.get(activity.getApplicationContext());

            // A null handler delivers callbacks on the main thread, and false means the listener
            // is not called at once with the current accounts, only on later changes.
            KaAccountManager.mAccountManager.addOnAccountsUpdatedListener(
                    new OnAccountsUpdateListener() {
                        public void onAccountsUpdated(Account[] accounts) {

                            if (KaAccountManager.mListeners != null) {
                                for (KaOnAccountsUpdateListener listener : KaAccountManager.mListeners) {
                                    if (listener != null) {
                                        listener.onAccountsUpdated(accounts);
                                    } else {
                                        KaAccountManager.removeOnAccountsUpdatedListener(listener);
                                    }
                                }
                            }
                        }
                    },
                    null,
                    false);
        }
    }


    public static void addOnAccountsUpdatedListener(KaOnAccountsUpdateListener listener) {

        if (KaAccountManager.mListeners != null) {
            if (listener != null) {

                // contains compares with equals, so a listener equal to one already registered is
                // not added a second time.
                boolean isContainingObject = KaAccountManager.mListeners.contains(listener);

                if (!isContainingObject) {
                    KaAccountManager.mListeners.add(listener);
                }
            }
        }
    }


    public static void removeOnAccountsUpdatedListener(KaOnAccountsUpdateListener listener) {

        if (KaAccountManager.mListeners != null) {
            if (listener != null) {

                // Removing a listener that was never added leaves the list unchanged.
                boolean isContainingObject = KaAccountManager.mListeners.contains(listener);

                if (isContainingObject) {
                    KaAccountManager.mListeners.remove(listener);
                }
            }
        }
    }

    public static void addAccount() {

        if(KaAccountManager.isConfigured()) {
            // Asks for an account of type com.google with no options. Passing the activity lets
            // the AccountManager open the sign-in screen itself, and no callback is taken.
            KaAccountManager.mAccountManager.addAccount("com.google", null, null, null, KaAccountManager.mActivity.get(), null, null);
        }
    }


    /**
     * A null title or message is simply left off the dialog, and null button labels fall back to
     * Yes and No. Only the positive button starts the add-account flow.
     */
    public static void addAccount(String title, String message, String negativeButtonTitle, String positiveButtonTitle) {

        if(KaAccountManager.isConfigured()) {

            // The dialog is built on the configured activity, so this must be called on a thread
            // that is allowed to show that activity's UI.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(KaAccountManager.mActivity.get());

            if(title != null) dialogBuilder.setTitle(title);
            if(message != null) dialogBuilder.setMessage(message);

            dialogBuilder.setPositiveButton(positiveButtonTitle == null ? "Yes" : positiveButtonTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    KaAccountManager.addAccount();

                }
            });
            dialogBuilder.setNegativeButton(negativeButtonTitle == null ? "No" : negativeButtonTitle, new DialogInterface.OnClickListener() {
                // The negative button only closes the dialog.
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
    }


    /**
     * True only after configure has stored the manager and an activity that is still there.
     */
    public static boolean isConfigured() {
        return KaAccountManager.mAccountManager != null && KaAccountManager.mActivity != null && KaAccountManager.mActivity.get() != null;
    }

    // ---------------------
    // INTERFACES
    // ---------------------

    public interface KaOnAccountsUpdateListener {
        /**
         * Called with the full account array the system reports on each change.
         */
        void onAccountsUpdated(Account[] updatedAccounts);
    }
}
