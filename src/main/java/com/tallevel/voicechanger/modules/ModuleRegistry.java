/*
 * Keys each module by its runtime class in insertion order. A replacement keeps the first module's
 * position, and a null module throws.
 */
package com.tallevel.voicechanger.modules;

import java.util.LinkedHashMap;

/**
 * Keeps the registered modules, one per class: registering again replaces the earlier one.
 */
public class ModuleRegistry {
    protected final LinkedHashMap<Class, Object> modules = new LinkedHashMap<Class, Object>();

    public void register(Object module){
        modules.put(module.getClass(), module);
    }
}
