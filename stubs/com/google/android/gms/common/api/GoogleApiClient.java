/*
 * Stand-in for Google Play services' GoogleApiClient (Play services are not on these machines).
 * Connecting signs in with the device's Google account (AccountManager type "com.google"): the
 * default account, kept on the device, if it is still there, else the first one. With no account,
 * or once the default account has been cleared, the connection fails with a ConnectionResult whose
 * resolution is the sign-in screen (SignIn below): it asks the system's account chooser, and the
 * account picked there becomes the default. Callbacks run on the main thread.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    static final String PREFERENCES = "google_sign_in", DEFAULT_ACCOUNT = "default_account";
    final Context context;
    final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
    final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    String accountName;
    boolean connected, connecting;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    /** Connects once at a time: a call while connecting or connected does nothing. */
    public void connect() {
        if (connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                if (connected) {
                    return;
                }
                Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
                String chosen = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(DEFAULT_ACCOUNT, null);
                if (accounts.length == 0 || "".equals(chosen)) {
                    PendingIntent resolution = PendingIntent.getActivity(context, 0,
                            new Intent(context, SignIn.class), PendingIntent.FLAG_IMMUTABLE);
                    for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) {
                        l.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
                    }
                    return;
                }
                String name = accounts[0].name;
                for (Account a : accounts) {
                    if (a.name.equals(chosen)) {
                        name = a.name;
                    }
                }
                accountName = name;
                context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(DEFAULT_ACCOUNT, name).commit();
                connected = true;
                for (ConnectionCallbacks c : new ArrayList<>(connectionCallbacks)) {
                    c.onConnected(null);
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    /** Ends the connection; the default account is kept. */
    public void disconnect() {
        connected = false;
    }

    /** Forgets the default account, disconnects and connects again, which asks for an account. */
    public void clearDefaultAccountAndReconnect() {
        clearAccount();
        connected = false;
        connect();
    }

    /** The signed-in account, for the Plus and Drive stand-ins. */
    public String getAccountName() {
        return accountName;
    }

    public Context getContext() {
        return context;
    }

    /** Forgets the default account; for Plus.AccountApi.clearDefaultAccount. */
    public void clearAccount() {
        accountName = null;
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(DEFAULT_ACCOUNT, "").commit();
    }

    /**
     * Stand-in for Play services' sign-in screen: asks the system's account chooser and keeps the
     * account picked there as the default, then answers its caller OK, or cancelled.
     */
    public static class SignIn extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                        new String[]{"com.google"}, null, null, null, null), 0);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == RESULT_OK && data != null) {
                getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                        .putString(DEFAULT_ACCOUNT, data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)).commit();
                setResult(RESULT_OK);
            }
            finish();
        }
    }
}
