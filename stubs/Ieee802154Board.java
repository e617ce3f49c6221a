// Stand-in for the radio test board in IEEE 802.15.4 mode: the text CLI that the tool's 802.15.4
// plugin speaks. It is not the board's firmware.

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * 802.15.4 CLI of one board: each command is echoed, answered with "<name>: <value>" lines and
 * ended by "Result: <n>" (0 for success, else an "ErrorCode" line comes first). Frames go through
 * the air of the run: TX_start sends its frames one by one after a start time, FRAME_TIME_NS apart
 * (less when the burst would last more than BURST_TIME_NS), and answers when the last has gone; a
 * board counts the frames that another board sends on its channel while it receives.
 */
class Ieee802154Board extends TextCli implements Air.Listener {

    private static final long FRAME_TIME_NS = 200_000;
    private static final long START_TIME_NS = 10_000_000;
    /** The longest burst: the tool waits at most 300 ms for a line. */
    private static final long BURST_TIME_NS = 150_000_000;

    private final Air air;
    private int channel = 11;
    private int power;
    private boolean receiving;
    private int framesReceived;
    private int lastRssi;

    Ieee802154Board(Board board, Air air) {
        super(board);
        this.air = air;
        air.listen(this);
    }

    @Override
    String prompt() {
        return "";
    }

    @Override
    public synchronized void heard(int frameChannel, int count, int framePower) {
        if (receiving && frameChannel == channel) {
            framesReceived += count;
            lastRssi = Air.rssi(framePower);
        }
    }

    @Override
    synchronized List<String> command(String commandLine) {
        String[] words = commandLine.split("\\s+");
        List<String> out = new ArrayList<>();
        try {
            switch (words[0]) {
                case "Version":
                    out.add("PHY CLI version : 1.0.0-standin");
                    out.add("RF LLD driver version : 1.0.0-standin");
                    out.add("");
                    return out;
                case "Set_channel":
                    int value = Integer.parseInt(words[1]);
                    if (value < 11 || value > 26) {
                        return error(out, "Wrong channel");
                    }
                    channel = value;
                    break;
                case "Set_power":
                    power = (byte) Integer.parseInt(words[1]);
                    break;
                case "TX_start":
                    int frames = words.length > 2 ? Integer.parseInt(words[2]) : 1;
                    if (words.length < 2 || !words[1].matches("((0x)?[0-9a-fA-F]{1,2},?)+")) {
                        return error(out, "Wrong frame");
                    }
                    long start = System.nanoTime();
                    long frameTime = Math.min(FRAME_TIME_NS, BURST_TIME_NS / frames);
                    for (int frame = 1; frame <= frames; frame++) {
                        LockSupport.parkNanos(start + START_TIME_NS + frame * frameTime - System.nanoTime());
                        air.transmit(this, channel, 1, power);
                    }
                    out.add("nbOfTxComplete: " + frames);
                    break;
                case "TX_start_continuous":
                case "TX_stop_continuous":
                    break;
                case "RX_start":
                    receiving = true;
                    framesReceived = 0;
                    break;
                case "RX_stop":
                    receiving = false;
                    if (framesReceived == 0) {
                        return error(out, "RX_NO_FRAME_RECEIVED.");
                    }
                    out.add("frameReceived: " + framesReceived);
                    out.add("lqi: " + Math.max(0, Math.min(255, (lastRssi + 100) * 255 / 80)));
                    out.add("rssi: " + lastRssi);
                    break;
                default:
                    return error(out, "Unknown command");
            }
        } catch (RuntimeException e) {
            return error(out, "Wrong parameter");
        }
        out.add("Result: 0");
        return out;
    }

    private static List<String> error(List<String> out, String code) {
        out.add("ErrorCode: " + code);
        out.add("Result: 1");
        return out;
    }
}
