/*
 * A callback that is handed one ValueChangeEvent at a time.
 */
package com.prinofen.factorycast.comm;

import java.util.EventListener;

public interface ValueChangeListener extends EventListener
{
    void valueChanged(ValueChangeEvent event);
}
