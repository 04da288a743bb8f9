/*
 * Wraps a product range number as a hash key whose hash is the number itself and whose equality
 * needs the same class and number.
 */
package com.prinofen.factorycast.comm.xbf;

import java.io.Serializable;

/**
 * Key table for configuration table.
 *
 */

public class RangeKey
        implements Serializable
{

    public RangeKey(short productRange)
    {
        this.productRange = productRange;
    }
    public RangeKey(int productRange)
    {
        // Keeps only the low 16 bits, so 70000 becomes 4464 and 40000 becomes -25536.
        this.productRange = (short)productRange;

    }

    public int hashCode()
    {
        return productRange;
    }
    public boolean equals(Object obj)
    {
        if (!obj.getClass().equals(this.getClass()))
            return false;
        if (productRange != ((RangeKey)obj).productRange)
            return false;
        return true;
    }
    /**
     * String representation of configuration key for Diagnostic List.
     */

    public String toString()
    {
        return String.valueOf(productRange);
    }
    public int getProductRange()
    {
        return productRange;
    }
    protected short productRange;

}
