/*
 * Defines a callback that receives whether a finished job succeeded.
 */
package com.tallevel.voicechanger.d;

public interface CompletionListener {
    void onComplete(boolean success);
}
