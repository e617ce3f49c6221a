// Stand-in for the radio test board: it is not the board's firmware. Each simulated board is a
// pseudo-terminal linked under /dev by socat, so the tool lists it with the serial ports and
// talks to it as to a real board.

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the boards of one run: a mode (ble, thread or 802154) and a number of boards, which share
 * one air.
 */
public class Board {

    /** What a board does with the bytes the tool writes to it. */
    interface Firmware {
        void received(byte[] data, int length);
    }

    private final Process socat;
    private final OutputStream toTool;
    final String link;
    final int index;
    Firmware firmware;

    Board(String link, int index) throws IOException {
        this.link = link;
        this.index = index;
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link, "stdio")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        toTool = socat.getOutputStream();
    }

    /** Send bytes to the tool. */
    synchronized void send(byte[] data) {
        try {
            toTool.write(data);
            toTool.flush();
        } catch (IOException e) {
            System.err.println(link + ": " + e.getMessage());
        }
    }

    private void readLoop() {
        byte[] buffer = new byte[1024];
        try (InputStream fromTool = socat.getInputStream()) {
            int n;
            while ((n = fromTool.read(buffer)) > 0) {
                firmware.received(buffer, n);
            }
        } catch (IOException e) {
            System.err.println(link + ": " + e.getMessage());
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: board <ble|thread|802154> [number of boards] [link prefix]");
            System.exit(2);
        }
        String mode = args[0];
        int count = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        String prefix = args.length > 2 ? args[2] : "/dev/ttyBOARD";
        Air air = new Air();
        if ("ble".equals(mode)) {
            BleBoard.addSimulatedPeers(air);
        }
        List<Board> boards = new ArrayList<>();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> boards.forEach(b -> b.socat.destroy())));
        for (int i = 0; i < count; i++) {
            Board board = new Board(prefix + i, i);
            switch (mode) {
                case "thread":
                    board.firmware = new ThreadBoard(board);
                    break;
                case "ble":
                    board.firmware = new BleBoard(board, air);
                    break;
                case "802154":
                    board.firmware = new Ieee802154Board(board, air);
                    break;
                default:
                    System.err.println("unknown mode " + mode);
                    System.exit(2);
            }
            boards.add(board);
        }
        for (Board board : boards) {
            while (!new java.io.File(board.link).exists()) {
                Thread.sleep(20);
            }
            new Thread(board::readLoop, board.link).start();
            System.out.println(mode + " board " + board.index + ": " + board.link);
        }
    }
}
