/*
 * Declares no fields or methods of its own.
 */
package com.tallevel.voicechanger.modules;

public class CoreModule {
}
