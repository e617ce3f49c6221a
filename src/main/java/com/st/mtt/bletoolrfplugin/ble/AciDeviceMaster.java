package com.st.mtt.bletoolrfplugin.ble;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletoolrfplugin.ConstantsDef;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The ACI devices of the tool by port: ACI-INFO under "", then one DUT and one tester.
 */
public class AciDeviceMaster implements ConstantsDef {

    private static final Logger LOGGER = LogManager.getLogger(AciDeviceMaster.class.getName());
    private static final int MAX_SERIAL_DEVICES = 2;
    /**
     * Created on first use through the synchronized getter.
     */
    private static AciDeviceMaster instance;

    private final Map<String, AciDevice> devices = new HashMap<>();

    private AciDeviceMaster() {
    }

    public static synchronized AciDeviceMaster getAciDeviceMaster() {
        if (instance == null) {
            instance = new AciDeviceMaster();
        }
        return instance;
    }

    /**
     * Open the device of a port, "" for ACI-INFO.
     *
     * @return "OK" or the reason of the failure
     */
    public synchronized String openACI(String port, ACIManager aciManager) {
        if (devices.containsKey(port)) {
            // Reopening a port first closes its old device, so that device does not count against
            // the limit.
            closeACI(port);
        }
        // ACI-INFO under "" is not counted, and opening it is never refused for the limit.
        long serial = devices.keySet().stream().filter(p -> !p.isEmpty()).count();
        if (!port.isEmpty() && serial >= MAX_SERIAL_DEVICES) {
            return CMD_ERROR_OPEN_PORT_COM_NO_MORE_ACI_AVAILABLE;
        }
        AciDevice device = new AciDevice();
        String result = device.openDevice(port, aciManager);
        if (CMD_RESULT_OK.equals(result)) {
            // A failed open leaves no entry. A device closed above for the same port stays closed.
            devices.put(port, device);
        }
        return result;
    }

    public synchronized void closeACI(String port) {
        AciDevice device = devices.remove(port);
        if (device != null) {
            device.closeComPort(port);
        }
    }

    /**
     * Send a command to the device of a port, "" for ACI-INFO.
     */
    public void sendACICommand(AciCmd cmd, String port) {
        AciDevice device;
        synchronized (this) {
            // Only the lookup holds the lock, so a send does not block opening or closing.
            device = devices.get(port);
        }
        if (device == null) {
            LOGGER.error("No device open on port [" + port + "] for " + cmd.getName());
        } else {
            device.sendACICommand(cmd);
        }
    }

    /**
     * Keep the information and stack version of a board, for its device and for ACI-INFO.
     */
    public synchronized void setDeviceInformation(String port, String information, Version version) {
        // With port "", the one ACI-INFO device is set twice.
        for (String key : new String[] {port, ""}) {
            AciDevice device = devices.get(key);
            if (device != null) {
                device.setDeviceInformation(information, version);
            }
        }
    }
}
