/*
 * Stores a single short through a getter and a setter.
 */
package com.prinofen.factorycast.comm.xbf;

public class N_mmi {
     private short Mmi;

    public short getN_mmi(){
        return Mmi;
    }

    public void setN_mmi(short Mmi){
        this.Mmi =Mmi;
    }
}
