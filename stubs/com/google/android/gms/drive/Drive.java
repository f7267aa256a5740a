/*
 * Stand-in for Google Play services' on-device Drive API (Play services are not on these
 * machines). Files in the app folder live on the Drive server that the Java system property
 * noteplus.drive.url names (the local replacement), reached through the Drive REST client.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;

import java.util.Collections;

public final class Drive {
    public static final Api API = new Api("Drive.API");
    static final String APPDATA = "https://www.googleapis.com/auth/drive.appdata";
    public static final Scope SCOPE_APPFOLDER = new Scope(APPDATA);
    public static final DriveApi DriveApi = new DriveApi();

    /** A REST client signed in as the client's account, at noteplus.drive.url when that is set. */
    static com.google.api.services.drive.Drive rest(GoogleApiClient client) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(client.getContext(),
                Collections.singleton(APPDATA)).setSelectedAccountName(client.getAccountName());
        com.google.api.services.drive.Drive.Builder builder = new com.google.api.services.drive.Drive.Builder(
                new NetHttpTransport(), new GsonFactory(), credential).setApplicationName("Note Plus");
        String url = System.getProperty("noteplus.drive.url");
        if (url != null && !url.isEmpty()) {
            builder.setRootUrl(url);
        }
        return builder.build();
    }
}
