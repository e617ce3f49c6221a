package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.bletoolrfplugin.ble.AciWatchdog;

import java.util.List;

/**
 * A DtCmd that runs a queue of ACI commands. Each response of the board is handed to it; the
 * boolean methods return true while it waits for more responses to the current ACI command.
 */
public interface ItfAciCmd extends ConstantsDef {

    /**
     * @return the ACI commands to send first
     */
    List<AciCmd> getAciCommands();

    /**
     * @return true when the command accepts to stop
     */
    boolean abortCommand();

    boolean feedAciLogOnly(AciCmd originAciCmd, AciResp aciResp);

    boolean feedGATTasynchronousDataStream(AciCmd originAciCmd, AciResp aciResp);

    boolean feedAsynchronousDisconnectDataStream(AciCmd originAciCmd, AciResp aciResp);

    /**
     * Return true to keep waiting for more responses to originAciCmd, false to go on to the next
     * command.
     */
    boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp);

    /**
     * Events follow the same return rule as results.
     */
    boolean sendACIEventToDTCmdObject(AciCmd currentAciCommand, AciResp aciResp);

    AciCmd getNextCommand();

    boolean isNoNextCommand();

    /**
     * Queue one more ACI command.
     */
    void setAdditionalCommand(AciCmd cmd);

    AciWatchdog.Timeout getWatchdogMode();
}
