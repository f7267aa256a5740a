package com.belnenex.note.plus;

/**
 * The custom properties of one attachment file on Drive: the attachment's row id, its note's id,
 * its type (as in Constants), its local path, its status and the picture size.
 */
public class DriveFileProperties {
    String id, noteId, path, status;
    int attachmentType, width, height;

    public DriveFileProperties(String id, String noteId, int attachmentType, String path, String status,
            int width, int height) {
        this.id = id;
        this.noteId = noteId;
        this.attachmentType = attachmentType;
        this.path = path;
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public String getId() {
        return id;
    }

    public String getNoteId() {
        return noteId;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
