package com.st.mtt.rfthreadplugin;

import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.rfcommonplugin.RfDevice;

/**
 * What an RF plugin offers to its device and to its DtCmds.
 */
public interface ItfThreadPlugin {

    /**
     * @return the device that the plugin drives
     */
    RfDevice getDevice();

    /**
     * @return the active data stream of this name, or null
     */
    DTDataStream getDataStream(String dataStreamName);

    /**
     * @return the monitor that guards the plugin queues and the device mailbox
     */
    Object getQueueSynchro();

    /**
     * Give a line that the board printed to the user interface.
     */
    void streamCliToDS(String line, String port);

    /**
     * Feed the list of serial ports.
     *
     * @return true when the stream is open and fed
     */
    boolean feedAvailableComPortDataStream(String comPortList);
}
