/*
 * Stand-in for Google Play services' GoogleAuthUtil (Play services are not on these machines): an
 * OAuth token for a Google account on the device (AccountManager type "com.google"), which the
 * local Drive replacement accepts. Tokens are kept until cleared.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    private static final Map<String, String> TOKENS = new HashMap<>();

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        for (Account a : AccountManager.get(context).getAccountsByType("com.google")) {
            if (a.name.equals(accountName)) {
                String key = accountName + " " + scope;
                if (!TOKENS.containsKey(key)) {
                    TOKENS.put(key, "ya29." + UUID.randomUUID().toString().replace("-", ""));
                }
                return TOKENS.get(key);
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    public static synchronized void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        TOKENS.values().remove(token);
    }
}
