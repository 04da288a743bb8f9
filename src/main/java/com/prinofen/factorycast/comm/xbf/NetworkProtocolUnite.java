/*
 * Numeric codes for request and response types, station types, memory segments, I/O object kinds
 * and result flags. Most response codes are the request code plus 0x30, e.g. 0x38 answers with
 * 0x68; the mirror and clear-counter pairs do not follow this.
 */
package com.prinofen.factorycast.comm.xbf;

public class NetworkProtocolUnite {

  public static final int 

  MIRROR_REQ                = 0xFA, // 250
  PROTOCOL_VERSION_REQ      = 0x30, //  48
  READ_OBJECT_LIST_REQ      = 0x38, //  56
  WRITE_GENERIC_OBJECT_REQ  = 0x83, // 131
  READ_GENERIC_OBJECT_REQ   = 0x82, // 130
  READ_IO_CHANNEL_REQ       = 0x43, //  67
  DIGITAL_MODULE_IMAGE_REQ  = 0x49, //  73
  READ_CPU_REQ              = 0x4F, //  79
  READ_STATUS_MODULE_REQ    = 0x44, //  68
  RUN_REQ                   = 0x24, //  36
  STOP_REQ                  = 0x25, //  37
  READ_OBJECT_REQ           = 0x36, //  54
  CLEAR_COUNTER_REQ         = 0xA4, // 164
  
  MIRROR_RSP                = 0xFB, // 251
  PROTOCOL_VERSION_RSP      = 0x60, //  96
  READ_OBJECT_LIST_RSP      = 0x68, // 104
  WRITE_GENERIC_OBJECT_RSP  = 0xB3, // 179
  READ_GENERIC_OBJECT_RSP   = 0xB2, // 178
  READ_IO_CHANNEL_RSP       = 0x73, // 115
  READ_CPU_RSP              = 0x7F, // 127
  READ_STATUS_MODULE_RSP    = 0x74, // 116
  DIGITAL_MODULE_IMAGE_RSP  = 0x79, // 121
  READ_OBJECT_RSP           = 0x66, // 102
  CLEAR_COUNTER_RSP         = 0xFE, // 254

  NEGATIVE_RESPONSE         = 0xFD, // 253
  DEFAULT_SENDER            = 0x07, //   7
  TOTAL_ACCESS              = 0xFF, // 255
  PARTIAL_ACCESS            = 0x02, //   2
  SA_PORT                   = 502;  // 502

  /**
   * FIPIO_TYPE and F_TYPE share the value 10, so both names match the same code.
   */
  public static final short

  M_TYPE                    = 5,    // Type M=xway8, S=xway13, W=xway16, D=xway32, F=FIPIO
  S_TYPE                    = 6,    // 
  W_TYPE                    = 7,    // 
  D_TYPE                    = 8,    // 
  FIPIO_TYPE                = 10,   // 
  F_TYPE	 							= 10,	  //

  BIT_SEG                   = 100,  //Symbol "S"
  INTERN_SEG                = 104,	//Symbol "X"
  CONST_SEG	 								= 105,	//Symbol "K"
  SYST_SEG	 								= 106,	//Symbol "W"
  DIAG_BUFFER_SEG						= 132,  //Symbol "NB"
  COMM_SEG	 								= 150,	//Symbol "T"

  PERIOD_BOOL_IO            = 0,  // Period boolean
  INPUT_WORD_IO             = 3,  // Mot d'entre
  OUTPUT_WORD_IO            = 4,  // Mot sortie
  INTERNAL_SYSTEM_WORD_IO   = 5,  // Mot interne systeme
  INTERNAL_STATUS_WORD_IO   = 6,  // Mot interne statut
  CONSTANT_WORD_IO          = 9,  // Mot Constant
  
  RESULT_NEXT_ERROR_MODIFIED= 0x0001, // 1
  RESULT_NEXT_ERROR_NEW     = 0x0002, // 2
	RESULT_NEXT_ERROR_NOTHING = 0x0000; // 0

  /**
   * Declared as int because 0x9002 (36866) is above the short maximum of 32767.
   */
  public static final int
	FIPIO_PRESENT							= 0x9002;

  public static final byte
	FIPIO_IDENT_VAR           = 0x10; //16

}
