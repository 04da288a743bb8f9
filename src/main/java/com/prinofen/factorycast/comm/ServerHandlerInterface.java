package com.prinofen.factorycast.comm;

/**
 * Receives the values that a device client reads while polling its subscriptions.
 */
public interface ServerHandlerInterface
{
    void valueChanged(GetRefResponse response);
}
