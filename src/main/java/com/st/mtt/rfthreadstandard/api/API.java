package com.st.mtt.rfthreadstandard.api;

import com.st.mtt.rfcommonplugin.ProtocolFacade;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Text protocol of an open board link: a reader thread cuts what the board prints into lines
 * ("\n", with a trailing "\r" dropped), and each command is written with "\r\n". Text printed
 * without a newline (a prompt) is kept as the start of the next line, unless a command is written
 * first.
 */
public class API {

    private static final Logger LOGGER = LogManager.getLogger(API.class.getName());

    private static final String LINE_END = "\r\n";

    private final ProtocolFacade link;
    private final Consumer<String> lineHandler;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final Thread reader;
    private volatile boolean running = true;

    /**
     * Start reading the link.
     *
     * @param link        the open link
     * @param lineHandler called on the reader thread with each line
     * @param name        name of the reader thread
     */
    public API(ProtocolFacade link, Consumer<String> lineHandler, String name) {
        this.link = link;
        this.lineHandler = lineHandler;
        reader = new Thread(this::readLoop, name + " reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void readLoop() {
        byte[] buffer = new byte[1024];
        while (running) {
            int n = link.read(buffer);
            if (n < 0) {
                break;
            }
            for (int i = 0; i < n; i++) {
                String line = null;
                synchronized (pending) {
                    if (buffer[i] == '\n') {
                        line = new String(pending.toByteArray(), StandardCharsets.UTF_8);
                        pending.reset();
                    } else {
                        pending.write(buffer[i]);
                    }
                }
                if (line != null) {
                    if (line.endsWith("\r")) {
                        line = line.substring(0, line.length() - 1);
                    }
                    LOGGER.debug("RX [" + line + "]");
                    lineHandler.accept(line);
                }
            }
        }
        LOGGER.debug("Reader stopped");
    }

    /**
     * Write a command line, dropping the text that the board printed without a newline.
     *
     * @return true when written
     */
    public boolean write(String command) {
        synchronized (pending) {
            pending.reset();
        }
        LOGGER.debug("TX [" + command + "]");
        return link.write((command + LINE_END).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Stop reading and close the link.
     */
    public void terminate() {
        running = false;
        link.close();
        if (Thread.currentThread() != reader) {
            try {
                reader.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
