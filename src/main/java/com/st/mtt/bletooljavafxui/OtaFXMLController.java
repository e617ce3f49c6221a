/*
 * Runs an OTA update through static ModelFx properties. The controller sets the scan results,
 * configuration status and flash progress there, and three listeners pass each change to the UI on
 * the FX thread. configure must run before any handler, because the handlers use controller and
 * model. A run goes: scan, choose a device and an image, handleUpdateBtn starts configuration, a
 * CONFIGURED status starts flashing, then FLASHED or ABORTED resets the properties. quit removes
 * the listeners and resets the same properties.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Constant;
import com.st.mtt.bletoolgenericui.Controller;

import java.io.File;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;

/**
 * Controller of the OTA update window: scan the devices, choose one, an image file, its base
 * address and the target CPU, then update the device and follow the progress.
 */
public class OtaFXMLController {

    /**
     * The scan button's text also holds the scan state: STOP means a scan is running.
     */
    private static final String SCAN = "SCAN";
    private static final String STOP = "STOP";

    @FXML
    private ChoiceBox<String> scanModeChoice;
    @FXML
    private Button scanBtn;
    @FXML
    private ComboBox<String> deviceCombo;
    @FXML
    private TextField fileTxt;
    @FXML
    private TextField baseAddressTxt;
    @FXML
    private RadioButton cpu1Radio;
    @FXML
    private Button updateBtn;
    @FXML
    private ProgressBar progressBar;
    @FXML
    private Label statusLbl;

    private Controller controller;
    private ModelFx model;

    /**
     * On otaDevicesPropty, "-1" clears the list, an empty string means the scan found nothing, and
     * any other value is one device name that is added unless already listed.
     */
    private final ChangeListener<String> devicesListener = (observable, oldValue, newValue) -> Platform.runLater(() -> {
        if ("-1".equals(newValue)) {
            deviceCombo.getItems().clear();
        } else if (newValue.isEmpty()) {
            scanEnded("No device found");
        } else if (!deviceCombo.getItems().contains(newValue)) {
            // The devices are published when the scan ends.
            deviceCombo.getItems().add(newValue);
            // The button returns to SCAN as soon as the first new name arrives.
            scanEnded("Choose a device");
        }
    });

    private final ChangeListener<String> statusListener = (observable, oldValue, newValue) -> Platform.runLater(() -> {
        if (ModelFx.CONFIGURED.equals(newValue)) {
            statusLbl.setText("Flashing");
            // The target CPU is read when flashing starts, not when Update was pressed.
            controller.flashOtaDevices(cpu1Radio.isSelected() ? Constant.OTA_TARGET_CPU1 : Constant.OTA_TARGET_CPU2);
        } else if (ModelFx.FLASHED.equals(newValue) || ModelFx.ABORTED.equals(newValue)) {
            statusLbl.setText(ModelFx.FLASHED.equals(newValue) ? "Device updated" : "Update aborted");
            updateBtn.setDisable(false);
            // Resetting both properties clears the device list through devicesListener. It also
            // lets a later CONFIGURED count as a change, because a change listener only fires when
            // the value differs.
            ModelFx.otaConfigStatusPropty.set(ModelFx.STARTED);
            ModelFx.otaDevicesPropty.set("-1");
        }
    });

    /**
     * Progress comes as a percentage: 45 becomes 0.45 on the bar.
     */
    private final ChangeListener<Number> progressListener = (observable, oldValue, newValue) ->
            Platform.runLater(() -> progressBar.setProgress(newValue.doubleValue() / 100.0));

    public void configure(Controller controller, ModelFx model) {
        this.controller = controller;
        this.model = model;
        scanModeChoice.getItems().setAll(Constant.OTA_SCAN_MODE_ADV, Constant.OTA_SCAN_MODE_PROFILE, Constant.OTA_SCAN_MODE_ALL);
        scanModeChoice.setValue(Constant.OTA_SCAN_MODE_ADV);
        // These properties are static, so the listeners stay attached after the window goes unless
        // quit removes them.
        ModelFx.otaDevicesPropty.addListener(devicesListener);
        ModelFx.otaConfigStatusPropty.addListener(statusListener);
        ModelFx.otaFlashProgressPropty.addListener(progressListener);
    }

    @FXML
    private void handleScanBtn(ActionEvent event) {
        if (STOP.equals(scanBtn.getText())) {
            controller.stopScan();
            scanEnded("Scan stopped");
        } else {
            // Setting "-1" first empties the combo of the previous scan's devices.
            ModelFx.otaDevicesPropty.set("-1");
            scanBtn.setText(STOP);
            statusLbl.setText("Scanning");
            String mode = scanModeChoice.getValue();
            // ALL sends false for both flags, ADV sends true then false, and PROFILE sends false
            // then true.
            controller.scanOtaDevices(Constant.OTA_SCAN_MODE_ADV.equals(mode), Constant.OTA_SCAN_MODE_PROFILE.equals(mode));
        }
    }

    private void scanEnded(String status) {
        scanBtn.setText(SCAN);
        statusLbl.setText(status);
    }

    @FXML
    private void handleBrowseBtn(ActionEvent event) {
        FileChooser chooser = new FileChooser();
        // The chooser opens in the last folder used, and that folder is saved again once a file is
        // chosen.
        chooser.setInitialDirectory(new File(model.getOtaImagePath()));
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Binary Files", "*.bin"));
        File file = chooser.showOpenDialog(fileTxt.getScene().getWindow());
        if (file != null) {
            model.setOtaImagePath(file.getParent());
            fileTxt.setText(file.getAbsolutePath());
        }
    }

    @FXML
    private void handleUpdateBtn(ActionEvent event) {
        if (deviceCombo.getValue() == null || fileTxt.getText().isEmpty()) {
            statusLbl.setText("Choose a device and an image file");
            return;
        }
        model.setOtaSelectedDevice(deviceCombo.getValue());
        model.setOtaImageFile(fileTxt.getText());
        model.setOtaBaseAddress(baseAddressTxt.getText());
        progressBar.setProgress(0);
        // The button stays disabled until statusListener sees FLASHED or ABORTED. Flashing itself
        // starts only when the status turns CONFIGURED.
        updateBtn.setDisable(true);
        statusLbl.setText("Configuring the device");
        controller.configureOtaDevices();
    }

    /**
     * The window closes: stop the scan and forget the listeners.
     */
    public void quit() {
        if (STOP.equals(scanBtn.getText())) {
            controller.stopScan();
        }
        ModelFx.otaDevicesPropty.removeListener(devicesListener);
        ModelFx.otaConfigStatusPropty.removeListener(statusListener);
        ModelFx.otaFlashProgressPropty.removeListener(progressListener);
        // The reset happens after the listeners are removed, so it leaves this window's controls
        // untouched and gives the next window a cleared state.
        ModelFx.otaDevicesPropty.set("-1");
        ModelFx.otaConfigStatusPropty.set(ModelFx.STARTED);
    }
}
