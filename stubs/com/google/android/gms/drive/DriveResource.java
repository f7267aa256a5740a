/*
 * Stand-in for Google Play services' DriveResource (Play services are not on these machines): a
 * file or folder on the Drive server; its metadata is read back from there.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.api.services.drive.model.File;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class DriveResource {
    public static class MetadataResult implements Result {
        final Status status;
        final Metadata metadata;

        MetadataResult(Status status, Metadata metadata) {
            this.status = status;
            this.metadata = metadata;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Metadata getMetadata() {
            return metadata;
        }
    }

    final DriveId driveId;

    DriveResource(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public PendingResult<MetadataResult> getMetadata(final GoogleApiClient client) {
        return new PendingResult<>(new Callable<MetadataResult>() {
            @Override
            public MetadataResult call() {
                try {
                    File file = Drive.rest(client).files().get(driveId.resourceId)
                            .setFields("id,name,mimeType,properties,appProperties").execute();
                    Map<CustomPropertyKey, String> custom = new HashMap<>();
                    if (file.getProperties() != null) {
                        for (Map.Entry<String, String> e : file.getProperties().entrySet()) {
                            custom.put(new CustomPropertyKey(e.getKey(), CustomPropertyKey.PUBLIC), e.getValue());
                        }
                    }
                    if (file.getAppProperties() != null) {
                        for (Map.Entry<String, String> e : file.getAppProperties().entrySet()) {
                            custom.put(new CustomPropertyKey(e.getKey(), CustomPropertyKey.PRIVATE), e.getValue());
                        }
                    }
                    return new MetadataResult(Status.SUCCESS,
                            new Metadata(driveId, file.getName(), file.getMimeType(), custom));
                } catch (Exception e) {
                    return new MetadataResult(new Status(8, e.toString()), null);
                }
            }
        });
    }

    /** Succeeds; no change events are delivered, as the app has no service to receive them. */
    public PendingResult<Status> addChangeSubscription(GoogleApiClient client) {
        return new PendingResult<>(new Callable<Status>() {
            @Override
            public Status call() {
                return Status.SUCCESS;
            }
        });
    }
}
