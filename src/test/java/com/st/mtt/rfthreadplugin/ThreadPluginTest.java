/*
 * Drives DataTreatmentThreadPlugin, named THREAD_PI, through a DataTreatmentManager and a
 * PluginHarness against one StandIn board in MODE_THREAD. The port opens once in openBoard. send
 * puts "COM PORT" first, fails the test on any error and returns the result. Tests cover the port
 * list and versions, CLI output on CMD_LINE, the command tree and parameter streams, PAN ID and
 * channel settings, the explorer's JSON network, and refusals. closeBoard also checks that once
 * the port is closed, a command on it is refused with "Wrong port".
 */
package com.st.mtt.rfthreadplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentmanager.DataTreatmentManager;
import com.st.mtt.rfthreadplugin.explorer.Network;
import com.st.mtt.rfthreadplugin.explorer.Router;
import com.st.mtt.testutil.PluginHarness;
import com.st.mtt.testutil.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The OpenThread plugin as the Controller builds it, against one board of the stand-in.
 */
class ThreadPluginTest {

    private static StandIn standIn;
    private static PluginHarness plugin;
    private static String port;

    @BeforeAll
    static void openBoard() throws Exception {
        standIn = new StandIn("thread", 1);
        port = standIn.port(0);
        plugin = new PluginHarness(new DataTreatmentManager(new DataTreatmentThreadPlugin("THREAD_PI")));
        DTCommand open = plugin.send("OPEN_COM_PORT", null, "COM PORT", port, "RF_Mode", "MODE_THREAD",
                "Device_Role", "DUT");
        assertEquals("OK", open.getResult());
    }

    @AfterAll
    static void closeBoard() throws Exception {
        assertEquals("OK", send("CLOSE_COM_PORT"));
        // After CLOSE_COM_PORT the plugin no longer knows the port, so the same command that
        // worked in the tests now fails.
        assertEquals("Wrong port", plugin.send("GET_VERSIONS", null, "COM PORT", port).getError());
        plugin.stop();
        standIn.close();
    }

    private static String send(String id, String... params) throws InterruptedException {
        List<String> all = new ArrayList<>(List.of("COM PORT", port));
        all.addAll(List.of(params));
        DTCommand cmd = plugin.send(id, null, all.toArray(new String[0]));
        assertNull(cmd.getError(), id + " failed");
        return cmd.getResult();
    }

    @Test
    void portsAndVersions() throws Exception {
        // The result is not checked. The list arrives on AVAILABLE_COM_PORTS as
        // semicolon-separated names without the "/dev/" prefix, so a port "/dev/ttyX" is listed as
        // "ttyX".
        plugin.send("GET_COM_PORTS", null);
        String list = plugin.next("AVAILABLE_COM_PORTS").getStringValue("List");
        assertTrue(List.of(list.split(";")).contains(port.substring("/dev/".length())), list);
        assertTrue(send("GET_VERSIONS").startsWith("OPENTHREAD/"));
    }

    @Test
    void cliLineOutputArrivesOnCmdLine() throws Exception {
        plugin.clear();
        // SEND_CMD_LINE answers "OK" at once. The board's output then arrives line by line on
        // CMD_LINE streams.
        assertEquals("OK", send("SEND_CMD_LINE", "Command_Line", "state"));
        List<String> lines = new ArrayList<>();
        // Gathers lines until "Done". For "state" the test expects the echoed command, one value
        // line and "Done": three lines in all.
        while (!lines.contains("Done")) {
            lines.add(plugin.next("CMD_LINE").getStringValue("CLI LINE"));
        }
        assertEquals("state", lines.get(0));
        assertEquals(3, lines.size(), lines.toString());
    }

    @Test
    void commandTreeAndParameters() throws Exception {
        // The result is ignored. The answer comes as a THREAD_CMD_LIST stream with four items: the
        // command name and its subcommands, where subcommand 0 is "list".
        send("GET_CMD_LIST", "Thread_Command", "router");
        DTDataStream router = plugin.next("THREAD_CMD_LIST");
        assertEquals("router", router.getStringValue("DSI_THREAD_CMD_NAME"));
        assertEquals(4, router.listItemIds().length);
        assertEquals("list", router.getStringValue("DSI_THREAD_SUBCMD_0"));

        // An unknown command is not an error. It still produces a THREAD_CMD_LIST stream, here
        // with three items.
        send("GET_CMD_LIST", "Thread_Command", "no such command");
        assertEquals(3, plugin.next("THREAD_CMD_LIST").listItemIds().length);

        send("GET_CMD_PARAM", "Thread_Command", "channel");
        DTDataStream channel = plugin.next("THREAD_CMD_PARAM");
        // The "channel" parameter description has nine items, and the maximum of its first
        // parameter is 26.
        assertEquals(9, channel.listItemIds().length);
        assertEquals("26", channel.getStringValue("DSI_THREAD_CMD_PARAM_MAX_0"));
    }

    @Test
    void panidChannelThenExplorer() throws Exception {
        // "-1" reads the current PAN ID without changing it, and it reads back as "0xffff" before
        // anything is set. Setting "1234" echoes "1234", and the next read gives "0x1234", so the
        // value given is taken as hex.
        assertEquals("0xffff", send("PANID_CONFIG", "New_Panid", "-1"));
        assertEquals("1234", send("PANID_CONFIG", "New_Panid", "1234"));
        assertEquals("15", send("CHANNEL_CONFIG", "New_Channel", "15"));
        assertEquals("0x1234", send("PANID_CONFIG", "New_Panid", "-1"));

        // EXPLORER returns the network as JSON, which Gson maps onto Network. The test expects two
        // routers, roles -1 then 0, and a connected id of 8. The first router should have one
        // ChList entry with ID 1 and a first link whose destination is the second router's
        // MacExAddr. The second router's ChList should be empty.
        Network network = new Gson().fromJson(send("EXPLORER"), Network.class);
        assertEquals(2, network.getRouterList().size());
        Router leader = network.getRouterList().get(0);
        assertEquals(-1, leader.getRole());
        assertEquals(0, network.getRouterList().get(1).getRole());
        assertEquals(8, network.getConnectedId());
        assertEquals(1, leader.getChList().size());
        assertEquals(1, leader.getChList().get(0).getID());
        assertEquals(network.getRouterList().get(1).getMacExAddr(), leader.getLinkList().get(0).getDestMacAddress());
        assertTrue(network.getRouterList().get(1).getChList().isEmpty());
    }

    @Test
    void commandsThatCannotRunAreRefused() throws Exception {
        // A port that was never opened gives result "ERROR" and error "Wrong port" instead of
        // reaching a device.
        DTCommand cmd = plugin.send("GET_VERSIONS", null, "COM PORT", "ttyNOTOPEN");
        assertEquals("ERROR", cmd.getResult());
        assertEquals("Wrong port", cmd.getError());
        // A command offered with no executor of its own.
        assertEquals("Command is not correct", plugin.send("HCI_RESET", null, "COM PORT", port).getError());
    }
}
