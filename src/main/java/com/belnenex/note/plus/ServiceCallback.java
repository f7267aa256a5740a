/*
 * Pair of no-argument callbacks, startAnim and stopAnim, for an implementer to handle.
 */
package com.belnenex.note.plus;

public interface ServiceCallback {
    void startAnim();
    void stopAnim();
}
