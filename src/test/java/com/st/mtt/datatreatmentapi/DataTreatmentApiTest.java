/*
 * Checks how DTCommand and DTDataStream clones behave. A clone of a command reports its result or
 * error to listeners registered on the template. The clone's parameter values stay apart from
 * those of the template and of another command built on the same parameter object. A clone of a
 * clone of a stream keeps the original's listeners. Items added or changed on the copy stay off
 * the original, and events fire only on confirmItemChanges.
 */
package com.st.mtt.datatreatmentapi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.st.mtt.datatreatmentapi.command.DTCmdParameter;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataItem;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemChangedListener;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemSentListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataTreatmentApiTest {

    @Test
    void resultsAndErrorsOfACloneReachTheTemplateListeners() {
        DTCmdParameter port = new DTCmdParameter("COM PORT", DTCmdParameter.Type.TEXT, "");
        // Template and sibling share the one DTCmdParameter instance, so the checks at the end
        // show that updating a clone changed neither of them.
        DTCommand template = new DTCommand("OPEN_COM_PORT", "", DTCommand.ResultType.TEXT, List.of(port));
        DTCommand sibling = new DTCommand("CLOSE_COM_PORT", "", DTCommand.ResultType.TEXT, List.of(port));
        List<String> seen = new ArrayList<>();
        // The listener records port/result/error of whichever command fired it. This is how the
        // test sees events raised by the clones.
        template.addCommandEventListener(e -> {
            DTCommand cmd = (DTCommand) e.getSource();
            seen.add(cmd.getParameterValue("COM PORT") + "/" + cmd.getResult() + "/" + cmd.getError());
        });

        // Setting the result on the clone fires the template's listener with "ttyA/OK/null".
        DTCommand sent = template.clone();
        sent.updateParameterValue("COM PORT", "ttyA");
        sent.setResult("OK");
        DTCommand failed = template.clone();
        // sendError alone fires the listener with result "ERROR" and the text. The port is ""
        // because this clone never had its value updated.
        failed.sendError("Wrong port");

        assertEquals(List.of("ttyA/OK/null", "/ERROR/Wrong port"), seen);
        assertEquals("", template.getParameterValue("COM PORT"));
        assertEquals("", sibling.getParameterValue("COM PORT"));
        assertNull(template.getParameterValue("Unknown"));
    }

    @Test
    void streamClonesKeepListenersAndFireChangedThenSentOnce() {
        // The stream starts with one text item, whose value is expected to read back as "".
        DTDataStream stream = new DTDataStream("CMD_LINE", new DTDataItem("CLI COM PORT", DTDataItem.dtType.TEXT));
        List<String> events = new ArrayList<>();
        stream.addDataStreamListener((DTDataStreamItemChangedListener) e ->
                events.add("changed " + ((DTDataStream) e.getSource()).getStringValue("CLI LINE")));
        stream.addDataStreamListener((DTDataStreamItemSentListener) e ->
                events.add("sent " + ((DTDataStream) e.getSource()).getStringValue("CLI LINE")));

        // Cloning twice checks that listeners survive more than one level of cloning.
        DTDataStream copy = stream.clone().clone();
        copy.addItem(new DTDataItem("CLI LINE", "Done"));
        copy.setValue("CLI COM PORT", "ttyA");
        // Adding and setting items fires nothing by itself.
        assertEquals(List.of(), events);
        copy.confirmItemChanges();

        // One confirm fires changed and then sent, each once, and both see the item that was added
        // on the copy.
        assertEquals(List.of("changed Done", "sent Done"), events);
        // Item ids come back in the order they were added.
        assertArrayEquals(new String[] {"CLI COM PORT", "CLI LINE"}, copy.listItemIds());
        assertEquals("", stream.getStringValue("CLI COM PORT"));
        // The original keeps "" for the port and never got the CLI LINE item, so reading it gives
        // null.
        assertNull(stream.getStringValue("CLI LINE"));
    }
}
