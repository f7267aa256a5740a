/*
 * Holds one parsed note row as plain fields with a getter and setter each, so the XML import can
 * fill it column by column and then read it back when it writes the row. String columns stay
 * strings, while numeric and flag columns use boxed types so that a getter can return null for a
 * column that was never set.
 */
package com.belnenex.note.plus;

/**
 * One Notes row as XMLParser reads it from an exported note file. A column missing from the
 * file leaves its field null, so the import writes null back for it.
 */
public class XMLParserObject {
    /**
     * Fields are package-private, so code in the same package can read and write them without the
     * accessors.
     */
    String id, name, description, nootebookId, tagId, status;
    Long lastmodified, dateCreated, reminder;
    Integer noteAlarmId, version, editState;
    Boolean syncValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getLastmodified() {
        return lastmodified;
    }

    /**
     * This setter and the other numeric and boolean setters take a primitive, so once one is
     * called its field can no longer be null; a getter returns null only when its setter was never
     * called.
     */
    public void setLastmodified(long lastmodified) {
        this.lastmodified = lastmodified;
    }

    public Long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getNootebookId() {
        return nootebookId;
    }

    public void setNootebookId(String nootebookId) {
        this.nootebookId = nootebookId;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public Long getReminder() {
        return reminder;
    }

    public void setReminder(long reminder) {
        this.reminder = reminder;
    }

    public Integer getNoteAlarmId() {
        return noteAlarmId;
    }

    public void setNoteAlarmId(int noteAlarmId) {
        this.noteAlarmId = noteAlarmId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Integer getEditState() {
        return editState;
    }

    public void setEditState(int editState) {
        this.editState = editState;
    }

    public Boolean getSyncValue() {
        return syncValue;
    }

    public void setSyncValue(boolean syncValue) {
        this.syncValue = syncValue;
    }
}
