// Stand-in for the radio test board: the text command line shared by its OpenThread and
// IEEE 802.15.4 modes.

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Cuts what the tool writes into lines ("\r", "\n" or "\r\n"), echoes each line and prints the
 * answer of the mode, each line ended by "\r\n", then the prompt.
 */
abstract class TextCli implements Board.Firmware {

    protected final Board board;
    private final StringBuilder line = new StringBuilder();
    private boolean lastWasCr;

    TextCli(Board board) {
        this.board = board;
    }

    /** @return the lines that answer a command line */
    abstract List<String> command(String commandLine);

    /** @return the prompt printed after each answer, without a line end */
    abstract String prompt();

    @Override
    public void received(byte[] data, int length) {
        for (int i = 0; i < length; i++) {
            char c = (char) (data[i] & 0xFF);
            if (c == '\n' && lastWasCr) {
                lastWasCr = false;
                continue;
            }
            lastWasCr = c == '\r';
            if (c == '\r' || c == '\n') {
                String commandLine = line.toString();
                line.setLength(0);
                StringBuilder out = new StringBuilder(commandLine).append("\r\n");
                for (String answer : command(commandLine.trim())) {
                    out.append(answer).append("\r\n");
                }
                out.append(prompt());
                print(out.toString());
            } else {
                line.append(c);
            }
        }
    }

    /** Print text to the tool as it is. */
    void print(String text) {
        board.send(text.getBytes(StandardCharsets.UTF_8));
    }
}
