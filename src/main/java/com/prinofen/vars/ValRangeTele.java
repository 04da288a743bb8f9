package com.prinofen.vars;

/**
 *
 * Addressable range for variables.
 */
public class ValRangeTele extends ValRange {

  private int m_MiRange; // Maximum %Mi
  private int m_SiRange; // Maximum %Si
  private int m_MWiRange; // Maximum %MWi
  private int m_SWiRange; // Maximum %SWi
  private int m_MDiRange; // Maximum %MDi
  private int m_SDiRange; // Maximum %SDi
  private String clampEndAddressValue; // Clamped end address

  public ValRangeTele(int MiRange,
    int SiRange,
    int MWiRange,
    int SWiRange,
    int MDiRange,
    int SDiRange) {
    super(valTeleType);
    m_MiRange = MiRange;
    m_SiRange = SiRange;
    m_MWiRange = MWiRange;
    m_SWiRange = SWiRange;
    m_MDiRange = MDiRange;
    m_SDiRange = SDiRange;

  }

  /**
   * Returns true if the specified string is a valid
   * writeable address.
   */
  public boolean verifyWriteableAddress(String strAdr) {
    retRegion = "";

    if (!strAdr.startsWith("%"))
    {
      return false;
    }

    if (strAdr.length() < 3)
    {
      return false;
    }
    // Three-character prefixes are tested before the two-character ones, because "%MW", "%SW" and
    // others also start with "%M" or "%S".
    String strBA = new String(strAdr.substring(0, 3));
    retRegion = new String(strBA);

    // %KW and %KD addresses are never writeable, whatever their offset.
    if (strBA.equalsIgnoreCase("%KW"))
    {
      return false;
    }
    else if (strBA.equalsIgnoreCase("%KD"))
    {
      return false;
    }
    else if (strBA.equalsIgnoreCase("%SW"))
    {
      return verifyTeleVarAddress(strAdr, strBA, 3, m_SWiRange);
    }
    else if (strBA.equalsIgnoreCase("%MW"))
    {
      return verifyTeleVarAddress(strAdr, strBA, 3, m_MWiRange);
    }
    else if (strBA.equalsIgnoreCase("%SD"))
    {
      return verifyTeleVarAddress(strAdr, strBA, 3, m_SDiRange);
    }
    else if ((strBA.equalsIgnoreCase("%MD")) ||
             (strBA.equalsIgnoreCase("%MF")))
    {
      return verifyTeleVarAddress(strAdr, strBA, 3, m_MDiRange);
    }
    // Reached only when no three-character prefix matched, so "%M" and "%S" here mean bit
    // addresses.
    strBA = strAdr.substring(0, 2);
    retRegion = new String(strBA);
    if (strBA.equalsIgnoreCase("%M"))
    {
      return verifyTeleVarAddress(strAdr, strBA, 2, m_MiRange);
    }
    else if (strBA.equalsIgnoreCase("%S"))
    {
      return verifyTeleVarAddress(strAdr, strBA, 2, m_SiRange);
    }
    // Only an unknown region clears the clamp value, so clampEndAddress then returns null.
    clampEndAddressValue = null;
    return false;
  }

  /**
   * Clamp the end address.
   * If strAdr is valid, it will be returned.
   * If strAdr is not valid, the maximum address of its region is returned.
   * If the region is not determined, null is returned.
   */
  public String clampEndAddress(String strAdr) {

    // Relies on the clamp value left by verifyWriteableAddress, so the call order matters.
    if (verifyWriteableAddress(strAdr) == false)
    {
      return clampEndAddressValue;
    }
    else
    {
      return strAdr;
    }

  }

  /**
   * Clamp the start address.
   * The address is returned unchanged.
   */
  public String clampStartAddress(String strAdr) {
    return strAdr;
  }

  /**
   * Format an address by trimming white space and setting to
   * upper case characters.
   * @param strAdr the address to format.
   */
  public String formatAddress(String strAdr) {
    String strNewAdr;

    strNewAdr = strAdr.toUpperCase().trim();
    return strNewAdr;
  }

  public String formatAddress(String BA, int AdrOffset) {
    // Keeps BA's case as given, e.g. "%MW" and 100 give "%MW100".
    return new String(String.valueOf(BA).concat(new Integer(AdrOffset).toString()));
  }

  public int getAdrOffset(String strAdr) {
    int nLength = strAdr.length();
    int nPos = 0;

    // Skips the leading non-digits, e.g. "%MW12" gives 12; with no digits, parseInt gets "" and
    // throws NumberFormatException.
    while (nPos < nLength
      && !Character.isDigit(strAdr.charAt(nPos)))
    {
      nPos++;
    }

    return Integer.parseInt(strAdr.substring(nPos));
  }

  public String getAdrRegion(String strAdr) {
    int nLength = strAdr.length();
    int nPos = 0;

    while (nPos < nLength
      && !Character.isDigit(strAdr.charAt(nPos)))
    {
      nPos++;
    }
    String strBA = null;
    // A string that starts with a digit has no region and gives "".
    if (nPos > 0)
    {
      strBA = new String(strAdr.substring(0, nPos));
    }

    else
    {
      strBA = new String("");
    }
    return strBA;
  }

  // private version that doesn't include the
  // checking of the region characters of an address.
  private boolean verifyTeleVarAddress
    (String strVar, String BA, int nOffset, int nMaxOffset) {
    boolean bRetVal = false;
    // Set before any check, so even a malformed offset gets its region's maximum as the clamp
    // value.
    clampEndAddressValue = formatAddress(BA, nMaxOffset);
    if (strVar.length() <= nOffset)
      return false;
    if (strVar.charAt(nOffset) == '-')
    {
      return false;
    }
    else
    {
      // A leading zero is allowed only for offset 0, so "%MW0" passes and "%MW01" fails.
      if (strVar.charAt(nOffset) == '0')
      {
        if (strVar.length() > nOffset + 1)
        {
          return false;
        }
      }
    }
    try
    {
      offAddress =
        new Integer(strVar.substring(nOffset));
      // With a maximum of 100, "%MW150" fails and clamps to "%MW100".
      if (offAddress.intValue() > nMaxOffset)
      {
        return false;
      }
      else
        bRetVal = true;

    }
    catch
    (Exception e)
    {
      // A non-numeric offset leaves offAddress at 0 and returns false.
      offAddress = new Integer(0);
    }
    return bRetVal;
  }
}
