/*
 * Stand-in for Google Play services' DriveId (Play services are not on these machines): the id of
 * a file on the Drive server.
 */
package com.google.android.gms.drive;

public class DriveId {
    final String resourceId;

    DriveId(String resourceId) {
        this.resourceId = resourceId;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(this);
    }

    public String encodeToString() {
        return "DriveId:" + resourceId;
    }

    @Override
    public String toString() {
        return encodeToString();
    }
}
