package com.st.mtt.bletoolgenericui;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Verdict of a script run: a record per line sent, with its result and what the board answered,
 * comments and errors in order. A line passes when its result is "OK" and nothing failed it; the
 * script passes when every line passes and no error came. The verdict is saved as a text file.
 * Nothing is recorded while the verdict is not enabled.
 */
public abstract class ScriptVerdictManager {

    private static final Logger LOGGER = LogManager.getLogger(ScriptVerdictManager.class.getName());
    private static final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";

    private final List<String> report = new ArrayList<>();
    private String scriptPath;
    private String startTime = "";
    private String endTime = "";
    private boolean running;
    /** The verdict was enabled when the script started: errors after its end still count. */
    private boolean recording;
    private boolean verdict = true;
    private boolean lineOpen;
    private boolean saveVerdictEnabled;

    private static String now() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    public synchronized void startScript(String path) {
        scriptPath = path;
        startTime = now();
        endTime = "";
        report.clear();
        verdict = true;
        lineOpen = false;
        // The setting is latched at the start, so changing saveVerdictEnabled during a run takes
        // effect only at the next startScript.
        recording = saveVerdictEnabled;
        // With the verdict disabled, every put below is ignored for the whole run.
        running = recording;
    }

    /**
     * Start the record of a line sent.
     */
    public synchronized void putNextLineScript(String line) {
        if (running) {
            // Opens a line; results and details before the first line of a script are dropped.
            report.add("Line: " + line);
            lineOpen = true;
        }
    }

    /**
     * @param response result of the command of the current line
     */
    public synchronized void putDtCmdResult(String response) {
        if (running && lineOpen) {
            report.add("  Result: " + response);
            // Anything other than exactly "OK", null included, fails the line.
            if (!"OK".equals(response)) {
                fail();
            }
        }
    }

    public synchronized void putError(String text) {
        // Checks recording, not running, so an error after stopScript still turns the verdict to
        // FAILED.
        if (recording) {
            report.add("Error: " + text);
            verdict = false;
        }
    }

    public synchronized void putComment(String text) {
        if (running) {
            report.add(text);
        }
    }

    /**
     * Add a detail to the current line.
     */
    protected synchronized void putLineDetail(String detail) {
        if (running && lineOpen) {
            report.add("  " + detail);
        }
    }

    /**
     * The current line fails.
     */
    protected synchronized void fail() {
        if (running && lineOpen) {
            report.add("  FAILED");
            verdict = false;
        }
    }

    /**
     * End the script; a second call changes nothing.
     *
     * @return true when the script passed
     */
    public synchronized boolean stopScript() {
        // Only the first stop sets endTime, so a second call keeps it.
        if (running) {
            running = false;
            endTime = now();
        }
        // True when the verdict was disabled, since nothing can fail it then.
        return verdict;
    }

    public synchronized void setSaveVerdictEnabled(boolean enabled) {
        saveVerdictEnabled = enabled;
    }

    /**
     * @return false when there is no path, no script or the file cannot be written
     */
    public synchronized boolean saveVerdict(String path) {
        // No script was started with the verdict on, so there is nothing to save.
        if (path == null || path.isEmpty() || !recording) {
            return false;
        }
        List<String> lines = new ArrayList<>();
        lines.add("Script: " + scriptPath);
        lines.add("Start: " + startTime);
        lines.add("End: " + endTime);
        lines.addAll(report);
        lines.add(verdict ? "PASSED" : "FAILED");
        try {
            // Replaces any file already at this path.
            Files.write(Paths.get(path), lines, StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            LOGGER.error("Verdict not written to " + path, e);
            return false;
        }
    }
}
