/*
 * Wraps one ACI protocol instance and, when a port name is given, the UART serial port that
 * carries its traffic. openDevice must run first: it builds either a port-less ACI or a
 * UART-backed one, and it reports the outcome as a string rather than an exception. sendACICommand
 * and setDeviceInformation then work through that instance. closeComPort tears both down and
 * clears the fields, so the object can be opened again.
 */
package com.st.mtt.bletoolrfplugin.ble;

import com.st.mtt.bletoolaciprotocol.ACI;
import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.IOStreamACI;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.uart.UART;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AciDevice {

	private static final Logger logger = LogManager.getLogger(AciDevice.class.getName());

	private ACI aciProtocol;
	private UART comPort;
	private Version bleStackVersion;

	public AciDevice() {
		logger.trace("Constructor BEGIN");
		this.aciProtocol = null;
		logger.trace("Constructor END");
	}

	/**
	 * Returns "OK" or "Failure to open COM port". The port must be non-null because isEmpty is
	 * called on it. On failure aciProtocol keeps whatever value it had before, which is null for a
	 * fresh object.
	 */
	public String openDevice(String port, ACIManager pluginRef) {
		logger.trace("Open device BEGIN on port [" + port + "]");
		String result = null;
		if (port.isEmpty()) {
			// No port: informational ACI instance without a serial stream
			this.aciProtocol = new ACI(pluginRef, "ACI-INFO");
			result = "OK";
			logger.info("ACI-INFO object is created");
		} else {
			// comPort stays assigned even when the open fails, so a later closeComPort with the
			// same name still calls closeComPort on this UART.
			this.comPort = new UART(port);
			if (this.comPort.isOpened()) {
				IOStreamACI tmpIOStream = new IOStreamACI(this.comPort, 2048);
				this.aciProtocol = new ACI(tmpIOStream, pluginRef, "ACI-" + port);
				result = "OK";
				logger.info("ACI-[" + port + "] object is created");
			} else {
				logger.error("AciDevice !!!!!!!! openComPort : PORT COM : [" + port
						+ "] its related UART cannot be opened  " + comPort.getError() + "!!!!!!");
				result = "Failure to open COM port";
			}
		}
		logger.trace("Open device END. Result is [" + result + "]");
		return result;
	}

	public void closeComPort(String port) {
		logger.trace("Close com port BEGIN on port [" + port + "]");

		// The ACI is stopped before its UART is closed, and the port is only closed when a
		// non-empty name is given, matching openDevice's empty-port case. A device whose port did
		// not open has no ACI, and a closed one has neither.
		if (this.aciProtocol != null) {
			this.aciProtocol.setStopAci();
		}
		if (port != null && !port.isEmpty() && this.comPort != null) {
			this.comPort.closeComPort();
		}
		this.aciProtocol = null;
		this.comPort = null;
		logger.trace("Close com port END on port [" + port + "]");
	}

	public void sendACICommand(AciCmd cmd) {
		logger.trace("BEGIN");
		// Commands sent before a successful open, or after close, are dropped with an error log
		// instead of throwing.
		if (this.aciProtocol != null) {
			logger.debug("Send ACICmd to ACI : [" + cmd.getName() + "]");
			this.aciProtocol.sendACICommand(cmd);
		} else {
			logger.error("aciProtocol is null ");
		}
		logger.trace("END");
	}

	/**
	 * With no UART the log line uses the ACI-INFO label. Semicolons become " - ", so "a;b" logs as
	 * "a - b". aciProtocol is used without a check here, so this needs a successful openDevice
	 * first.
	 */
	public void setDeviceInformation(String deviceInformation, Version version) {
		if (this.comPort == null) {
			logger.info("ACI-INFO : Device information saved - " + deviceInformation.replaceAll(";", " - "));
		} else {
			logger.info(this.comPort.getComPortName() + ": Device information saved"
					+ " - " + deviceInformation.replaceAll(";", " - "));
		}
		this.bleStackVersion = version;
		this.aciProtocol.setBleStackVersion(bleStackVersion);
	}

	public Version getBleStackVersion() {
		return bleStackVersion;
	}
}
