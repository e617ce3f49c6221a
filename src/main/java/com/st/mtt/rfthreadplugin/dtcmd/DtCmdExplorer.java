package com.st.mtt.rfthreadplugin.dtcmd;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.CmdIpAddr;
import com.st.mtt.rfcommonplugin.CmdNetworkDiagnostic;
import com.st.mtt.rfcommonplugin.CmdRloc16;
import com.st.mtt.rfcommonplugin.CmdRouterList;
import com.st.mtt.rfcommonplugin.DeviceCmd;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.Parameter;
import com.st.mtt.rfcommonplugin.RfDevice;
import com.st.mtt.rfthreadplugin.ConstantsDefThread;
import com.st.mtt.rfthreadplugin.explorer.Child;
import com.st.mtt.rfthreadplugin.explorer.Link;
import com.st.mtt.rfthreadplugin.explorer.Network;
import com.st.mtt.rfthreadplugin.explorer.Router;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DtCmdExplorer.java
 * <p>
 * Instance of the DTC component: Discover the topology of the Thread network
 * <p>
 * Steps: (driven by the state)
 * <p>
 * 1. ROUTERLIST: list of the IDs of the Routers that form the Thread network
 * 2. RLOC16: the RLOC16 value of a Router in the RouterList
 * 3. IPADRR: list of the Unicast IP Addresses of a node
 * 4. DIAGNOSTIC: asks to the Routers the Extended MAC Address, the Children Table and each link quality
 * 5. CHILDMAC: retrieves the Extended Mac Address of the Children of one Router
 * <p>
 * Send to the transmitter a series of different Devicecommands:
 * 1. CmdRouterList rlist
 * 2. CmdRloc16 ipaddr
 * 3. CmdIpAddr
 * 4. CmdNetWorkDiagnostic macexaddr links leader
 * 5. CmdNetworkDiagnostic macexaddr
 * The decodeStep required to decode the responses are:
 * 1. ROUTERLIST
 * 2. RLOC16
 * 3. IPADDR
 * 4. DIAGNOSTIC
 * 5. CHILDMAC
 *
 * Refer to the package "explorer" to have a complete overview
 * of the data retrieved in a simple data structure
 */

public class DtCmdExplorer extends DtCmdAbstract implements ConstantsDefThread, ItfCmdRequester {

    private static final Logger LOGGER = LogManager.getLogger(DtCmdOpen.class.getName());

    private Network myNetwork;
    /**
     * Index into the router list of the router being diagnosed. It is also the stop condition for
     * the DIAGNOSTIC state.
     */
    private int routerAsked;
    /**
     * Index into the child list of the router at routerAsked. It is reset to 0 each time the
     * exploration moves on to the next router.
     */
    private int childAsked;

    private enum decodeStep {
        ROUTERLIST,
        RLOC16,
        IPADDR,
        DIAGNOSTIC,
        CHILDMAC
    }

    private decodeStep state;

    //Initialization of the variables used
    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        super.initDtCmd(currentDtCmd);
        myNetwork = new Network();
        state = decodeStep.ROUTERLIST;
        // Steps run strictly in order ROUTERLIST, RLOC16, IPADDR, then DIAGNOSTIC/CHILDMAC per
        // router, because the diagnostics need the mesh prefix and the RLOC16 values collected
        // earlier.
        routerAsked = 0;//usefull for charging all the data of the router in the right place
        childAsked = 0;//usefull for charging all the data of the link in the right place
        exploreNetwork();
    }

    /**
     * Creation and sending of the Devicecommands to the device based on the state of the
     * exploreNetwork() and how presented is the information for each Router
     */
    public void exploreNetwork() {
        RfDevice device = pluginItf.getDevice();
        DeviceCmd cmdObjectRlist, cmdObjectRloc16, cmdObjectIpaddr, cmdObjectDiag, cmdObjectChildDiag;
        switch (state) {
            case ROUTERLIST:
                cmdObjectRlist = new CmdRouterList(this);
                device.sendCommand(cmdObjectRlist, this);
                break;
            case RLOC16:
                cmdObjectRloc16 = new CmdRloc16(this);
                device.sendCommand(cmdObjectRloc16, this);
                break;
            case IPADDR:
                cmdObjectIpaddr = new CmdIpAddr(this);
                device.sendCommand(cmdObjectIpaddr, this);
                break;
            case DIAGNOSTIC:
                // DIAGNOSTIC also serves as the loop end: once every router has been visited, or
                // removed, the collected result is sent. An empty router list produces the result
                // immediately.
                if (routerAsked < myNetwork.getRouterList().size()) {
                    // The last argument 0 requests the router-level diagnostic; 1 in the CHILDMAC
                    // case requests only the child's extended MAC.
                    cmdObjectDiag = new CmdNetworkDiagnostic(myNetwork.getMeshPrefix(), myNetwork.getRouterList().get(routerAsked).getRloc16(), this, 0);
                    device.sendCommand(cmdObjectDiag, this);
                } else {
                    sendResult();
                }
                break;
            case CHILDMAC:
                // Entered only when the router at routerAsked has at least one child and
                // childAsked is within bounds.
                cmdObjectChildDiag = new CmdNetworkDiagnostic(myNetwork.getMeshPrefix(), myNetwork.getRouterList().get(routerAsked).getChList().get(childAsked).getRloc16(), this, 1);
                device.sendCommand(cmdObjectChildDiag, this);
                break;
        }
    }

    /**
     * It creates a new DTC
     * @return the new DTC
     */
    @Override
    public ItfDtCmd newCopy() {
        return new DtCmdExplorer();
    }

    /**
     * Depending on the execution state and the result, it decides what kind of treatment to
     * execute in order to receive the right response
     * @param result: the answer of the Device
     */
    @Override
    public void setCmdResult(DeviceCmdResult result) {
        if (result.getResStatus().equals(DeviceCmdResult.ResultStatus.RESULT_ERROR)) {
            errorTreatment(result);
        } else {
            switch (state) {
                case ROUTERLIST:
                    LOGGER.debug("Answer received from CmdRouterList: " + result.getParam(Parameter.ParameterId.ROUTERLIST).getString());
                    myNetwork.rList(result.getParam(Parameter.ParameterId.ROUTERLIST).getString());
                    state = decodeStep.RLOC16;
                    exploreNetwork();
                    break;
                case RLOC16:
                    LOGGER.debug("Answer received from CmdRloc16: " + result.getParam(Parameter.ParameterId.RLOC16).getString());
                    myNetwork.rloc16(result.getParam(Parameter.ParameterId.RLOC16).getString());
                    state = decodeStep.IPADDR;
                    exploreNetwork();
                    break;
                case IPADDR:
                    LOGGER.debug("Answer recived from CmdIpAddr: " + result.getParam(Parameter.ParameterId.IPADDR).getString());
                    myNetwork.ipAddr(result.getParam(Parameter.ParameterId.IPADDR).getString());
                    state = decodeStep.DIAGNOSTIC;
                    exploreNetwork();
                    break;
                case DIAGNOSTIC:
                    LOGGER.debug("Answer received from CmdNetworkDiagnostic about the Extended MAC Address of the router: " + result.getParam(Parameter.ParameterId.MACEXTADDR).getString());
                    LOGGER.debug("Answer received from CmdNetworkDiagnostic about its Links: " + result.getParam(Parameter.ParameterId.LINKS).getString());
                    LOGGER.debug("Answer received from CmdNetworkDiagnostic about the Network Leader: " + result.getParam(Parameter.ParameterId.LEADER).getString());
                    LOGGER.debug("Answer received from CmdNetworkDiagnostic about its Children: " + result.getParam(Parameter.ParameterId.CHILDREN).getString());
                    // The MAC, links and children of the router at routerAsked must all be stored
                    // before routerAsked moves on, because they are written by index.
                    myNetwork.getRouterList().get(routerAsked).setMacExAddr(result.getParam(Parameter.ParameterId.MACEXTADDR).getString());
                    myNetwork.linkSetting(result.getParam(Parameter.ParameterId.LINKS).getString(), routerAsked);
                    myNetwork.leaderSetting(result.getParam(Parameter.ParameterId.LEADER).getString());
                    myNetwork.childrenSetting(result.getParam(Parameter.ParameterId.CHILDREN).getString(), routerAsked);
                    // A router with children stays at the same index until each child has been
                    // queried; otherwise the exploration moves straight to the next router.
                    if (myNetwork.getRouterList().get(routerAsked).hasChildren()) {
                        state = decodeStep.CHILDMAC;
                    } else {
                        routerAsked += 1;
                        state = decodeStep.DIAGNOSTIC;
                    }
                    exploreNetwork();
                    break;
                case CHILDMAC:
                    LOGGER.debug("Answer received from CmdNetworkDiagnostic about the Extended MAC Address of the child: " + result.getParam(Parameter.ParameterId.MACEXTADDR).getString());
                    myNetwork.getRouterList().get(routerAsked).getChList().get(childAsked).setMacExAddr(result.getParam(Parameter.ParameterId.MACEXTADDR).getString());
                    childAsked += 1;
                    // For example, with 3 children, after the third answer childAsked is 3, so 3 -
                    // 3 = 0 and the exploration moves to the next router.
                    if (myNetwork.getRouterList().get(routerAsked).getChList().size() - childAsked > 0) {
                        state = decodeStep.CHILDMAC;
                    } else {
                        childAsked = 0;
                        routerAsked += 1;
                        state = decodeStep.DIAGNOSTIC;
                    }
                    exploreNetwork();
                    break;
            }
        }
    }

    /**
     * It manages the errors. In case of Superposition of responses it repeats the same command,
     * in case a router or a child can't be reached they are ignored and the following ones are processed
     * @param result: the answer of the Device
     */
    public void errorTreatment(DeviceCmdResult result) {
        switch (state) {
            case DIAGNOSTIC:
                LOGGER.warn("ROUTER: " + result.getParam(Parameter.ParameterId.ERROR_CODE).getString());
                // The unreachable router is removed instead of skipped, so routerAsked is not
                // incremented: the next router shifts down into the same index.
                myNetwork.getRouterList().remove(routerAsked);
                exploreNetwork();
                break;
            case CHILDMAC:
                LOGGER.warn("CHILD: " + result.getParam(Parameter.ParameterId.ERROR_CODE).getString());
                // Removing the child shifts the next child into childAsked, so the index stays the
                // same. For example, with 2 children, removing child 0 leaves size 1, and 1 - 0 >
                // 0 queries the shifted child.
                myNetwork.getRouterList().get(routerAsked).getChList().remove(childAsked);
                if (myNetwork.getRouterList().get(routerAsked).getChList().size() - childAsked > 0) {
                    state = decodeStep.CHILDMAC;
                } else {
                    childAsked = 0;
                    routerAsked += 1;
                    state = decodeStep.DIAGNOSTIC;
                }
                exploreNetwork();
                break;
            case ROUTERLIST:
            case RLOC16:
                // Only a "Superposition of responses" error is resent here; any other error aborts
                // the whole exploration.
                if (result.getParam(Parameter.ParameterId.ERROR_CODE).getString().equals("Superposition of responses")) {
                    LOGGER.warn(result.getParam(Parameter.ParameterId.ERROR_CODE).getString());
                    exploreNetwork();
                } else {
                    LOGGER.error(result.getParam(Parameter.ParameterId.ERROR_CODE).getString());
                    sendError(result.getParam(Parameter.ParameterId.ERROR_CODE).getString());
                }
                break;
            case IPADDR:
                LOGGER.warn(result.getParam(Parameter.ParameterId.ERROR_CODE).getString());
                // As for the router list, only a "Superposition of responses" error is resent;
                // any other error ends the exploration.
                if (result.getParam(Parameter.ParameterId.ERROR_CODE).getString().equals("Superposition of responses")) {
                    exploreNetwork();
                } else {
                    sendError(result.getParam(Parameter.ParameterId.ERROR_CODE).getString());
                }
        }
    }

    //It decides which information collected to discard before the setResult
    //and creates a readable .json with all the needed information
    public void sendResult() {
        Gson gson;
        for(int i = 0; i < myNetwork.getRouterList().size(); i++) {
            for (int j = 0; j < myNetwork.getRouterList().get(i).getLinkList().size(); j++) {
                myNetwork.getRouterList().get(i).getLinkList().get(j).refreshTargetMacAddress();
                if (myNetwork.getRouterList().get(i).getLinkList().get(j).getDestMacAddress() == null) {
                    LOGGER.warn("Router " + myNetwork.getRouterList().get(i).getID() + " has a gost link that is not represented");
                    myNetwork.getRouterList().get(i).getLinkList().remove(myNetwork.getRouterList().get(i).getLinkList().get(j));
                    // Stepping j back compensates for the removal, which shifts the next link into
                    // index j; without it, that link would be skipped.
                    j -= 1;
                }
            }
            LOGGER.info(myNetwork.getRouterList().get(i).toString());
        }
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();
        // The whole Network object graph is serialised, so every field of the explorer classes
        // becomes part of the JSON result.
        String json = gson.toJson(myNetwork);
        setResult(json);
    }

    public decodeStep getState() {
        return state;
    }
}
