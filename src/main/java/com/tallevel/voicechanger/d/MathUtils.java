/*
 * Maps linearly, so mapRange(5, 0, 10, 100, 200) = 150. Values outside the source range
 * extrapolate, and equal source bounds divide by zero.
 */
package com.tallevel.voicechanger.d;

public class MathUtils {

    /**
     * Maps value linearly from [fromLow, fromHigh] onto [toLow, toHigh].
     */
    public static float mapRange(float value, float fromLow, float fromHigh, float toLow, float toHigh){
        return toLow + (value - fromLow) * (toHigh - toLow) / (fromHigh - fromLow);
    }
}
