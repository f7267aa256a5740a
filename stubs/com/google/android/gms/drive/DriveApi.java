/*
 * Stand-in for Google Play services' DriveApi (Play services are not on these machines): new
 * contents are a local scratch file; the app folder is Drive's "appDataFolder" space.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.util.concurrent.Callable;

public class DriveApi {
    public static class DriveContentsResult implements Result {
        final Status status;
        final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }

    public PendingResult<DriveContentsResult> newDriveContents(final GoogleApiClient client) {
        return new PendingResult<>(new Callable<DriveContentsResult>() {
            @Override
            public DriveContentsResult call() {
                try {
                    File file = File.createTempFile("contents", ".tmp", client.getContext().getCacheDir());
                    return new DriveContentsResult(Status.SUCCESS, new DriveContents(file));
                } catch (Exception e) {
                    return new DriveContentsResult(new Status(8, e.toString()), null);
                }
            }
        });
    }

    public DriveFolder getAppFolder(GoogleApiClient client) {
        return new DriveFolder(new DriveId("appDataFolder"));
    }
}
