/*
 * Wraps an int transaction id so Hashtable lookups match by id value; equal ids give equal hash
 * codes.
 */
package com.prinofen.factorycast.comm;

/**
 * The transaction id as a Hashtable key.
 */
class XactKey
{
    private int id;

    XactKey(int id)
    {
        this.id = id;
    }

    XactKey(ValueChangeEvent event)
    {
        this(event.getID());
    }

    public boolean equals(Object o)
    {
        return (o instanceof XactKey) && ((XactKey) o).id == id;
    }

    public int hashCode()
    {
        return id;
    }
}
