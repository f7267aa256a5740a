/*
 * Callback contract taking a note's conflict state, an Intent, or an update-all request.
 */
package com.belnenex.note.plus;

import android.content.Intent;

public interface SetConflict {
    void setConflict(String noteId,int state,String attachmentId);
    void getAuthPermission(Intent intent);
    void updateAllNotes();
}
