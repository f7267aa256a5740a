/*
 * Callback with one no-argument method, refreshNotebooks, for implementers to handle.
 */
package com.belnenex.note.plus;

public interface RefreshNotebook {
    void refreshNotebooks();
}
