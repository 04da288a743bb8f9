package com.prinofen.factorycast;

import java.util.EventListener;

/**
 * A bean that works through a CommBean: it is handed the bean's server and adaptor, or nulls
 * when the bean is removed.
 */
public interface ServerChangeListener extends EventListener {
    void serverChanged(ServerChangeEvent event);
}
