package com.st.mtt.bletoolaciprotocol;

import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.io.ByteArrayOutputStream;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ACI protocol of one board, over H4 packets: a command goes out as 0x01, opcode, length and
 * parameters; the board answers with events 0x04, code, length and parameters. A number or an
 * address goes on the wire least significant byte first (a list entry by entry), while the commands
 * and the decoded fields hold it most significant byte first; a byte string (a value, data, a name)
 * goes in its own order. The decoded echo of each command goes to the
 * plugin before the command is written; a reader thread decodes the events. The ACI-INFO instance
 * has no board: its echo, with the details of each parameter, is its whole answer.
 */
public class ACI {

    private static final Logger LOGGER = LogManager.getLogger(ACI.class.getName());

    private static final byte COMMAND_PACKET = 0x01;
    private static final byte EVENT_PACKET = 0x04;
    /**
     * A selector whose first entry is this value keeps the field at its own length, instead of
     * sizing it from the field before.
     */
    private static final String VARIABLE_SIZE = "variable size";
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    /** Name and return values of each command, by opcode. */
    private static final Map<Integer, String> COMMAND_NAMES = new HashMap<>();
    private static final Map<Integer, String[]> COMMAND_RETURNS = new HashMap<>();
    /** The parameters that are byte strings. */
    private static final EnumSet<EHciCmdParameters> BYTE_STRINGS = EnumSet.of(EHciCmdParameters.LOCAL_NAME,
            EHciCmdParameters.SERVICE_UUID_LIST, EHciCmdParameters.ADV_DATA, EHciCmdParameters.CHAR_VALUE,
            EHciCmdParameters.ATTRIBUTE_VAL);

    static {
        // A later put replaces an earlier one. So an opcode shared by two families keeps the name
        // and return values of the family registered last.
        for (EHciCmd cmd : EHciCmd.values()) {
            register(cmd.getOpcode(), cmd.name(), cmd.getReturnParam());
        }
        for (EHalCmd cmd : EHalCmd.values()) {
            register(cmd.getOpcode(), cmd.name(), cmd.getReturnParam());
        }
        for (EL2CAPCmd cmd : EL2CAPCmd.values()) {
            register(cmd.getOpcode(), cmd.name(), cmd.getReturnParam());
        }
        for (EGAPCmd cmd : EGAPCmd.values()) {
            register(cmd.getOpcode(), cmd.name(), cmd.getReturnParam());
        }
        for (EGATTCmd cmd : EGATTCmd.values()) {
            register(cmd.getOpcode(), cmd.name(), cmd.getReturnParam());
        }
    }

    private final ITFBlePluginAPI plugin;
    private final String name;
    private final IOStreamACI stream;
    /**
     * Set by setStopAci on another thread, so it is volatile. The loop tests it only between
     * reads, so a blocked read must return first.
     */
    private volatile boolean running = true;

    /**
     * The ACI-INFO instance, with no board.
     */
    public ACI(ITFBlePluginAPI plugin, String name) {
        this(null, plugin, name);
    }

    public ACI(IOStreamACI stream, ITFBlePluginAPI plugin, String name) {
        this.stream = stream;
        this.plugin = plugin;
        this.name = name;
        // The fields are assigned before the thread starts, because readLoop uses stream, plugin
        // and name at once.
        if (stream != null) {
            Thread reader = new Thread(this::readLoop, name + " reader");
            reader.setDaemon(true);
            reader.start();
        }
    }

    private static void register(int opcode, String cmdName, String[] returns) {
        COMMAND_NAMES.put(opcode, cmdName);
        COMMAND_RETURNS.put(opcode, returns);
    }

    /**
     * Hand the decoded echo of the command to the plugin, then write the command to the board.
     */
    public void sendACICommand(AciCmd cmd) {
        byte[] params = cmd.getParams();
        // The parameters are held most significant byte first, so the length fields are read as
        // they stand.
        List<int[]> fields = layout(cmd.getParamNames(), params, false);
        byte[] packet = new byte[4 + params.length];
        packet[0] = COMMAND_PACKET;
        // The opcode goes least significant byte first: 0xFC8A is written 8A FC. The echo shows it
        // as FC 8A.
        packet[1] = (byte) cmd.getOpcode();
        packet[2] = (byte) (cmd.getOpcode() >> 8);
        packet[3] = (byte) params.length;
        List<AciRespElement> echo = new ArrayList<>();
        echo.add(new AciRespElement("Packet_Type", new byte[] {COMMAND_PACKET}, "", "Command packet"));
        echo.add(new AciRespElement("Op_Code", new byte[] {packet[2], packet[1]}, cmd.getName(), "Opcode of the command"));
        echo.add(new AciRespElement("Parameter_Total_Length", new byte[] {packet[3]}, "", "Length of the parameters"));
        for (int i = 0; i < fields.size(); i++) {
            int[] field = fields.get(i);
            // Each field is reversed entry by entry into wire order. A 2-byte interval 00 A0 goes
            // out A0 00, and a 6-byte address is reversed whole. A byte string has 1-byte entries,
            // so it keeps its order.
            System.arraycopy(flip(params, field), 0, packet, 4 + field[0], field[1]);
            byte[] value = Arrays.copyOfRange(params, field[0], field[0] + field[1]);
            // layout returns one field per name, in order, so index i matches both lists.
            EHciCmdParameters param = EHciCmdParameters.valueOf(cmd.getParamNames()[i]);
            echo.add(new AciRespElement(param.getName(), value, param.getLiteral(value), param));
        }
        // The echo is sent before the write, and also when there is no stream. Only the sent time
        // is set.
        plugin.sendACIResp(new AciResp(echo, GenericFunctions.convertRawToString(packet), now(), ""));
        if (stream != null) {
            LOGGER.debug(name + " TX " + GenericFunctions.convertRawToString(packet));
            stream.write(packet);
        }
    }

    /**
     * Stop reading the board.
     */
    public void setStopAci() {
        running = false;
    }

    public void setBleStackVersion(Version version) {
        LOGGER.info(name + ": BLE stack version " + version);
    }

    private static String now() {
        return LocalTime.now().format(TIME_FORMAT);
    }

    /**
     * Place the fields of parameters or return values in their bytes: for each, its offset, its
     * size and the size of its entries. A data field takes the size that the length field before it
     * gives (a number of entries for a table, bytes for a byte string); the last fields are cut when
     * the bytes end.
     *
     * @param wire true when the bytes are in wire order
     */
    static List<int[]> layout(String[] names, byte[] data, boolean wire) {
        List<int[]> fields = new ArrayList<>();
        int offset = 0;
        // Starts at 0, so a field sized from the one before gets 0 bytes when it comes first.
        long previous = 0;
        for (String paramName : names) {
            EHciCmdParameters param = EHciCmdParameters.valueOf(paramName);
            String[][] selector = param.getParamSelector();
            int entry = param.getLengthInt();
            int size = entry;
            if (selector != null && !VARIABLE_SIZE.equals(selector[0][0])) {
                boolean table = "table".equalsIgnoreCase(param.getTypeOfValue());
                // A length of 5 gives the next byte string 5 bytes. A count of 3 gives a table of
                // 2-byte entries 6 bytes.
                size = (int) previous * (table ? entry : 1);
                // A sized field that is neither a table nor a byte string is one number, reversed
                // whole.
                entry = table || BYTE_STRINGS.contains(param) ? entry : size;
            }
            // Clamped to the bytes left, so fields past the end get size 0 instead of an
            // exception.
            size = Math.max(0, Math.min(size, data.length - offset));
            // At least 1 so flip always steps forward.
            entry = Math.max(1, Math.min(entry, size));
            byte[] value = Arrays.copyOfRange(data, offset, offset + size);
            // The value sizes the next field. In wire order it is reversed first, and only its
            // first 8 bytes count.
            previous = number(wire ? flip(value, new int[] {0, size, size}) : value);
            fields.add(new int[] {offset, size, entry});
            offset += size;
        }
        return fields;
    }

    /**
     * @return the bytes of a field {offset, size, entry size}, reversed entry by entry
     */
    private static byte[] flip(byte[] data, int[] field) {
        byte[] out = new byte[field[1]];
        for (int start = 0; start < field[1]; start += field[2]) {
            // A last, shorter entry is reversed on its own: {0, 5, 2} over 01 02 03 04 05 gives 02
            // 01 04 03 05.
            int length = Math.min(field[2], field[1] - start);
            for (int i = 0; i < length; i++) {
                out[start + i] = data[field[0] + start + length - 1 - i];
            }
        }
        return out;
    }

    private static long number(byte[] value) {
        long n = 0;
        // An empty array gives 0, and bytes past the eighth are ignored.
        for (int i = 0; i < value.length && i < 8; i++) {
            n = (n << 8) | (value[i] & 0xFF);
        }
        return n;
    }

    private static String statusLiteral(byte[] value) {
        // An empty status counts as FAILURE. Only 0x00 is SUCCESS.
        return value.length > 0 && value[0] == 0 ? "SUCCESS" : "FAILURE";
    }

    private void readLoop() {
        // Holds the bytes of an incomplete event between reads.
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        while (running) {
            byte[] data = stream.read();
            // A null read ends the loop and the thread.
            if (data == null) {
                break;
            }
            pending.write(data, 0, data.length);
            byte[] bytes = pending.toByteArray();
            int start = 0;
            while (start < bytes.length) {
                // Bytes that cannot start an event are dropped one at a time until the next 0x04.
                if (bytes[start] != EVENT_PACKET) {
                    start++;
                } else if (bytes.length - start >= 3 && bytes.length - start >= 3 + (bytes[start + 2] & 0xFF)) {
                    int end = start + 3 + (bytes[start + 2] & 0xFF);
                    byte[] packet = Arrays.copyOfRange(bytes, start, end);
                    start = end;
                    LOGGER.debug(name + " RX " + GenericFunctions.convertRawToString(packet));
                    // The plugin is called on this reader thread, once per event, in arrival
                    // order.
                    plugin.sendACIResp(decodeEvent(packet));
                } else {
                    break;
                }
            }
            // Keeps only the unused tail. Skipped and decoded bytes are dropped.
            pending.reset();
            pending.write(bytes, start, bytes.length - start);
        }
        LOGGER.info(name + " reader stopped");
    }

    /**
     * @param packet an event packet: 0x04, code, length, parameters
     */
    static AciResp decodeEvent(byte[] packet) {
        List<AciRespElement> elements = new ArrayList<>();
        int code = packet[1] & 0xFF;
        EHCIEvents event = null;
        // There is no break, so if two constants share a code, the last one wins.
        for (EHCIEvents candidate : EHCIEvents.values()) {
            if (candidate.getCode() == code) {
                event = candidate;
            }
        }
        elements.add(new AciRespElement("Event_Code", new byte[] {packet[1]}, event == null ? "" : event.getLiteral(), ""));
        elements.add(new AciRespElement("Parameter_Total_Length", new byte[] {packet[2]}, "", ""));
        EventReader reader = new EventReader(Arrays.copyOfRange(packet, 3, packet.length), elements);
        if (event == null) {
            reader.read(EHciEventParameters.EVENT_PARAMETERS, "");
        } else {
            for (EHciEventParameters field : event.getFields()) {
                reader.read(field, "");
            }
        }
        // These readers take their code from the last field read. Each event's field list must
        // therefore end with the opcode, sub-event code or Ecode.
        if (event == EHCIEvents.HCI_COMMAND_COMPLETE_EVENT) {
            reader.readReturns();
        } else if (event == EHCIEvents.HCI_LE_META_EVENT) {
            reader.readSubEvent();
        } else if (event == EHCIEvents.HCI_VENDOR_EVENT) {
            reader.readVendorEvent();
        }
        return new AciResp(elements, GenericFunctions.convertRawToString(packet), "", now());
    }

    /**
     * Reads the fields of the parameters of an event, in order.
     */
    private static class EventReader {
        private final byte[] data;
        private final List<AciRespElement> elements;
        private int pos;
        /**
         * Stays 1 until a report count is read, so per-report fields before the count are read
         * once.
         */
        private int reports = 1;
        /**
         * Stays empty until a length field is read, so report data before it takes no bytes.
         */
        private byte[] reportLengths = new byte[0];
        private byte[] lastValue = new byte[0];

        EventReader(byte[] data, List<AciRespElement> elements) {
            this.data = data;
            this.elements = elements;
        }

        /**
         * Read a field; its literal is the one given, or the status literal.
         */
        void read(EHciEventParameters field, String literal) {
            int size;
            int[] entries;
            switch (field.getSize()) {
                case PER_REPORT:
                    // For example, 3 reports of a 6-byte address take 18 bytes, and each 6-byte
                    // entry is reversed on its own.
                    size = field.getLength() * reports;
                    entries = new int[reports];
                    Arrays.fill(entries, field.getLength());
                    break;
                case REPORT_DATA:
                    entries = new int[reportLengths.length];
                    size = 0;
                    for (int i = 0; i < entries.length; i++) {
                        entries[i] = reportLengths[i] & 0xFF;
                        size += entries[i];
                    }
                    break;
                case REST:
                    size = data.length - pos;
                    entries = new int[] {size};
                    break;
                default:
                    size = field.getLength();
                    entries = new int[] {size};
                    break;
            }
            // Clamped to the bytes left, so a short event gives short or empty values and never
            // reads past the end.
            size = Math.max(0, Math.min(size, data.length - pos));
            byte[] value = new byte[size];
            int start = 0;
            // The data of reports and the rest of an event are byte strings, in their own order.
            boolean byteString = field.getSize() == EHciEventParameters.Size.REPORT_DATA
                    || field.getSize() == EHciEventParameters.Size.REST;
            for (int entry : entries) {
                int length = Math.min(entry, size - start);
                byte[] flipped = flip(data, new int[] {pos + start, length, byteString ? 1 : Math.max(1, length)});
                System.arraycopy(flipped, 0, value, start, length);
                start += length;
            }
            pos += size;
            lastValue = value;
            // The count sizes the per-report fields that follow. A count of 0 makes them empty.
            if (field == EHciEventParameters.NUM_REPORTS && size > 0) {
                reports = value[0] & 0xFF;
            } else if (field == EHciEventParameters.LENGTH) {
                reportLengths = value;
            }
            // STATUS always gets SUCCESS or FAILURE, whatever literal was passed.
            String text = field == EHciEventParameters.STATUS ? statusLiteral(value) : literal;
            elements.add(new AciRespElement(field.getName(), value, text, ""));
        }

        /** Read the return values of the command that the opcode just read names. */
        void readReturns() {
            // lastValue is most significant byte first, so wire bytes 8A FC give 0xFC8A.
            int opcode = (int) number(lastValue);
            String cmdName = COMMAND_NAMES.get(opcode);
            relabelLast(cmdName == null ? "" : cmdName);
            if (cmdName == null) {
                read(EHciEventParameters.EVENT_PARAMETERS, "");
                return;
            }
            String[] names = COMMAND_RETURNS.get(opcode);
            byte[] rest = Arrays.copyOfRange(data, pos, data.length);
            // The return values are still in wire order, so layout reverses each length field
            // before using it.
            List<int[]> fields = layout(names, rest, true);
            for (int i = 0; i < fields.size(); i++) {
                EHciCmdParameters param = EHciCmdParameters.valueOf(names[i]);
                byte[] value = flip(rest, fields.get(i));
                String text = param == EHciCmdParameters.STATUS ? statusLiteral(value) : param.getLiteral(value);
                elements.add(new AciRespElement(param.getName(), value, text, param.getInfo()));
            }
            // Every byte counts as read, even those past the last return value.
            pos = data.length;
        }

        /** Read an LE meta sub-event, after its code. */
        void readSubEvent() {
            int code = (int) number(lastValue);
            for (EHCIEventsLeMeta subEvent : EHCIEventsLeMeta.values()) {
                if (subEvent.getCode() == code) {
                    relabelLast(subEvent.name());
                    for (EHciEventParameters field : subEvent.getFields()) {
                        read(field, "");
                    }
                    return;
                }
            }
            read(EHciEventParameters.EVENT_PARAMETERS, "");
        }

        /** Read a vendor event, after its Ecode. */
        void readVendorEvent() {
            int code = (int) number(lastValue);
            for (EHCIEventsVendor vendorEvent : EHCIEventsVendor.values()) {
                if (vendorEvent.getCode() == code) {
                    relabelLast(vendorEvent.name());
                    for (EHciEventParameters field : vendorEvent.getFields()) {
                        read(field, "");
                    }
                    return;
                }
            }
            read(EHciEventParameters.EVENT_PARAMETERS, "");
        }

        private void relabelLast(String literal) {
            // There are always at least the two header fields. The name and value are kept, the
            // literal is replaced and the help is cleared.
            AciRespElement last = elements.remove(elements.size() - 1);
            elements.add(new AciRespElement(last.getParameters(), last.getValue(), literal, ""));
        }
    }
}
