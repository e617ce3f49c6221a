package com.st.mtt.bletoolaciprotocol;

/**
 * What an ACI instance hands its responses to: the decoded echo of each command it sends, then
 * every packet decoded from the board.
 */
public interface ITFBlePluginAPI {

    /**
     * Takes both the echo of each sent command and each packet from the board.
     */
    void sendACIResp(AciResp resp);
}
