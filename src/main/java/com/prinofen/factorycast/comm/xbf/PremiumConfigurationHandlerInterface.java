package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.ClientHandlerInterface;

/**
 * This interface defines all the services that access to the Premium configuration.
 */
public interface PremiumConfigurationHandlerInterface
        extends ClientHandlerInterface
{
    /**
     * Returns an StatusCPU containing the CPU status.
     * @return an object {@link com.prinofen.factorycast.comm.xbf.StatusCPU StatusCPU}
     * @throws Exception if errors occur
     * containing the CPU status
     */
    StatusCPU getStatusCPU()
            throws Exception;
    /**
     * Runs the application. The function <i>"Run the application"</i> allows to run the
     * application loaded in the PLC memory. This function is the equivalent of a
     * connection to the <i>PL7 PRO</i> to issue a RUN and also operates offline.<br>
     * If the application needs to be transferred into the CPU memory, read-
     * ing data which has just been changed by a system function block (SFB) in
     * the application is not permitted unless the function Run Application is terminated.<br>
     * An SFB is a function block which remains in the module even when it is switched
     * off.<br>
     * @exception Exception if errors occur.
     */
    void runApplication()
            throws Exception;
    /**
     * Stops the application. The function <i>"Stop the application"</i> allows to stop the
     * application loaded in the PLC memory. This function is the equivalent of a
     * connection to the PL7 PRO to issue a <i>STOP</i> and also operates offline.<br>
     * If the application needs to be transferred into the CPU memory, reading data
     * which has just been changed by a system function block (SFB) in the application is not
     * permitted unless the function <i>"Stop the application"</i> is terminated.<br>
     * An SFB is a function block which remains in the module even when it is switched
     * off.<br>
     * @exception Exception if errors occur.
     */
    void stopApplication()
            throws Exception;
    
    /**
     * Gets an StatusModule object containing the module status in <i>rack</i>, <i>slot</i>.
     * @param rack The position of the expansion in the PLC rack (range and slot).
     * @param slot The position of the module in the expansion module rack.
     * @return an {@link com.prinofen.factorycast.comm.xbf.StatusModule StatusModule} object
     * containing the module status.
     * @exception Exception if errors occur.
     */
    StatusModule getStatusModule(short rack,
                                 short slot)
            throws Exception;

    /**
     * Gets an StatusModule object containing the status of the module located at the given position.
     * @param network network
     * @param station station
     * @param networkTarget the network containning the rack
     * @param rack The position of the expansion in the PLC rack (range and slot).
     * @param slot The position of the module in the expansion module rack.
     * @return an {@link com.prinofen.factorycast.comm.xbf.StatusModule StatusModule} object
     * containing the module status.
     * @exception Exception if errors occur.
     */
    StatusModule getStatusModule(short network,
                                 short station,
                                 short networkTarget,
                                 short rack,
                                 short slot)
            throws Exception;

    /**
     * Gets an DigitalModuleImage object containing the digital module image at the given position.
     * @param rack The position of the expansion in the PLC rack (range and slot).
     * @param slot The position of the module in the expansion module rack.
     * @return an {@link com.prinofen.factorycast.comm.xbf.DigitalModuleImage DigitalModuleImage} object
     * containing the digital module image.
     * @exception Exception if errors occur.
     */
    DigitalModuleImage getDigitalModuleImage(short rack,
                                 short slot)
            throws Exception;


    /**
     * Gets an DigitalModuleImage object containing the digital module image of the module located at the given position.
     * @param network network
     * @param station station
     * @param networkTarget the network containning the rack
     * @param rack The position of the expansion in the PLC rack (range and slot).
     * @param slot The position of the module in the expansion module rack.
     * @return an {@link com.prinofen.factorycast.comm.xbf.DigitalModuleImage DigitalModuleImage} object
     * containing the digital module image.
     * @exception Exception if errors occur.
     */
    DigitalModuleImage getDigitalModuleImage(short network,
                                 short station,
                                 short networkTarget,
                                 short rack,
                                 short slot)
            throws Exception;


    /**
     * Sets the Diag buffer logon request for N sequencial Diag.
     * @param buffer The Diag buffer (3 bytes size).
     * @param nmmi Gets the size of Diag buffer (nmmi buffer);
     * @return Diag buffer ID
     * @exception Exception if errors occur.
     */
    short logonDiagBuffer(byte [] buffer,N_mmi nmmi)
            throws Exception;

    /**
     * Sets the Diag buffer logout request for N sequencial Diag.
     * @param nmmi Gets the size of Diag buffer (nmmi buffer);
     * @return Diag buffer ID
     * @exception Exception if errors occur.
     */
    short logoutDiagBuffer(N_mmi nmmi)
            throws Exception;
    /**
     * The function "Read the next error" retrieves an error stored in the diagnostic buffer.
     * @param nmmi Gets the Diag buffer size (nmmi buffer);
     * @param alarmObject Sets the AlarmObject containing the last diag alarm.
     * @param result Sets the ResultReadNextError  containing the diag buffer information.
     * @return Boolean - Gets true and request error, false otherwise (range <b>S*</b>).
     * @exception Exception if errors occur.
     */
    boolean readNextErrorDiagBuffer(N_mmi nmmi,AlarmObject alarmObject, ResultReadNextError result)
            throws Exception;
    /**
     * Acknowledges errors that have appeared in the diagnostics buffer after one or more reads.
     * This function moves the buffer pointer to its first position.
     * @param nmmi Gets the Diag buffer size (nmmi buffer).
     * @return Boolean - Gets true and request error, false otherwise (range <b>S*</b>).
     * @exception Exception if errors occur.
     */
    boolean ackErrorDiagBuffer(int nmmi)
            throws Exception;
    /**
     * Reads the number of present devices on Ethway Network.
     * @param counterTable byte array with counter related 0 as start index.
     * 2 bytes size according to TSX premium Spec.
     * <br>The array is empty is an the error occurs.
     * @return Boolean - Gets true and request error, false otherwise (range <b>E*</b>).
     * @exception Exception if errors occur.
     */
    boolean getFipioPresentDevice(byte [] counterTable)
            throws Exception;

    /**
     * Retrieves the identification variable of the device.
     * @param countIndex1 The device counter index. Starts at 1.
     * @param identVariable an object {@link
     * com.prinofen.factorycast.comm.xbf.FipioIdentVariable
     * FipioIdentVariable} containing the identification variable of the device.
     * <br> The identification variable is empty is an the error occurs.
     * @return Boolean - Gets true and request error, false otherwise (range <b>E*</b>).
     * @exception Exception if errors occur.
     */
    boolean getFipioIdentificationVariable(short countIndex1, FipioIdentVariable identVariable)
            throws Exception;

    /**
     * Reads object information.
     * @param objectType Gets the Object Type
     * @param objectIndex Gets the Object Index
     * @return an object {@link com.prinofen.factorycast.comm.xbf.ObjectValues ObjectValues}
     * containing the object values.
     * <br> The object values are empty is an the error occurs.
     * @exception Exception if errors occur.
     */
    ObjectValues readObject(int objectType, int objectIndex)
            throws Exception;
}
