/*
 * Callback for an action on an effect row, given the item and the tapped view.
 */
package com.tallevel.voicechanger;

import android.view.View;

public interface EffectListener {
    void onEffect(EffectItem effect, View view);
}
