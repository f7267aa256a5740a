package com.belnenex.note.plus;

/**
 * One attachment of a note, as a row of the Attachments table: its id, the file path, its type
 * (Constants.IMAGE, AUDIO, FILE or VIDEO), the id of its note and its sync flag.
 */
public class Attachments {
    String id, attachment, noteId;
    int type, isSync;

    public Attachments(String id, String attachment, int type, String noteId, int isSync) {
        this.id = id;
        this.attachment = attachment;
        this.type = type;
        this.noteId = noteId;
        this.isSync = isSync;
    }

    public String getId() {
        return id;
    }

    public String getAttachment() {
        return attachment;
    }

    public int getType() {
        return type;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }
}
