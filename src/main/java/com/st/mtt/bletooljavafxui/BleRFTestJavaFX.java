/*
 * Builds one panel of the BLE RF test flow from BleRFTest.fxml. buildStep fills stepGrid according
 * to step and gives actionBtn its text and handler. Handlers turn the controls into numbers
 * through level, channel, dataLength, phy and rssiDelay and pass them to BlePaneJavaFX. The
 * running flag tracks whether a started test awaits its stop click. The PER steps are chained:
 * each NEXT hands its settings to the pane and asks for the following step, and the last step runs
 * until stopPER is called.
 */
package com.st.mtt.bletooljavafxui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A step of the BLE RF tests: transmitter test (or tone), receiver test, or one of the steps of a
 * PER test (connect the tester, tester TX settings, DUT RX settings, test settings and run).
 */
public class BleRFTestJavaFX extends AnchorPane {

    private static final Logger LOGGER = LogManager.getLogger(BleRFTestJavaFX.class.getName());
    /**
     * Passed as the PHY when the enhanced test command is unavailable and no PHY row is shown; see
     * phy().
     */
    private static final int NO_PHY = 99;
    private static final String START = "START";
    private static final String STOP = "STOP";
    private static final String TRANSMITTER = "Transmitter";
    private static final String TONE = "Tone";
    private static final List<String> PAYLOADS = Arrays.asList("PRBS9", "11110000", "10101010", "PRBS15", "11111111",
            "00000000", "00001111", "01010101");
    private static final List<String> PHYS = Arrays.asList("LE 1M", "LE 2M", "LE Coded S8", "LE Coded S2");

    /**
     * Selects the rows that buildStep adds: TX_TEST, RX_TEST, CONNECT_TESTER, TX_PER_TEST or
     * RX_PER_TEST. Any other text builds the PER settings-and-run panel.
     */
    final String step;
    private final BlePaneJavaFX pane;
    private final ModelFx model;

    @FXML
    private GridPane stepGrid;
    @FXML
    private Button actionBtn;

    private final Powers powers = new Powers();
    private final ComboBox<String> powerCombo = new ComboBox<>();
    private final ComboBox<String> channelCombo = new ComboBox<>();
    private final ComboBox<String> modeCombo = new ComboBox<>();
    private final TextField dataLengthTxt = new TextField("37");
    private final ComboBox<String> payloadCombo = new ComboBox<>();
    private final ComboBox<String> phyCombo = new ComboBox<>();
    private final ComboBox<String> modulationCombo = new ComboBox<>();
    private final CheckBox rssiCB = new CheckBox("RSSI");
    private final TextField rssiDelayTxt = new TextField("1000");
    private final ComboBox<String> testerCombo = new ComboBox<>();
    private final Button testerBtn = new Button("CONNECT");
    private final TextArea testerInfo = new TextArea();
    private final TextField channelListTxt = new TextField();
    private final CheckBox saveVerdictCB = new CheckBox("Save the report");
    private final Button recordBtn = new Button("REPORT FILE");
    private final Label fileEmptyWarn = new Label("No report file chosen");
    /**
     * Set in buildStep before txRows or rxRows, which read it to decide whether to add the PHY
     * rows; phy() reads it again later.
     */
    private boolean phyAvailable;
    /**
     * True between a START click and the matching STOP. The channel handlers retune only while it
     * is set.
     */
    private boolean running;

    /**
     * Takes the port list from ModelFx.comPortsPropty and updates the combo on the FX thread. Null
     * and "-" leave the combo unchanged, "" empties it, and "A;B" gives two items.
     */
    private final ChangeListener<String> portsListener = (observable, oldValue, newValue) -> Platform.runLater(() -> {
        if (newValue != null && !"-".equals(newValue)) {
            testerCombo.getItems().setAll(newValue.isEmpty() ? new String[0] : newValue.split(";"));
        }
    });

    /**
     * @param step         the step of this panel
     * @param devList      the serial ports, for the tester step
     * @param channel      the initial channel
     * @param dutConnected true when the DUT is open
     * @param phyIndex     the initial PHY index
     */
    public BleRFTestJavaFX(String step, BlePaneJavaFX pane, ModelFx model, String[] devList, int channel,
            boolean dutConnected, int phyIndex) {
        this.step = step;
        this.pane = pane;
        this.model = model;
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/BleRFTest.fxml"));
        // Root and controller are this object, so the @FXML fields stepGrid and actionBtn get
        // injected. load must run before buildStep uses them, and a load failure is only logged.
        loader.setRoot(this);
        loader.setController(this);
        try {
            loader.load();
        } catch (IOException e) {
            LOGGER.error("Could not load BleRFTest.fxml", e);
        }
        powerCombo.getItems().setAll(powers);
        powerCombo.setValue(powers.get(0));
        channelCombo.getItems().setAll(new Frequency());
        // Clamps the initial channel index to 0..39, so 45 selects index 39 and -3 selects 0.
        channelCombo.getSelectionModel().select(Math.max(0, Math.min(channel, 39)));
        payloadCombo.getItems().setAll(PAYLOADS);
        payloadCombo.getSelectionModel().select(0);
        phyCombo.getItems().setAll(PHYS);
        phyCombo.getSelectionModel().select(Math.max(0, Math.min(phyIndex, PHYS.size() - 1)));
        modulationCombo.getItems().setAll("Standard", "Stable");
        modulationCombo.getSelectionModel().select(0);
        modeCombo.getItems().setAll(TRANSMITTER, TONE);
        modeCombo.setValue(TRANSMITTER);
        testerInfo.setEditable(false);
        testerInfo.setPrefRowCount(4);
        if (devList != null) {
            testerCombo.getItems().setAll(devList);
        }
        // buildStep runs first so the button has its handler. dutIsConnected then disables the
        // button unless the DUT is open, except on the tester step.
        buildStep();
        dutIsConnected(dutConnected);
    }

    private void row(String label, Node control) {
        // Appends a label and a control at the next free row index, so rows appear in the order of
        // the calls.
        stepGrid.addRow(stepGrid.getRowCount(), new Label(label), control);
    }

    private void buildStep() {
        switch (step) {
            case "TX_TEST":
                phyAvailable = pane.isAvailableCommand("HCI_LE_ENHANCED_TRANSMITTER_TEST");
                row("Mode", modeCombo);
                txRows();
                // Changing the channel while a test runs retunes it at once, as a tone or TX
                // frequency change depending on the mode. While stopped, the choice is only read
                // at the next START.
                channelCombo.setOnAction(event -> {
                    if (running) {
                        if (TONE.equals(modeCombo.getValue())) {
                            pane.changeToneFreq(channel());
                        } else {
                            pane.changeTxFreq(channel());
                        }
                    }
                });
                actionBtn.setText(START);
                actionBtn.setOnAction(event -> runTransmitter());
                break;
            case "RX_TEST":
                phyAvailable = pane.isAvailableCommand("HCI_LE_ENHANCED_RECEIVER_TEST");
                rxRows();
                row("RSSI every (ms)", rssiCB);
                row("", rssiDelayTxt);
                channelCombo.setOnAction(event -> {
                    if (running) {
                        pane.changeRxFreq(channel());
                    }
                });
                actionBtn.setText(START);
                actionBtn.setOnAction(event -> runReceiver());
                break;
            case "CONNECT_TESTER":
                row("Tester port", testerCombo);
                row("", testerBtn);
                row("Tester", testerInfo);
                // Removing the listener before adding it keeps a single registration across
                // repeated clicks. The port list then arrives through the property.
                testerCombo.setOnMouseClicked(event -> {
                    ModelFx.comPortsPropty.removeListener(portsListener);
                    ModelFx.comPortsPropty.addListener(portsListener);
                    pane.getComPortsList();
                });
                testerBtn.setOnAction(event -> pane.testerOpenClose(testerCombo.getValue()));
                actionBtn.setText("NEXT");
                actionBtn.setOnAction(event -> pane.setNextRfTestStep("TX_PER_TEST"));
                // The NEXT button follows the tester state and is enabled only once the tester is
                // open.
                setTesterInformation(model.isTesterOpenned());
                break;
            case "TX_PER_TEST":
                // The PHY row here depends on what the tester supports rather than the DUT, since
                // these are the tester's TX settings.
                phyAvailable = pane.isAvailableTesterCommand("HCI_LE_ENHANCED_TRANSMITTER_TEST");
                txRows();
                actionBtn.setText("NEXT");
                actionBtn.setOnAction(event -> {
                    pane.setPERTXParameters(level(), channel(), dataLength(), payloadCombo.getSelectionModel().getSelectedIndex(), phy());
                    pane.setNextRfTestStep("RX_PER_TEST");
                });
                break;
            case "RX_PER_TEST":
                phyAvailable = pane.isAvailableCommand("HCI_LE_ENHANCED_RECEIVER_TEST");
                rxRows();
                actionBtn.setText("NEXT");
                actionBtn.setOnAction(event -> {
                    pane.setPERRXParameters(channel(), phy(), modulationCombo.getSelectionModel().getSelectedIndex());
                    pane.setNextRfTestStep("TESTS_SETTINGS");
                });
                break;
            default:
                row("RSSI every (ms)", rssiCB);
                row("", rssiDelayTxt);
                row("Channels (e.g. 0,5,10-12)", channelListTxt);
                row("", saveVerdictCB);
                row("", recordBtn);
                row("", fileEmptyWarn);
                // The warning is shown when recordRFReport(true) returns false and hidden when it
                // returns true.
                recordBtn.setOnAction(event -> fileEmptyWarn.setVisible(!pane.recordRFReport(true)));
                actionBtn.setText(START);
                actionBtn.setOnAction(event -> runPer());
                break;
        }
    }

    private void txRows() {
        row("PA level", powerCombo);
        row("Channel", channelCombo);
        row("Length of data (bytes)", dataLengthTxt);
        row("Packet payload", payloadCombo);
        if (phyAvailable) {
            row("PHY", phyCombo);
        }
    }

    private void rxRows() {
        row("Channel", channelCombo);
        if (phyAvailable) {
            row("PHY", phyCombo);
            row("Modulation index", modulationCombo);
        }
    }

    private int level() {
        // Maps the items of powers in reverse: with n entries, the first gives n - 1 and the last
        // gives 0. For example, index 1 of 4 gives 2.
        return powers.size() - 1 - powers.indexOf(powerCombo.getValue());
    }

    private int channel() {
        // The selected index itself is the channel number passed to the pane.
        return channelCombo.getSelectionModel().getSelectedIndex();
    }

    private int dataLength() {
        // Accepts one to three digits, capped at 255; anything else falls back to 37. "300" gives
        // 255, while "1000", "" or "abc" give 37.
        return dataLengthTxt.getText().matches("\\d{1,3}") ? Math.min(255, Integer.parseInt(dataLengthTxt.getText())) : 37;
    }

    private int phy() {
        // The PHY index counts from 1, so LE 1M gives 1 and LE Coded S2 gives 4.
        return phyAvailable ? phyCombo.getSelectionModel().getSelectedIndex() + 1 : NO_PHY;
    }

    private int rssiDelay() {
        // Accepts up to six digits, "0" included; anything else gives 1000.
        return rssiDelayTxt.getText().matches("\\d{1,6}") ? Integer.parseInt(rssiDelayTxt.getText()) : 1000;
    }

    private void runTransmitter() {
        // The flag flips first, so the first argument, !running, is true on the click that stops
        // and false on the click that starts.
        running = !running;
        actionBtn.setText(running ? STOP : START);
        if (TONE.equals(modeCombo.getValue())) {
            pane.startTone(!running, level(), channel());
        } else {
            pane.startTransmitter(!running, level(), channel(), dataLength(),
                    payloadCombo.getSelectionModel().getSelectedIndex(), phy());
        }
        // The mode is locked while running, so the stop click goes to the same kind of test that
        // was started.
        modeCombo.setDisable(running);
    }

    private void runReceiver() {
        running = !running;
        actionBtn.setText(running ? STOP : START);
        pane.startReceiver(!running, channel(), rssiCB.isSelected(), rssiDelay(), phy(),
                modulationCombo.getSelectionModel().getSelectedIndex());
        // Locked while running, so the RSSI choice sent with the stop matches the one sent with
        // the start.
        rssiCB.setDisable(running);
    }

    private void runPer() {
        // On this path running stays true until stopPER clears it. The stop call needs no channel
        // list, so an empty one is sent.
        if (running) {
            // The counts of the stopped test end it (stopPER), so that they reach the report.
            pane.startPer(false, rssiCB.isSelected(), rssiDelay(), new ArrayList<>());
            pane.setTestOngoing(false);
        } else {
            running = true;
            actionBtn.setText(STOP);
            pane.setTestOngoing(true);
            // setPathFile is called before startPer, so it finishes before the first measurement
            // is requested.
            pane.setPathFile();
            pane.startPer(true, rssiCB.isSelected(), rssiDelay(), channels(channelListTxt.getText()));
        }
    }

    /**
     * @param list RF channels separated by commas, with ranges such as 10-12
     * @return the channels, or none when the list is not valid
     */
    static List<Integer> channels(String list) {
        // Examples: "0,5,10-12" gives 0, 5, 10, 11, 12; "38-45" stops at 39; "12-10" gives
        // nothing; "1,1" keeps both; "5-" gives 5.
        List<Integer> channels = new ArrayList<>();
        try {
            for (String item : list.split(",")) {
                String[] range = item.trim().split("-");
                // Empty items, such as those in ",,", or a leading "-" as in "-3", are skipped.
                if (!range[0].isEmpty()) {
                    int first = Integer.parseInt(range[0].trim());
                    int last = range.length > 1 ? Integer.parseInt(range[1].trim()) : first;
                    for (int channel = first; channel <= last && channel < 40; channel++) {
                        channels.add(channel);
                    }
                }
            }
        } catch (NumberFormatException e) {
            // Any number that cannot be parsed, such as "a" or "1-x", drops the whole list rather
            // than just the bad item.
            channels.clear();
        }
        return channels;
    }

    /**
     * The PER test has ended: the report is saved, and the panel is ready for the next one, which
     * saves a report only when "Save the report" is ticked again and a file is chosen.
     */
    public void stopPER() {
        // running is cleared at once on the caller's thread, while the controls change later on
        // the FX thread. recordRFReport(false) is called on the caller's thread, not inside the
        // runLater block.
        running = false;
        Platform.runLater(() -> {
            actionBtn.setText(START);
            saveVerdictCB.setSelected(false);
            fileEmptyWarn.setVisible(true);
            // After the point of the last measurement, which is already queued.
            pane.setTestOngoing(false);
        });
        pane.recordRFReport(false);
    }

    /**
     * @param connected true to show the versions of the open tester
     */
    public void setTesterInformation(boolean connected) {
        testerBtn.setText(connected ? "DISCONNECT" : "CONNECT");
        // The tester versions arrive as one ';'-separated string and are shown one per line.
        testerInfo.setText(connected ? model.getTesterVersions().replace(";", "\n") : "");
        testerCombo.setDisable(connected);
        // actionBtn is enabled only while the tester is open.
        actionBtn.setDisable(!connected);
    }

    public void testerOpenError() {
        // A failed open shows the disconnected state: CONNECT, empty info, port combo enabled and
        // NEXT disabled.
        setTesterInformation(false);
    }

    public boolean getSaveVerdictCB() {
        return saveVerdictCB.isSelected();
    }

    public boolean getFileEmptyWarnIsVisible() {
        return fileEmptyWarn.isVisible();
    }

    public void setFileEmptyWarnVisible(boolean visible) {
        fileEmptyWarn.setVisible(visible);
    }

    public void disableActions(boolean disable) {
        actionBtn.setDisable(disable);
    }

    public void dutIsConnected(boolean connected) {
        // The tester step ignores the DUT state, because its button follows the tester through
        // setTesterInformation.
        if (!"CONNECT_TESTER".equals(step)) {
            actionBtn.setDisable(!connected);
        }
    }

    public boolean isRssiSelected() {
        return rssiCB.isSelected();
    }
}
