package com.st.mtt.datatreatmentapi.command;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command sent to a data treatment plugin. The plugins offer templates; a caller clones one, updates
 * its parameters and sends the clone. The result or the error reaches every listener, on the thread
 * that sets it.
 */
public class DTCommand implements Cloneable {

    private static final Logger LOGGER = LogManager.getLogger(DTCommand.class.getName());

    public enum ResultType {
        TEXT
    }

    private final String id;
    private final String help;
    private final ResultType resultType;
    /**
     * Not final because clone gives the copy its own lists.
     */
    private List<DTCmdParameter> parameters;
    private List<DTCommandResultEventListener> listeners;
    private String pluginName;
    private String result;
    private String error;

    public DTCommand(String id, String help, ResultType resultType) {
        this(id, help, resultType, new ArrayList<>());
    }

    /**
     * @param params parameters, copied so that templates may share them
     */
    public DTCommand(String id, String help, ResultType resultType, List<DTCmdParameter> params) {
        this.id = id;
        this.help = help;
        this.resultType = resultType;
        // Each parameter is copied, so updating this command never changes the list or the
        // template it came from.
        this.parameters = new ArrayList<>();
        for (DTCmdParameter param : params) {
            parameters.add(param.copy());
        }
        this.listeners = new ArrayList<>();
    }

    public String getId() {
        return id;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getPluginName() {
        return pluginName;
    }

    /**
     * @param name parameter name
     * @return its value, or null for an unknown name
     */
    public String getParameterValue(String name) {
        // The first parameter with that name wins.
        for (DTCmdParameter param : parameters) {
            if (param.getName().equals(name)) {
                return param.getValue();
            }
        }
        return null;
    }

    /**
     * Set a parameter value on this instance; an unknown name is logged and ignored.
     */
    public void updateParameterValue(String name, String value) {
        for (DTCmdParameter param : parameters) {
            if (param.getName().equals(name)) {
                param.setValue(value);
                return;
            }
        }
        LOGGER.warn("Command " + id + " has no parameter " + name);
    }

    /**
     * The listener list is guarded by this object. fireResult and clone copy it under the same
     * lock.
     */
    public synchronized void addCommandEventListener(DTCommandResultEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Store a successful result and tell every listener.
     */
    public void setResult(String result) {
        this.result = result;
        this.error = null;
        fireResult();
    }

    /**
     * Store an error, the result becoming "ERROR", and tell every listener.
     */
    public void sendError(String error) {
        // "ERROR" in the result marks a failure; the reason is in getError.
        this.result = "ERROR";
        this.error = error;
        fireResult();
    }

    public String getResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    private void fireResult() {
        List<DTCommandResultEventListener> toCall;
        // Snapshot under the lock, so listeners run unlocked and may add listeners without
        // disturbing this loop.
        synchronized (this) {
            toCall = new ArrayList<>(listeners);
        }
        DTCommandResultEvent event = new DTCommandResultEvent(this);
        for (DTCommandResultEventListener listener : toCall) {
            listener.dtCommandResult(event);
        }
    }

    /**
     * @return a copy with its own parameters, the same listeners, and no result
     */
    @Override
    public DTCommand clone() {
        try {
            // super.clone shares every field. The lists are replaced below so the copy and the
            // template share neither.
            DTCommand copy = (DTCommand) super.clone();
            copy.parameters = new ArrayList<>();
            for (DTCmdParameter param : parameters) {
                copy.parameters.add(param.copy());
            }
            synchronized (this) {
                // Only the list is new; the listeners themselves are shared, so a template
                // listener also hears the results of its clones.
                copy.listeners = new ArrayList<>(listeners);
            }
            copy.result = null;
            copy.error = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since this class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }
}
