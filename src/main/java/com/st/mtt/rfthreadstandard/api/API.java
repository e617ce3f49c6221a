package com.st.mtt.rfthreadstandard.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.st.mtt.rfcommonplugin.ProtocolFacade;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Text protocol of an open board link: a reader thread cuts what the board prints into lines
 * ("\n", with a trailing "\r" dropped), and each command is written with "\r\n". Text printed
 * without a newline (a prompt) is kept as the start of the next line, unless a command is written
 * first. It also holds the description of the OpenThread CLI (otcli.json beside this class).
 */
public class API {

    /**
     * A command of the OpenThread CLI: its path of words, whether it reads a value when sent
     * without parameters, its help text and its parameters.
     */
    public static class CliCommand {
        public String cmd = "";
        public boolean getter;
        public String info = "";
        public List<CliParam> params = new ArrayList<>();
    }

    /**
     * A parameter of a CLI command; min, max and the default are text, the picklist is values
     * separated by ";".
     */
    public static class CliParam {
        public String name = "";
        public String type = "";
        public String min = "";
        public String max = "";
        @SerializedName("default")
        public String defaultValue = "";
        public boolean optional;
        public String info = "";
        public String picklist = "";
    }

    private static List<CliCommand> cliDescription;

    private static final Logger LOGGER = LogManager.getLogger(API.class.getName());

    private static final String LINE_END = "\r\n";

    private final ProtocolFacade link;
    private final Consumer<String> lineHandler;
    /**
     * Shared by the reader thread and write, and always used under its own lock.
     */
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
        // A daemon thread, so an open link does not keep the JVM running. It is started last,
        // after every field is set.
        reader = new Thread(this::readLoop, name + " reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void readLoop() {
        byte[] buffer = new byte[1024];
        while (running) {
            // 0 means no bytes yet, so the loop checks running again; a negative count ends it.
            int n = link.read(buffer);
            if (n < 0) {
                break;
            }
            for (int i = 0; i < n; i++) {
                String line = null;
                // Bytes are decoded only at a newline, so a UTF-8 character split across two reads
                // stays whole.
                synchronized (pending) {
                    if (buffer[i] == '\n') {
                        line = new String(pending.toByteArray(), StandardCharsets.UTF_8);
                        pending.reset();
                    } else {
                        pending.write(buffer[i]);
                    }
                }
                // The handler runs outside the lock, so a slow handler does not hold up write.
                if (line != null) {
                    // Only one trailing "\r" is dropped.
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
            // Without this, a pending prompt would become the start of the answer's first line.
            pending.reset();
        }
        LOGGER.debug("TX [" + command + "]");
        return link.write((command + LINE_END).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Stop reading and close the link.
     */
    public void terminate() {
        // Cleared before closing, so the reader leaves its loop on its next timeout or when the
        // closed link returns -1.
        running = false;
        link.close();
        // Joining its own thread would only wait out the full second.
        if (Thread.currentThread() != reader) {
            try {
                reader.join(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the catch cleared.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static synchronized List<CliCommand> getCliDescription() {
        if (cliDescription == null) {
            // Read once only. On any failure, including a missing resource, the empty list is kept
            // and never retried.
            try (Reader reader = new InputStreamReader(API.class.getResourceAsStream("otcli.json"),
                    StandardCharsets.UTF_8)) {
                cliDescription = new Gson().fromJson(reader, new TypeToken<List<CliCommand>>() { }.getType());
            } catch (Exception e) {
                LOGGER.error("OpenThread CLI description cannot be read", e);
                cliDescription = new ArrayList<>();
            }
        }
        return cliDescription;
    }

    /**
     * @param path command words separated by spaces
     * @return the command, or a command with no getter, help or parameter when the path is not one
     */
    public static CliCommand getCliCommand(String path) {
        for (CliCommand cmd : getCliDescription()) {
            // Only the argument is trimmed; an unknown command keeps the untrimmed path.
            if (cmd.cmd.equals(path.trim())) {
                return cmd;
            }
        }
        CliCommand unknown = new CliCommand();
        unknown.cmd = path;
        return unknown;
    }

    /**
     * @param path command words separated by spaces, "" for the root
     * @return the words that may follow the path, in the order of the description
     */
    public static List<String> getCliSubCommands(String path) {
        // "" for the root matches every command. Path "a" with commands "a b c" and "a d" gives
        // ["b", "d"]; command "a" itself adds nothing.
        String prefix = path.trim().isEmpty() ? "" : path.trim() + " ";
        List<String> words = new ArrayList<>();
        for (CliCommand cmd : getCliDescription()) {
            if (cmd.cmd.startsWith(prefix) && cmd.cmd.length() > prefix.length()) {
                String word = cmd.cmd.substring(prefix.length()).split(" ")[0];
                if (!words.contains(word)) {
                    words.add(word);
                }
            }
        }
        return words;
    }
}
