package com.prinofen.factorycast.comm;

/**
 * Hands each value that a device client polls to a ValueAdaptor, as a ValueChangeEvent whose
 * source is the given object (not the adaptor, whose own events are start-up values).
 */
public class ValueForwarder implements ServerHandlerInterface
{
    private Object source;
    private ValueAdaptor adaptor;

    public ValueForwarder(Object source, ValueAdaptor adaptor)
    {
        this.source = source;
        this.adaptor = adaptor;
    }

    public void valueChanged(GetRefResponse response)
    {
        adaptor.valueChanged(new ValueChangeEvent(source, response));
    }
}
