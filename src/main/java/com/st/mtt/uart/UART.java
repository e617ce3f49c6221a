package com.st.mtt.uart;

import com.fazecast.jSerialComm.SerialPort;
import com.st.mtt.rfcommonplugin.ProtocolFacade;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Serial port of the board: 115200 bauds, 8 data bits, no parity, 1 stop bit.
 */
public class UART implements ProtocolFacade {

    private static final Logger LOGGER = LogManager.getLogger(UART.class.getName());

    private static final int BAUD_RATE = 115200;
    private static final int READ_TIMEOUT_MS = 100;

    private SerialPort serialPort;
    private String error = "";

    /**
     * UART that opens no port, to list them or to open one later.
     */
    public UART() {
    }

    /**
     * Open the named port; isOpened and getError tell the outcome.
     *
     * @param portName port name as getPortComAvailable gives it
     */
    public UART(String portName) {
        open(portName);
    }

    /**
     * @return the names of the serial ports of this computer
     */
    public String[] getPortComAvailable() {
        List<String> names = new ArrayList<>();
        for (SerialPort port : SerialPort.getCommPorts()) {
            names.add(port.getSystemPortName());
        }
        return names.toArray(new String[0]);
    }

    @Override
    public boolean open(String portName) {
        try {
            // A bad name makes jSerialComm throw a RuntimeException, which is reported below.
            serialPort = SerialPort.getCommPort(portName);
            serialPort.setComPortParameters(BAUD_RATE, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
            // Semi-blocking: a read returns once any byte is there, or after 100 ms with 0, so a
            // reader loop can check its stop flag.
            serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, READ_TIMEOUT_MS, 0);
            if (!serialPort.openPort()) {
                error = "Port " + portName + " cannot be opened (error " + serialPort.getLastErrorCode() + ")";
                // Null marks the failure, so isOpened is false and read and write refuse.
                serialPort = null;
            }
        } catch (RuntimeException e) {
            error = "Port " + portName + " is unknown: " + e.getMessage();
            serialPort = null;
        }
        if (serialPort == null) {
            LOGGER.error(error);
            return false;
        }
        // The error is cleared only when the port opens.
        error = "";
        return true;
    }

    public boolean isOpened() {
        return serialPort != null && serialPort.isOpen();
    }

    public String getError() {
        return error;
    }

    public String getComPortName() {
        return serialPort == null ? "" : serialPort.getSystemPortName();
    }

    public void closeComPort() {
        // The reference is kept, so getComPortName still gives the name while isOpened turns false
        // through isOpen.
        if (serialPort != null) {
            serialPort.closePort();
        }
    }

    @Override
    public void close() {
        closeComPort();
    }

    /**
     * Wait at most the read timeout for bytes.
     *
     * @return the number of bytes read, 0 when none came, -1 when the port is closed
     */
    @Override
    public int read(byte[] buffer) {
        if (!isOpened()) {
            return -1;
        }
        return serialPort.readBytes(buffer, buffer.length);
    }

    @Override
    public boolean write(byte[] data) {
        if (!isOpened()) {
            error = "Port is not open";
            return false;
        }
        // A partial write counts as a failure.
        return serialPort.writeBytes(data, data.length) == data.length;
    }
}
