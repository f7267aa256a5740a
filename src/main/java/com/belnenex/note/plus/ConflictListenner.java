package com.belnenex.note.plus;

/**
 * Single callback taking the note id supplied by the caller.
 */
public interface ConflictListenner {

	void removeConflict(String noteId);

}
