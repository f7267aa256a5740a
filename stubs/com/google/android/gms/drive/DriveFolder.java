/*
 * Stand-in for Google Play services' DriveFolder (Play services are not on these machines):
 * createFile really creates the file, with its title, MIME type, custom properties and contents, on
 * the Drive server through the REST client.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.model.File;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class DriveFolder extends DriveResource {
    public static class DriveFileResult implements Result {
        final Status status;
        final DriveFile file;

        DriveFileResult(Status status, DriveFile file) {
            this.status = status;
            this.file = file;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveFile getDriveFile() {
            return file;
        }
    }

    /** The result of creating a folder, which nothing here does. */
    public static class DriveFolderResult implements Result {
        Status status;
        DriveFolder folder;

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveFolder getDriveFolder() {
            return folder;
        }
    }

    DriveFolder(DriveId driveId) {
        super(driveId);
    }

    public PendingResult<DriveFileResult> createFile(final GoogleApiClient client, final MetadataChangeSet changeSet,
            final DriveContents contents) {
        return new PendingResult<>(new Callable<DriveFileResult>() {
            @Override
            public DriveFileResult call() {
                Map<String, String> properties = new HashMap<>();
                Map<String, String> appProperties = new HashMap<>();
                for (Map.Entry<CustomPropertyKey, String> e : changeSet.customProperties.entrySet()) {
                    (e.getKey().getVisibility() == CustomPropertyKey.PUBLIC ? properties : appProperties)
                            .put(e.getKey().getKey(), e.getValue());
                }
                File meta = new File().setName(changeSet.title).setMimeType(changeSet.mimeType)
                        .setParents(Collections.singletonList(driveId.resourceId))
                        .setProperties(properties).setAppProperties(appProperties);
                try {
                    File created = Drive.rest(client).files()
                            .create(meta, new FileContent(changeSet.mimeType, contents.file)).setFields("id").execute();
                    contents.file.delete();
                    return new DriveFileResult(Status.SUCCESS, new DriveFile(new DriveId(created.getId())));
                } catch (Exception e) {
                    return new DriveFileResult(new Status(8, e.toString()), null);
                }
            }
        });
    }
}
