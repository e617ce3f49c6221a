package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciResp;

/**
 * An action on a peer device: takeOver queues its first ACI command on its DtCmd, then each
 * response of the board is handed to nextAction, which tells what comes next.
 */
public interface PeerDeviceActionItf {

    /** What the DtCmd does after a response. */
    enum Status {
        /**
         * Only WAIT_MORE_EVENT, SEND_NEXT_CMD and ACTION_COMPLETED keep an OTA procedure going;
         * the others end it in error.
         */
        WAIT_MORE_EVENT, SEND_NEXT_CMD, ACTION_COMPLETED, CMD_STATUS_ERROR, SERVICES_IDENTIFIED, PEER_DISCONNECTION
    }

    /** Status of the action, with the value that it read. */
    class ActionStatus {
        private final String resultValue;
        private Status status;

        public ActionStatus(String resultValue, Status status) {
            this.resultValue = resultValue;
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }

        /**
         * Only the status can change; the value read is fixed at construction.
         */
        public void setStatus(Status status) {
            this.status = status;
        }

        public String getResultValue() {
            return resultValue;
        }
    }

    void takeOver();

    ActionStatus nextAction(AciResp aciResp);
}
