package com.st.mtt.bletoolgenericui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands where the JavaFX model is, and records what the core model tells it, as "ID=value".
 */
class RecordingGui implements ModelAbstract {

    /**
     * Unbounded and thread-safe: the model adds from its own threads, and the test thread takes.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    ModelAbstract model;

    @Override
    public void setValue(enumSetValue id, String value) {
        // Every event is "ID=value", the form await looks for.
        events.add(id + "=" + value);
    }

    @Override
    public void setValues(enumSetValue id, Map values) {
        // The map is copied, so the text holds its entries as they were when it came.
        events.add(id + "=" + new HashMap<Object, Object>(values));
    }

    @Override
    public void setModel(ModelAbstract model) {
        this.model = model;
    }

    @Override
    public void setError(enumErrId errCause, String message, String info) {
        // Errors are "cause=message/info". For example, "MDL_ERROR_START_TX=COM3/Wrong frame".
        events.add(errCause + "=" + message + "/" + info);
    }

    /**
     * @return the value of the next event of this id, skipping the others
     */
    String await(Object id) throws InterruptedException {
        List<String> skipped = new ArrayList<>();
        // 20 s in all. Polls of 200 ms let the deadline be checked while nothing comes.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            String event = events.poll(200, TimeUnit.MILLISECONDS);
            // The "=" makes the match exact, so an id that begins another id's name does not match
            // it.
            if (event != null && event.startsWith(id + "=")) {
                return event.substring(id.toString().length() + 1);
            }
            if (event != null) {
                // Skipped events leave the queue for good and serve only the failure message.
                skipped.add(event);
            }
        }
        throw new AssertionError("no " + id + " among " + skipped);
    }

    void clear() {
        events.clear();
    }

    /** Open a port as the panes do: select it, then open it; the model then reads its versions. */
    static String open(Controller controller, RecordingGui gui, String port, String mode, String role)
            throws InterruptedException {
        // Any role other than "DUT" is taken as the tester.
        gui.model.setValue("DUT".equals(role) ? enumSetValue.MDL_SELECT_PORT_COM : enumSetValue.MDL_TESTER_PORT_COM, port);
        controller.openComPort(port, mode, role);
        return gui.await("DUT".equals(role) ? enumSetValue.MDL_SET_VERSION : enumSetValue.MDL_SET_TESTER_VERSION);
    }
}
