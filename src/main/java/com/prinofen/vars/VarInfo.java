/*
 * Holds one variable's name, address, symbol ID, offset, three type codes and read-only flag, and
 * saves or loads them as one pipe-separated text line. writeData and readData use the same field
 * order, so a change to one must be mirrored in the other.
 */
package com.prinofen.vars;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.StringTokenizer;

public class VarInfo implements Serializable {

  private String name;
  private String address;
  private int symbolID;
  private int offset;
  private short dataType;
  private short variableType;
  private short symbolType;
  private boolean readOnly;

  public VarInfo() {

  }

  public VarInfo(String aName,
    String anAddress,
    int aSymbolID,
    int anOffset,
    short aDataType,
    short aVariableType,
    short aSymbolType,
    boolean aReadOnly) {
    name = aName;
    address = anAddress;
    symbolID = aSymbolID;
    offset = anOffset;
    dataType = aDataType;
    variableType = aVariableType;
    symbolType = aSymbolType;
    readOnly = aReadOnly;
  }

  public String getName() {
    return name;
  }

  public String getAddress() {
    return address;
  }

  public int getSymbolID() {
    return symbolID;
  }

  public int getOffset() {
    return offset;
  }

  public short getDataType() {
    return dataType;
  }

  public short getVariableType() {
    return variableType;
  }

  public short getSymbolType() {
    return symbolType;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public void setName(String aName) {
    name = aName;
  }

  public void setAddress(String anAddress) {
    address = anAddress;
  }

  public void setSymbolID(int aSymbolID) {
    symbolID = aSymbolID;
  }

  public void setOffset(int anOffset) {
    offset = anOffset;
  }

  public void setDataType(short aDataType) {
    dataType = aDataType;
  }

  public void setVariableType(short aVariableType) {
    variableType = aVariableType;
  }

  public void setSymbolType(short aSymbolType) {
    symbolType = aSymbolType;
  }

  public void setReadOnly(boolean aReadOnly) {
    readOnly = aReadOnly;
  }

  public void writeData(PrintWriter out)
    throws IOException {
    // Every field, including the first, is preceded by "|", so a record such as name "A", address
    // "%MW3", ID 1, offset 0, types 2, 0, 0, writable reads "|A|%MW3|1|0|2|0|0|false". A null name
    // or address is written as the text "null".
    out.print("|" + name);
    out.print("|" + address);
    out.print("|" + symbolID);
    out.print("|" + offset);
    out.print("|" + dataType);
    out.print("|" + variableType);
    out.print("|" + symbolType);
    out.println("|" + readOnly);
  }

  public boolean readData(BufferedReader in)
    throws IOException {
    String line = in.readLine();
    // At end of stream this returns false and leaves all fields unchanged.
    if (line == null)
      return false;
    // StringTokenizer skips the leading "|" and merges adjacent delimiters, so an empty name or
    // address moves later tokens one place left.
    StringTokenizer st = new StringTokenizer(line, "|");
    name = st.nextToken();
    address = st.nextToken();
    symbolID = Integer.parseInt(st.nextToken());
    offset = Integer.parseInt(st.nextToken());
    dataType = Short.parseShort(st.nextToken());
    variableType = Short.parseShort(st.nextToken());
    symbolType = Short.parseShort(st.nextToken());
    // Boolean.valueOf gives true only for "true" in any letter case; any other token gives false.
    readOnly = (Boolean.valueOf(st.nextToken())).booleanValue();
    return true;
  }
}
