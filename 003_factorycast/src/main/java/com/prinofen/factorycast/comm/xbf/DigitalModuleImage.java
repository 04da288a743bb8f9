/*
 * Holds one reading of a digital I/O module: a validity flag, a default word, a configurable flag,
 * input and output counts, and matching per-channel bit and state arrays, each set and read
 * through plain accessors. The static masks decode the default word and the channel state words.
 * equals checks validity first, so two images with no valid data match whatever else they hold.
 */
package com.prinofen.factorycast.comm.xbf;

public class DigitalModuleImage {

  /**
   * The masks form three groups, and the configuration group reuses values from the default group
   * (ON equals INTERNAL_DEFAULT, FALLING_BACK equals CONFIGURATION_DEFAULT). A mask's meaning
   * therefore depends on which word it is tested against.
   */
  static int
  //non significatif
  NON_SIGNIFICATIVE = 0,

  //etat si valeur par defaut
  INTERNAL_DEFAULT = 0x0001,       //defaut interne
  FONCTIONNAL_DEFAULT = 0x0002,    //defaut fonctionnel
  COMMUNICATION_DEFAULT = 0x0004,  //defaut de communication
  AUTOTEST = 0x0008,               //defaut d'autotest
  CONFIGURATION_DEFAULT = 0x0020,  //defaut de configuration

  //etat si pas de valeur par defaut
  ABSENT = 0x0040,                 //l'E/S n'est pas presente
  DOWN_DEFAULT = 0x0080,           //etat defaut bas

  //configuration
  ON = 0x0001,                     //forcage a 1
  FORCED = 0x0004,                 //forcage
  DEFAULT = 0x0010,                //etat de defaut configure
  FALLING_BACK = 0x0020;           //repli

  /**
   * Configuration masks gathered in a fixed order.
   */
  static int STATE[] = new int[]{ON, FORCED, DEFAULT, FALLING_BACK};

  boolean containsValidData = false;
  int defaultValue;
  boolean isConf;
  boolean[] channel;
  int[] state;
  int inputNumber;
  int outputNumber;

  public boolean containsValidData() {
    return containsValidData;
  }

  public void setDataValidity(boolean containsValidData) {
    this.containsValidData = containsValidData;
  }

  public int getDefault() {
    return defaultValue;
  }

  public void setDefault(int defaultValue) {
    this.defaultValue = defaultValue;
  }

  public void setConfigurable(boolean isConf) {
    this.isConf = isConf;
  }

  public boolean isConfigurable() {
    return isConf;
  }

  public void setInputNumber(int inputNumber) {
    this.inputNumber = inputNumber;
  }

  public int getInputNumber() {
    return inputNumber;
  }

  public void setOutputNumber(int outputNumber) {
    this.outputNumber = outputNumber;
  }

  public int getOutputNumber() {
    return outputNumber;
  }

  public void setStructure(boolean[] channel) {
    this.channel = channel;
  }

  public boolean[] getStructure() {
    return channel;
  }

  public void setState(int[] state) {
    this.state = state;
  }

  public int[] getState() {
    return state;
  }

  public boolean equals(Object obj) {
    if (obj == null) return false;
    if (!obj.getClass().equals(this.getClass())) return false;
    final DigitalModuleImage di = (DigitalModuleImage) obj;

    if (di.containsValidData != containsValidData) return false;
    // Past this point both images are valid, so every remaining field has to match.
    if (!containsValidData) return true;
    if (di.defaultValue != defaultValue) return false;
    if (di.isConf != isConf) return false;
    if (di.inputNumber != inputNumber) return false;
    if (di.outputNumber != outputNumber) return false;
    // The loop runs over this image's channel array. Both images need non-null channel and state
    // arrays at least that long, or an index or null-pointer exception is thrown.
    for (int i = 0; i < channel.length; i++) {
      if (channel[i] != di.channel[i]) return false;
      if (state[i] != di.state[i]) return false;
    }
    return true;
  }

}
