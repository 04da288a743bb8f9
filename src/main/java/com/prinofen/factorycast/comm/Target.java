/*
 * Looks up, once at construction, a public method that takes one ValueChangeEvent, then invokes it
 * reflectively with each event handed to call.
 */
package com.prinofen.factorycast.comm;

import java.lang.reflect.Method;

/**
 * A public method of an object, called with each ValueChangeEvent.
 */
class Target
{
    private Object object;
    private Method method;

    Target(Object object, String method)
    {
        this.object = object;
        try
        {
            this.method = object.getClass().getMethod(method, ValueChangeEvent.class);
        }
        catch (NoSuchMethodException e)
        {
            throw new IllegalArgumentException(method + "(ValueChangeEvent) not found in " + object.getClass().getName());
        }
    }

    void call(ValueChangeEvent event)
    {
        try
        {
            method.invoke(object, event);
        }
        catch (Exception e)
        {
            // Any failure of the invocation, including one thrown by the called method, is printed
            // and swallowed instead of reaching the caller.
            System.out.println("Exception delivering value to " + method.getName() + ": " + e);
        }
    }
}
