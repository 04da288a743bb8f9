package com.prinofen.factorycast;

import com.prinofen.factorycast.comm.ClientHandlerInterface;
import com.prinofen.factorycast.comm.ValueAdaptor;

import java.util.EventObject;

/**
 * Hands a CommBean, with its server and adaptor, to a ServerChangeListener. A null bean means the
 * bean is removed, and every getter then returns null.
 */
public class ServerChangeEvent extends EventObject {
    private transient CommBean bean;

    public ServerChangeEvent(Object source, CommBean bean) {
        super(source);
        this.bean = bean;
    }

    public CommBean getCommBean() {
        return bean;
    }

    public ClientHandlerInterface getServer() {
        return (bean != null) ? bean.getServer() : null;
    }

    public ValueAdaptor getAdaptor() {
        return (bean != null) ? bean.getAdaptor() : null;
    }
}
