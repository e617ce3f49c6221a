/*
 * Runs two DataTreatment802154Plugin instances, named 802154_PI and 802154_PI_2, under one
 * DataTreatmentManager against two StandIn boards. Each command is routed by plugin name to the
 * DUT or the tester. Both ports open in openBoards and close in closeBoards, and every command
 * still carries its own COM PORT. The tests check frame counts from the TX_RESULT and RX_RESULT
 * streams, a zero count when the channels differ, a continuous carrier and a refused channel. Test
 * methods declare no order, so each one starts its own RX or TX.
 */
package com.st.mtt.rf802154plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentmanager.DataTreatmentManager;
import com.st.mtt.testutil.PluginHarness;
import com.st.mtt.testutil.StandIn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The DUT and tester 802.15.4 plugins as the Controller builds them, against two boards of the
 * stand-in.
 */
class Ieee802154PluginTest {

    /**
     * These names must match the ones given to the plugin constructors, because plugins.send
     * routes each command by them.
     */
    private static final String DUT = "802154_PI";
    private static final String TESTER = "802154_PI_2";
    private static StandIn standIn;
    private static PluginHarness plugins;

    @BeforeAll
    static void openBoards() throws Exception {
        standIn = new StandIn("802154", 2);
        // DUT first and tester second, matching StandIn ports 0 and 1 in every command below.
        plugins = new PluginHarness(new DataTreatmentManager(new DataTreatment802154Plugin(DUT),
                new DataTreatment802154Plugin(TESTER)));
        assertEquals("OK", plugins.send("OPEN_COM_PORT", DUT, "COM PORT", standIn.port(0), "RF_Mode", "MODE_802154",
                "Device_Role", "DUT").getResult());
        assertEquals("OK", plugins.send("OPEN_COM_PORT", TESTER, "COM PORT", standIn.port(1), "RF_Mode", "MODE_802154",
                "Device_Role", "TESTER").getResult());
    }

    @AfterAll
    static void closeBoards() throws Exception {
        plugins.send("CLOSE_COM_PORT", DUT, "COM PORT", standIn.port(0));
        plugins.send("CLOSE_COM_PORT", TESTER, "COM PORT", standIn.port(1));
        plugins.stop();
        standIn.close();
    }

    @Test
    void testerFramesAreCountedByTheDut() throws Exception {
        // RX is started first, and clear runs before TX, so the TX_RESULT read next comes from
        // this burst of frames.
        assertEquals("OK", plugins.send("START_RX_802154", DUT, "COM PORT", standIn.port(0), "RX_Channel", "15").getResult());
        plugins.clear();
        assertEquals("OK", plugins.send("START_TX_802154", TESTER, "COM PORT", standIn.port(1), "PA_LEVEL", "-21",
                "TX_Channel", "15", "NB_Frame", "42").getResult());
        // The tester reports 42 completed transmissions, equal to NB_Frame. The DUT's count
        // arrives on RX_RESULT only after STOP_RX.
        assertEquals("42", plugins.next("TX_RESULT").getStringValue("nbOfTxComplete"));
        assertEquals("OK", plugins.send("STOP_RX_802154", DUT, "COM PORT", standIn.port(0)).getResult());
        assertEquals("42", plugins.next("RX_RESULT").getStringValue("frameReceived"));
    }

    @Test
    void noFrameOnTheChannelIsZeroFrames() throws Exception {
        // The DUT listens on channel 20 while the tester sends on 21. These results are not
        // checked, and clear runs afterwards so the RX_RESULT read below comes from the stop.
        plugins.send("START_RX_802154", DUT, "COM PORT", standIn.port(0), "RX_Channel", "20");
        plugins.send("START_TX_802154", TESTER, "COM PORT", standIn.port(1), "PA_LEVEL", "0", "TX_Channel", "21");
        plugins.clear();
        assertEquals("OK", plugins.send("STOP_RX_802154", DUT, "COM PORT", standIn.port(0)).getResult());
        assertEquals("0", plugins.next("RX_RESULT").getStringValue("frameReceived"));
    }

    @Test
    void continuousCarrierVersionsAndAWrongChannel() throws Exception {
        // A continuous carrier is stopped with the ordinary STOP_TX_802154, whose result here is
        // "0".
        assertEquals("OK", plugins.send("START_TX_802154_CONTINUOUS", DUT, "COM PORT", standIn.port(0), "PA_LEVEL", "235",
                "TX_Channel", "11").getResult());
        assertEquals("0", plugins.send("STOP_TX_802154", DUT, "COM PORT", standIn.port(0)).getResult());
        assertEquals("1.0.0-standin", plugins.send("GET_VERSIONS", TESTER, "COM PORT", standIn.port(1)).getResult());
        // Channel 30 is refused with this exact error.
        DTCommand wrong = plugins.send("START_RX_802154", DUT, "COM PORT", standIn.port(0), "RX_Channel", "30");
        assertEquals("Wrong channel", wrong.getError());
    }
}
