package com.st.mtt.testutil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Two linked pseudo-terminals made by socat: the tool opens one end, the test plays the board on
 * the other.
 */
public class PtyPair implements AutoCloseable {

    public final Path host;
    public final Path board;
    private final Process socat;

    public PtyPair(Path dir) throws IOException, InterruptedException {
        host = dir.resolve("host");
        board = dir.resolve("board");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + host, "pty,raw,echo=0,link=" + board).start();
        // Waits at most 100 × 50 ms = 5 s for socat to make both links, and goes on even if they
        // never appear.
        for (int i = 0; i < 100 && !(Files.exists(host) && Files.exists(board)); i++) {
            Thread.sleep(50);
        }
    }

    @Override
    public void close() {
        socat.destroy();
    }
}
