package com.belnenex.note.plus;

/**
 * Single callback taking the title id string supplied by the caller.
 */
public interface ConflictListenner {

	void removeConflict(String titleId);

}
