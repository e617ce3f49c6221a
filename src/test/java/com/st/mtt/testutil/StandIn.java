package com.st.mtt.testutil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The board stand-in of stubs/, started with its README command; its boards are links under /dev.
 */
public class StandIn implements AutoCloseable {

    private final Process process;
    private final String prefix;

    public StandIn(String mode, int boards) throws IOException, InterruptedException {
        // The mode and this JVM's pid keep the links of one run apart from others: mode x with pid
        // 1234 gives /dev/ttyTESTX1234_0 for board 0.
        prefix = "/dev/ttyTEST" + mode.toUpperCase() + ProcessHandle.current().pid() + "_";
        process = new ProcessBuilder("bash", "stubs/board", mode, String.valueOf(boards), prefix)
                .redirectErrorStream(true).redirectOutput(new File("target/standin-" + mode + ".log")).start();
        // The last board's link appearing is taken to mean that all boards have started. The wait
        // is at most 600 × 50 ms = 30 s.
        for (int i = 0; i < 600 && !new File(port(boards - 1)).exists(); i++) {
            Thread.sleep(50);
        }
        if (!new File(port(boards - 1)).exists()) {
            throw new IOException("the stand-in did not start");
        }
    }

    /** @return the /dev link of a board */
    public String port(int board) {
        return prefix + board;
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor(5, TimeUnit.SECONDS);
    }
}
