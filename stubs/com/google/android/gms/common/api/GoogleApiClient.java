/*
 * Stand-in for Google Play services' GoogleApiClient (Play services are not on these machines).
 * Connecting signs in with the device's Google account (AccountManager type "com.google"): the
 * account used last if it is still there, else the first one. With none, the connection fails with
 * a ConnectionResult whose resolution lets the user add an account. Callbacks run on the main thread.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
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

    final Context context;
    final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
    final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    String accountName;
    boolean connected;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    return;
                }
                Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
                if (accounts.length == 0) {
                    PendingIntent resolution = PendingIntent.getActivity(context, 0,
                            AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                                    null, null, null, null), PendingIntent.FLAG_IMMUTABLE);
                    for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) {
                        l.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
                    }
                    return;
                }
                String name = accounts[0].name;
                for (Account a : accounts) {
                    if (a.name.equals(accountName)) {
                        name = a.name;
                    }
                }
                accountName = name;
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

    /** Forgets the signed-in account, disconnects and connects again. */
    public void clearDefaultAccountAndReconnect() {
        accountName = null;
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

    /** Forgets the signed-in account; for Plus.AccountApi.clearDefaultAccount. */
    public void clearAccount() {
        accountName = null;
    }
}
