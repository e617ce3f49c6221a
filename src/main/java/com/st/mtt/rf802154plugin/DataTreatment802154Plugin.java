package com.st.mtt.rf802154plugin;

import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfthreadplugin.DataTreatmentThreadPlugin;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The 802.15.4 plugin: the queue, device and data streams of the thread plugin, with the 802.15.4
 * commands and streams. Two run at once, the DUT and the tester, each with its own board.
 */
public class DataTreatment802154Plugin extends DataTreatmentThreadPlugin implements ConstantsDef802154 {

    private static final Logger LOGGER = LogManager.getLogger(DataTreatment802154Plugin.class.getName());

    public DataTreatment802154Plugin(String name) {
        super(name);
        // Set after super, so these replace the commands and streams of the thread plugin. The
        // name tells the commands which plugin they belong to.
        dtAvailableCommands = new InitAvailableDtCmd(name).getAvailableDtCmd();
        dtAvailableDataStreams = new InitAvailableDataStream().getAvailableDataStream();
    }

    @Override
    protected ItfDtCmd newDtCmdObject(String id) {
        // valueOf throws IllegalArgumentException for an id outside the enum. newCopy keeps each
        // command's state apart from the shared template.
        return Enum802154CommandAvailableForUI.valueOf(id).getDtCmdObject().newCopy();
    }

    /**
     * This plugin has no command line stream: the lines that no command reads are only logged.
     */
    @Override
    public void streamCliToDS(String line, String port) {
        // Lines are logged and never parsed.
        LOGGER.debug("[" + port + "] " + line);
    }
}
