/*
 * Static helpers that read a decoded ACI packet, held as the ordered list of AciRespElement
 * entries returned by getAciPacketResp; each entry carries a parameter name, raw value bytes, a
 * literal, info and optional descriptors. Two converters flatten every entry into DTDataItem
 * name/value pairs, indexed by the entry's position, for two different data streams. The lookup
 * helpers scan the list in order and act on the first entry whose parameter name equals a fixed
 * string. They return its literal, or its value bytes formatted by
 * GenericFunctions.convertRawToString, or a slice of those bytes. When no entry matches they
 * return a fallback: "" for most, 0 for the report count and "0x00" for status.
 */
package com.st.mtt.bletoolrfplugin.ble;

import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.AciRespElement;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.datatreatmentapi.datastream.DTDataItem;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AciRespManager implements ConstantsDef {

	private static final Logger LOGGER = LogManager.getLogger(AciRespManager.class.getName());

	/**
	 * Only static methods are used, so the class is never instantiated.
	 */
	private AciRespManager() {
		LOGGER.trace("Constructor BEGIN END");
	}

	/**
	 * Emits four items per entry, named P<i>_Parameter, P<i>_Value, P<i>_Literal and P<i>_Info.
	 * For example, two entries give eight items, from P0_Parameter to P1_Info, and an empty packet
	 * gives an empty list. Only the literal is replaced by "" when null; parameter and info are
	 * passed through as returned.
	 */
	public static List<DTDataItem> convertAciRespTodiForAciLogDS(AciResp aciResp) {
		LOGGER.trace("Conversion AciResp in DTDataItem BEGIN");
		LinkedList<DTDataItem> result = new LinkedList<DTDataItem>();
		String paramName;
		String paramValue;
		DTDataItem di;
		int i = 0;
		for (AciRespElement ar : aciResp.getAciPacketResp()) {
			// Create Parameter
			paramName = "P" + i + "_Parameter";
			paramValue = ar.getParameters();
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			// Create Value
			paramName = "P" + i + "_Value";
			paramValue = GenericFunctions.convertRawToString(ar.getValue());
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			// Create Literal
			paramName = "P" + i + "_Literal";
			paramValue = ar.getLiteral();
			if (paramValue == null) {
				LOGGER.info("Null Literal, replace by empty string");
				paramValue = "";
			}
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			// Create Info
			paramName = "P" + i + "_Info";
			paramValue = ar.getInfo();
			di = new DTDataItem(paramName, paramValue);
			result.add(di);
			i++;
		}
		LOGGER.trace("Conversion AciResp in DTDataItem END");
		return result;
	}

	/**
	 * Emits twelve items per entry with the prefix P<i>_ACI_, from P0_ACI_Parameter to
	 * P0_ACI_Escape_char for the first entry. Optional descriptors that are null become "". The
	 * three flags are normalised to "true" or "false". Unlike the log converter, the literal is
	 * not null-guarded here.
	 */
	public static List<DTDataItem> convertAciRespTodiForAciCmdDetailsDS(AciResp aciResp) {
		LOGGER.trace("Conversion AciResp in DTDataItem BEGIN");
		LinkedList<DTDataItem> result = new LinkedList<DTDataItem>();
		String paramName;
		String paramValue;
		DTDataItem di;
		int i = 0;
		for (AciRespElement ar : aciResp.getAciPacketResp()) {
			// Create Parameter
			paramName = "P" + i + "_" + "ACI_"
					+ "Parameter";
			paramValue = ar.getParameters();
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			// Create Value
			paramName = "P" + i + "_" + "ACI_"
					+ "Value";
			paramValue = GenericFunctions.convertRawToString(ar.getValue());
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			// Create Literal
			paramName = "P" + i + "_" + "ACI_"
					+ "Literal";
			paramValue = ar.getLiteral();
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			// Create Info
			paramName = "P" + i + "_" + "ACI_"
					+ "Info";
			paramValue = ar.getInfo();
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			// Create Default_value
			paramName = "P" + i + "_" + "ACI_"
					+ "Default_value";
			paramValue = ar.getDefaultValue();
			if (paramValue == null)
				paramValue = "";
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			// Create Min_value
			paramName = "P" + i + "_" + "ACI_"
					+ "Min_value";
			paramValue = ar.getMinValue();
			if (paramValue == null)
				paramValue = "";
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			// Create Max_value
			paramName = "P" + i + "_" + "ACI_"
					+ "Max_value";
			paramValue = ar.getMaxValue();
			if (paramValue == null)
				paramValue = "";
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			// Create Picklist_values
			paramName = "P" + i + "_" + "ACI_"
					+ "Picklist_values";
			paramValue = ar.getPickListValue();
			if (paramValue == null)
				paramValue = "";
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			// Create Is_enumerable
			paramName = "P" + i + "_" + "ACI_"
					+ "Is_enumerable";
			paramValue = ar.getIsEnumerable();
			// matches treats the stored flag as a regular expression tested against the whole word
			// "true". So "true" is kept, while "True", "1" or null become "false". A flag that is
			// not a valid pattern makes matches throw PatternSyntaxException.
			if (paramValue == null || !Boolean.toString(true).matches(paramValue))
				paramValue = Boolean.toString(false);
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			// Create Is_editable
			paramName = "P" + i + "_" + "ACI_"
					+ "Is_editable";
			paramValue = ar.getIsEditable();
			// Same normalisation as Is_enumerable.
			if (paramValue == null || !Boolean.toString(true).matches(paramValue))
				paramValue = Boolean.toString(false);
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			// Create Need check
			paramName = "P" + i + "_" + "ACI_"
					+ "Need_check";
			paramValue = ar.getIsNeedCheck();
			// Same normalisation as Is_enumerable.
			if (paramValue == null || !Boolean.toString(true).matches(paramValue))
				paramValue = Boolean.toString(false);
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			// ACI escape char value
			paramName = "P" + i + "_" + "ACI_"
					+ "Escape_char";
			paramValue = ar.getEscapeValue();
			if (paramValue == null)
				paramValue = "";
			di = new DTDataItem(paramName, paramValue);
			result.add(di);

			i++;
		}
		LOGGER.trace("Conversion AciResp in DTDataItem END");
		return result;
	}

	/**
	 * Returns the literal of the Event_Code entry. getEventCodeValue reads the same entry but
	 * formats its raw bytes instead.
	 */
	public static String getEventCodeName(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Event_Code")) {
				LOGGER.trace("END 2");
				return line_parameter.getLiteral();
			}
		}

		LOGGER.trace("END 1");
		return "";
	}

	/**
	 * Looks for Command_Opcode, a different name from the Op_Code that isDecodedCmd tests.
	 */
	public static String getCommandCodeName(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Command_Opcode")) {
				LOGGER.trace("END");
				return line_parameter.getLiteral();
			}
		}

		LOGGER.trace("END");
		return "";
	}

	public static String getEventCodeValue(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Event_Code")) {
				LOGGER.trace("END");
				return GenericFunctions.convertRawToString(line_parameter.getValue());
			}
		}

		LOGGER.trace("END");
		return "";
	}

	/**
	 * Formats the whole value of the Ecode entry, whatever its length.
	 */
	public static String getEcodeValue(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Ecode")) {
				LOGGER.trace("END");
				return GenericFunctions.convertRawToString(line_parameter.getValue());
			}
		}

		LOGGER.trace("END");
		return "";
	}

	/**
	 * The match is case-sensitive, so an entry named Subevent_Code would not be found.
	 */
	public static String getSubEventCodeName(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Subevent_code")) {
				LOGGER.trace("END");
				return line_parameter.getLiteral();
			}
		}

		LOGGER.trace("END");
		return "";
	}

	public static String getConnectionHandleValue(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Connection_Handle")) {
				LOGGER.trace("END");
				return GenericFunctions.convertRawToString(line_parameter.getValue());
			}
		}

		LOGGER.trace("END");
		return "";
	}

	/**
	 * Reads only the first byte, unsigned, so 0xFF yields 255 rather than -1. An empty value array
	 * makes the index throw.
	 */
	public static int getNumReports(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Num_Reports")) {
				LOGGER.trace("END");
				return Byte.toUnsignedInt(line_parameter.getValue()[0]);
			}
		}
		LOGGER.trace("END");
		return 0;
	}

	/**
	 * Event_Type holds one byte per report. Index i picks report i, and an i at or beyond the
	 * array length makes arraycopy throw IndexOutOfBoundsException.
	 */
	public static String getEventType(AciResp aciResp, int i) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Event_Type")) {
				LOGGER.trace("END");
				byte[] event = new byte[1];
				System.arraycopy(line_parameter.getValue(), i, event, 0, 1);
				return GenericFunctions.convertRawToString(event);
			}
		}
		LOGGER.trace("END");
		return "";
	}

	/**
	 * For example, i = 2 copies bytes 12 to 17 of the Address value.
	 */
	public static String getAddress(AciResp aciResp, int i) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Address")) {
				LOGGER.trace("END");
				// Addresses are packed as consecutive 6-byte entries
				byte[] address = new byte[6];
				System.arraycopy(line_parameter.getValue(), i * 6, address, 0, 6);
				return GenericFunctions.convertRawToString(address);
			}
		}
		LOGGER.trace("END");
		return "";
	}

	/**
	 * Only the first six bytes of Peer_Address are formatted; any further bytes are ignored.
	 */
	public static String getPeerAddress(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Peer_Address")) {
				byte[] address = new byte[6];
				System.arraycopy(line_parameter.getValue(), 0, address, 0, 6);
				LOGGER.trace("END");
				return GenericFunctions.convertRawToString(address);
			}
		}
		LOGGER.trace("END");
		return "";
	}

	/**
	 * Address_Type holds one byte per report, indexed like Event_Type.
	 */
	public static String getAddressType(AciResp aciResp, int i) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Address_Type")) {
				LOGGER.trace("END");
				byte[] addressType = new byte[1];
				System.arraycopy(line_parameter.getValue(), i, addressType, 0, 1);
				return GenericFunctions.convertRawToString(addressType);
			}
		}
		LOGGER.trace("END");
		return "";
	}

	/**
	 * Relies on the Length entry coming before Data in the list; otherwise lgth stays 0 and an
	 * empty array is formatted. Example: Length bytes {3, 5, 2} and i = 1 give lgth 5 and
	 * previousLgth 3, so bytes 3 to 7 of Data are returned.
	 */
	public static String getData(AciResp aciResp, int i) {
		LOGGER.trace("BEGIN");
		int lgth = 0;
		int previousLgth = 0;
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			// Offset of report i in Data is the sum of the lengths of the previous reports
			if (line_parameter.getParameters().equals("Length")) {
				// Length bytes are read as signed Java bytes. A length of 0x80 or more becomes
				// negative, and new byte[lgth] then throws NegativeArraySizeException.
				lgth = line_parameter.getValue()[i];
				for (int j = 0; j < i; j++) {
					previousLgth += line_parameter.getValue()[j];
				}
			}
			if (line_parameter.getParameters().equals("Data")) {
				LOGGER.trace("END");
				byte[] data = new byte[lgth];
				System.arraycopy(line_parameter.getValue(), previousLgth, data, 0, lgth);
				return GenericFunctions.convertRawToString(data);
			}
		}
		LOGGER.trace("END");
		return "";
	}

	/**
	 * The length comes from the first byte of whichever Attribute_Value_Length or
	 * Event_Data_Length entry was seen last before Attribute_value. The value is truncated to that
	 * many bytes, and a byte of 0x80 or more is negative, as in getData.
	 */
	public static String getAttributeValue(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		int lgth = 0;
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Attribute_Value_Length")
					|| (line_parameter.getParameters().equals("Event_Data_Length"))) {
				lgth = line_parameter.getValue()[0];
			}
			if (line_parameter.getParameters().equals("Attribute_value")) {
				LOGGER.trace("END");
				byte[] data = new byte[lgth];
				System.arraycopy(line_parameter.getValue(), 0, data, 0, lgth);
				return GenericFunctions.convertRawToString(data);
			}
		}
		LOGGER.trace("END");
		return "";
	}

	/**
	 * Formats exactly the first two bytes of the Attribute_handle value.
	 */
	public static String getAttributeHandle(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Attribute_handle")) {
				LOGGER.trace("END");
				byte[] data = new byte[2];
				System.arraycopy(line_parameter.getValue(), 0, data, 0, 2);
				return GenericFunctions.convertRawToString(data);
			}
		}
		LOGGER.trace("END");
		return "";
	}

	/**
	 * Unlike the other lookups, a missing Status entry yields "0x00" instead of "".
	 */
	public static String getStatus(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Status")) {
				LOGGER.trace("END");
				return GenericFunctions.convertRawToString(line_parameter.getValue());
			}
		}
		LOGGER.trace("END");
		return "0x00";
	}

	/**
	 * Prefers the receive time and falls back to the send time when no receive time is recorded.
	 * getTimeReceived must not return null, since isEmpty is called on it.
	 */
	public static String getTimeFromAciResp(AciResp aciResp) {
		LOGGER.trace("Get time from AciResp BEGIN");
		String time;
		if (aciResp.getTimeReceived().isEmpty()) {
			time = aciResp.getTimeSent();
		} else {
			time = aciResp.getTimeReceived();
		}
		LOGGER.trace("Get time from AciResp END [" + time + "]");
		return time;
	}

	/**
	 * Returns true as soon as any entry is named Op_Code; a packet with no entries returns false.
	 */
	public static boolean isDecodedCmd(AciResp aciResp) {
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Op_Code")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tests for the same Event_Code entry that getEventCodeName and getEventCodeValue read.
	 */
	public static boolean isEvent(AciResp aciResp) {
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			if (line_parameter.getParameters().equals("Event_Code")) {
				return true;
			}
		}
		return false;
	}

}
