/*
 * Stand-in for Google Play services' Metadata (Play services are not on these machines): a file's
 * metadata as read back from the Drive server.
 */
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.Map;

public class Metadata {
    final DriveId driveId;
    final String title;
    final String mimeType;
    final Map<CustomPropertyKey, String> customProperties;

    Metadata(DriveId driveId, String title, String mimeType, Map<CustomPropertyKey, String> customProperties) {
        this.driveId = driveId;
        this.title = title;
        this.mimeType = mimeType;
        this.customProperties = customProperties;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Map<CustomPropertyKey, String> getCustomProperties() {
        return customProperties;
    }

    @Override
    public String toString() {
        return "Metadata{" + driveId + ", " + title + ", " + mimeType + ", " + customProperties + "}";
    }
}
