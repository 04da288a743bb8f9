/*
 * Response to a set-reference write, tagged with its transaction ID.
 */
package com.prinofen.factorycast.comm;

import java.io.Serializable;

public class SetRefResponse extends Response implements Serializable
{
    public SetRefResponse(int xactID)
    {
        super(Response.MSG984_SETREF_RESP, xactID);
    }
}
