/*
 * Stand-in for Google Play services' DriveFile (Play services are not on these machines): a file
 * on the Drive server.
 */
package com.google.android.gms.drive;

public class DriveFile extends DriveResource {
    DriveFile(DriveId driveId) {
        super(driveId);
    }
}
