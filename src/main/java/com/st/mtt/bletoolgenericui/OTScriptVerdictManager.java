package com.st.mtt.bletoolgenericui;

import java.util.LinkedList;

/**
 * Verdict of an OpenThread script. It also keeps the command lines sent and not answered yet, in
 * order; the first one is the line whose output comes.
 */
public class OTScriptVerdictManager extends ScriptVerdictManager {

    private final LinkedList<String> cmdLineList = new LinkedList<>();

    public void addCmdLineInList(String line) {
        // The lock is the list itself. getCmdLineList hands out this same list, so code that reads
        // it must lock on it too to keep the order consistent with this add.
        synchronized (cmdLineList) {
            cmdLineList.addLast(line);
        }
    }

    /**
     * @return the command lines not answered yet
     */
    public LinkedList<String> getCmdLineList() {
        // The live list, not a copy.
        return cmdLineList;
    }

    public void putCommandLineResponse(String line) {
        putLineDetail("Response: " + line);
    }

    /**
     * @param status "Error" fails the current line
     */
    public void changeStatus(String status) {
        putLineDetail("Status: " + status);
        if ("Error".equals(status)) {
            fail();
        }
    }
}
