// Stand-in for the radio test board in OpenThread mode: a small part of the OpenThread CLI, with
// a simulated mesh behind it. It is not OpenThread.

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OpenThread CLI of one board. It keeps what it is told (PAN ID, channel, interface, stack). Once
 * its stack is started the board is the leader (router 8) of a mesh with a second router (24) and
 * a child of the leader (child 1), which answer the network diagnostics.
 */
class ThreadBoard extends TextCli {

    private static final String DONE = "Done";
    private static final String INVALID_ARGS = "Error 7: InvalidArgs";
    private static final String INVALID_STATE = "Error 13: InvalidState";
    private static final String INVALID_COMMAND = "Error 35: InvalidCommand";
    private static final String MESH_PREFIX = "fdde:ad00:beef:0";
    private static final int LEADER = 8;
    private static final int ROUTER = 24;
    private static final int CHILD = 1;
    private static final List<String> COMMANDS = Arrays.asList("channel", "coap", "extaddr", "extpanid",
            "factoryreset", "help", "ifconfig", "ipaddr", "networkdiagnostic", "networkname", "panid", "reset",
            "rloc16", "router", "state", "thread", "version");

    private int panid;
    private int channel;
    private boolean interfaceUp;
    private boolean started;
    private boolean coapStarted;
    private String coapResource;
    private final Map<String, String> values = new HashMap<>();

    ThreadBoard(Board board) {
        super(board);
        factoryReset();
    }

    private void factoryReset() {
        panid = 0xffff;
        channel = 11;
        interfaceUp = false;
        started = false;
        coapStarted = false;
        coapResource = "";
        values.put("networkname", "OpenThread");
        values.put("extpanid", "dead00beef00cafe");
        values.put("extaddr", mac(0));
    }

    /** Extended MAC address of a node: 0 the board, else a router or child rloc16. */
    private String mac(int node) {
        return String.format("5ca1ab1e%02x%06x", board.index, node);
    }

    @Override
    String prompt() {
        return "> ";
    }

    @Override
    List<String> command(String commandLine) {
        String[] words = commandLine.isEmpty() ? new String[0] : commandLine.split("\\s+");
        if (words.length == 0) {
            return new ArrayList<>();
        }
        switch (words[0]) {
            case "channel":
                return channel(words);
            case "panid":
                return panid(words);
            case "networkname":
            case "extpanid":
            case "extaddr":
                // Any value is stored and echoed back without checks; OpenThread validates the
                // argument and answers an error line, for example when extaddr is not 8 bytes of
                // hex.
                if (words.length > 1) {
                    values.put(words[0], words[1]);
                    return answer();
                }
                return answer(values.get(words[0]));
            case "state":
                // Starting the stack makes the board leader at once. In OpenThread a single node
                // first reports detached, and becomes leader only after some time.
                return answer(started ? "leader" : interfaceUp ? "detached" : "disabled");
            case "ifconfig":
                return ifconfig(words);
            case "thread":
                return thread(words);
            case "rloc16":
                // The router ID is fixed at 8, so this is always 0x2000. OpenThread assigns the
                // router ID at run time, so the real value varies.
                return answer(started ? String.format("%04x", LEADER << 10) : "fffe");
            case "router":
                if (words.length == 2 && "list".equals(words[1])) {
                    return answer(started ? LEADER + " " + ROUTER + " " : "");
                }
                return answer(INVALID_COMMAND);
            case "ipaddr":
                return ipaddr();
            case "networkdiagnostic":
                return networkDiagnostic(words);
            case "coap":
                return coap(words);
            case "version":
                return answer("OPENTHREAD/1.3.0-standin; STM32WB; Dec 12 2026 10:00:00");
            case "factoryreset":
                factoryReset();
                return new ArrayList<>();
            case "reset":
                interfaceUp = false;
                started = false;
                coapStarted = false;
                return new ArrayList<>();
            case "help":
                List<String> help = new ArrayList<>(COMMANDS);
                help.add(DONE);
                return help;
            default:
                return answer(INVALID_COMMAND);
        }
    }

    /** @return the lines followed by "Done", or an error line alone */
    private List<String> answer(String... lines) {
        List<String> out = new ArrayList<>(Arrays.asList(lines));
        if (lines.length == 0 || !lines[lines.length - 1].startsWith("Error")) {
            out.add(DONE);
        }
        return out;
    }

    private List<String> channel(String[] words) {
        if (words.length == 1) {
            return answer(String.valueOf(channel));
        }
        try {
            int value = Integer.parseInt(words[1]);
            if (value < 11 || value > 26) {
                return answer(INVALID_ARGS);
            }
            channel = value;
            return answer();
        } catch (NumberFormatException e) {
            return answer(INVALID_ARGS);
        }
    }

    private List<String> panid(String[] words) {
        if (words.length == 1) {
            return answer(String.format("0x%04x", panid));
        }
        try {
            int value = Integer.decode(words[1]);
            if (value < 0 || value > 0xfffe) {
                return answer(INVALID_ARGS);
            }
            panid = value;
            return answer();
        } catch (NumberFormatException e) {
            return answer(INVALID_ARGS);
        }
    }

    private List<String> ifconfig(String[] words) {
        if (words.length == 1) {
            return answer(interfaceUp ? "up" : "down");
        }
        if ("up".equals(words[1])) {
            interfaceUp = true;
        } else if ("down".equals(words[1])) {
            interfaceUp = false;
            started = false;
        } else {
            return answer(INVALID_ARGS);
        }
        return answer();
    }

    private List<String> thread(String[] words) {
        if (words.length == 2 && "start".equals(words[1])) {
            if (!interfaceUp || panid == 0xffff) {
                return answer(INVALID_STATE);
            }
            started = true;
            return answer();
        }
        if (words.length == 2 && "stop".equals(words[1])) {
            started = false;
            return answer();
        }
        return answer(INVALID_ARGS);
    }

    private List<String> ipaddr() {
        if (!interfaceUp) {
            return answer();
        }
        List<String> lines = new ArrayList<>();
        if (started) {
            lines.add(MESH_PREFIX + ":0:ff:fe00:fc00");
            lines.add(MESH_PREFIX + ":0:ff:fe00:" + Integer.toHexString(LEADER << 10));
        }
        lines.add(MESH_PREFIX + ":5ca1:ab1e:" + board.index + ":1");
        lines.add("fe80:0:0:0:5ca1:ab1e:" + board.index + ":1");
        return answer(lines.toArray(new String[0]));
    }

    /**
     * "networkdiagnostic get <address> <tlvs>": "Done" at once, then the answer of the node whose
     * RLOC16 ends the address, when there is one.
     */
    private List<String> networkDiagnostic(String[] words) {
        if (words.length < 4 || !"get".equals(words[1]) && !"reset".equals(words[1])) {
            return answer(INVALID_ARGS);
        }
        List<String> out = answer();
        if (!started || "reset".equals(words[1])) {
            return out;
        }
        String address = words[2];
        int rloc;
        try {
            rloc = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1), 16);
        } catch (NumberFormatException e) {
            return answer(INVALID_ARGS);
        }
        StringBuilder tlvs = new StringBuilder();
        List<String> asked = Arrays.asList(words).subList(3, words.length);
        if (rloc == LEADER << 10 || rloc == ROUTER << 10) {
            int id = rloc >> 10;
            if (asked.contains("0")) {
                tlvs.append("0008").append(mac(rloc));
            }
            if (asked.contains("5")) {
                // Route64: sequence, router mask (routers 8 and 24), then one route byte per router:
                // link quality 3 both ways to the other router, cost 1.
                long mask = (1L << (63 - LEADER)) | (1L << (63 - ROUTER));
                String self = "01";
                String other = "f1";
                tlvs.append("050b").append("01").append(String.format("%016x", mask))
                        .append(id == LEADER ? self + other : other + self);
            }
            if (asked.contains("6")) {
                tlvs.append("0608").append("5ca1ab1e").append("400101").append(String.format("%02x", LEADER));
            }
            if (asked.contains("16")) {
                if (id == LEADER) {
                    // Child 1: timeout 11, link quality 3, then its mode.
                    tlvs.append("1003").append(String.format("%04x", (11 << 11) | (3 << 9) | CHILD)).append("0f");
                } else {
                    tlvs.append("1000");
                }
            }
        } else if (rloc == ((LEADER << 10) | CHILD)) {
            if (asked.contains("0")) {
                tlvs.append("0008").append(mac(rloc));
            }
        } else {
            return out;
        }
        // The diagnostic answer is printed in the same output as "Done". In OpenThread it arrives
        // later, as separate output, once the addressed node replies.
        out.add("DIAG_GET.rsp/ans: " + tlvs);
        return out;
    }

    private List<String> coap(String[] words) {
        if (words.length < 2) {
            return answer(INVALID_ARGS);
        }
        switch (words[1]) {
            case "start":
                coapStarted = true;
                return Arrays.asList("Coap service started: Done");
            case "stop":
                coapStarted = false;
                return Arrays.asList("Coap service stopped: Done");
            case "resource":
                if (words.length > 2) {
                    coapResource = words[2];
                }
                return Arrays.asList("Coap resource " + coapResource + ": Done");
            case "get":
            case "put":
                if (words.length < 4) {
                    return answer(INVALID_ARGS);
                }
                if (!coapStarted) {
                    return answer(INVALID_STATE);
                }
                List<String> out = answer();
                boolean confirmable = words.length < 5 || "con".equals(words[4]);
                if ("get".equals(words[1]) || confirmable) {
                    // The response line is printed at once and carries no payload. In OpenThread
                    // it appears later, when the peer answers, followed by the payload it sent.
                    out.add("Received coap response from " + words[2]);
                }
                return out;
            default:
                return answer(INVALID_ARGS);
        }
    }
}
