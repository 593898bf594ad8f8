/*
 * Recorder lifecycle: INITIALIZING after a successful AudioRecord setup, then READY, RECORDING and
 * STOPPED, or ERROR on any failure.
 */
package com.tallevel.voicechanger;

public enum RecorderState {
    INITIALIZING, READY, RECORDING, STOPPED, ERROR
}
