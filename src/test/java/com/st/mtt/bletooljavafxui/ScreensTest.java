/*
 * Starts the JavaFX program through RfStage once for each tool mode and checks that every pane and
 * dialog it loads received all its FXML-injected fields. It then exercises screen behaviours that
 * depend on that wiring. The toolkit starts once and keeps running with no window open. The saved
 * mode is read before any test and restored after all of them, because start writes it. All scene
 * work goes through onFx, which runs a block on the FX thread and returns its result or rethrows
 * its failure; field reaches private members by reflection up the class chain. Each started
 * program's Controller is kept so every data treatment can be closed at the end.
 */
package com.st.mtt.bletooljavafxui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bleservices.GATTCharacteristics;
import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract.ToolMode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program starts through RfStage in each mode, and every pane and dialog loads from its FXML
 * with its controller: a missing fx:id, handler, image or style fails it.
 */
class ScreensTest {

    /**
     * Mode setting found before any test, put back once all are done.
     */
    private static ToolMode savedMode;
    /**
     * Controller of every program started by start, so each can be closed at the end.
     */
    private static final List<Controller> STARTED = new ArrayList<>();

    @BeforeAll
    static void startToolkit() {
        // Platform.startup throws IllegalStateException when the toolkit is already running, as it
        // is after an earlier test class started it in the same JVM.
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // The toolkit of an earlier test is used.
        }
        // Without this, hiding the last window would end the FX toolkit, and later onFx calls
        // would never run.
        Platform.setImplicitExit(false);
        savedMode = RfStage.getModeSetting();
    }

    /** As closing the window does, but without ending the process of the tests. */
    @AfterAll
    static void closeProgramsAndRestoreMode() {
        STARTED.forEach(Controller::closeDataTreatment);
        RfStage.setModeSetting(savedMode);
    }

    @Test
    void bleWindowOpensWithItsPanesAndDialogs() throws Exception {
        // The names passed are fields this check leaves out.
        BlePaneJavaFX ble = (BlePaneJavaFX) start(ToolMode.BLE);
        assertLoaded(ble, "initDeviceBtn", "advertisingEnableBtn", "advertisingBtn", "tadvProgressIcon", "deviceTitlePane");
        onFx(() -> {
            TabPane tabs = ((Tab) field(ble, "rfTestsTab")).getTabPane();
            tabs.getSelectionModel().select((Tab) field(ble, "advertisingTab"));
            // The advertising tab's anchor pane holds the advertising pane at index 0;
            // displayScanPane adds the scan pane at index 1.
            AnchorPane utilities = (AnchorPane) field(ble, "advertisingAnchorPane");
            assertLoaded(utilities.getChildren().get(0));
            ble.displayScanPane(0, "");
            assertLoaded(utilities.getChildren().get(1));
            // A notifying characteristic, subscribed and then selected again, still shows what it
            // notifies.
            RemoteScanController scan = (RemoteScanController) utilities.getChildren().get(1);
            // fillCharacteristicDetails is private, so it is reached by reflection. It runs twice
            // on one characteristic: once before its handle is in registeredNotifyList and once
            // after.
            Method select = RemoteScanController.class.getDeclaredMethod("fillCharacteristicDetails", List.class, GATTCharacteristics.class);
            select.setAccessible(true);
            Field details = RemoteScanController.class.getDeclaredField("characOrServiceList");
            details.setAccessible(true);
            // An empty detail list for the method to fill.
            details.set(scan, new ArrayList<>());
            GATTCharacteristics notifying = new GATTCharacteristics("2A37", "0x000D", "10", "0x000E");
            select.invoke(scan, details.get(scan), notifying);
            scan.registeredNotifyList.add("0x000D");
            select.invoke(scan, details.get(scan), notifying);
            // The notification carries its data after the semicolon; the characteristic's value
            // field must then show that data.
            ModelFx.AttributeNotifPropty.setValue("0x0x000E;ABCD");
            assertEquals("ABCD", ((BleService) field(scan, "characValue")).getValue());

            tabs.getSelectionModel().select((Tab) field(ble, "rfTestsTab"));
            ((RadioButton) field(ble, "txRadioBtn")).fire();
            Button next = (Button) field(ble, "testModeBtn");
            // fire() does nothing on a disabled button, so the button is enabled first.
            next.setDisable(false);
            next.fire();
            assertLoaded(((AnchorPane) field(ble, "rfTestAnchor")).getChildren().get(0));

            // These dialogs are loaded straight from their FXML and checked through the controller
            // the loader built.
            for (String dialog : List.of("/fxml/Popup.fxml", "/fxml/Ota.fxml", "/fxml/LogDetails.fxml")) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource(dialog));
                loader.load();
                assertLoaded(loader.getController());
            }
            return null;
        });
    }

    @Test
    void ieee802154WindowOpensWithItsSteps() throws Exception {
        Ieee802154PaneModeSelectionController pane = (Ieee802154PaneModeSelectionController) start(ToolMode.IEEE_802_15_4);
        assertLoaded(pane);
        Ieee802154PaneAdvController per = onFx(() -> {
            Controller controller = (Controller) field(pane, "controller");
            ModelFx model = (ModelFx) field(pane, "modelFx");
            // Each step pane is built from the selection pane's own controller, model and the pane
            // itself, all read by reflection.
            assertLoaded(new Ieee802154PaneTransmitterController(controller, pane, model));
            assertLoaded(new Ieee802154PaneReceiverController(controller, pane, model));
            Ieee802154PaneAdvController step = new Ieee802154PaneAdvController(controller, model, pane);
            assertLoaded(step);
            assertEquals(4, ((javafx.scene.layout.StackPane) field(step, "perStackPane")).getChildren().size());
            // The frame count keeps to a number, and a start without one leaves the step as it is.
            TextField frames = (TextField) field(step, "nbOfTransmittedFrame");
            frames.setText("12");
            // A text with a letter is refused, and the field keeps 12.
            frames.setText("12a");
            assertEquals("12", frames.getText());
            frames.setText("");
            Button start = (Button) field(step, "nextStack");
            start.setText("START TEST");
            // With an empty count, the start handler (called with a null event) fails to parse the
            // number, and the transition property must not move to START_ADV_TEST.
            assertThrows(NumberFormatException.class, () -> start.getOnMouseClicked().handle(null));
            assertNotEquals("START_ADV_TEST", ModelFx.transitionPropty.get());
            // Returns the step to its settings state before the popup count is taken below.
            ModelFx.transitionPropty.set("CONFIGURE_PARAM");
            return step;
        });
        // The settings step shown again keeps one channel-list popup; a stopped test that is not
        // continuous keeps the multi-channel box locked.
        GridPane settings = (GridPane) ((Node) field(per, "channelList")).getParent();
        // LabelWithPopup children of the settings grid are counted now and again after a stop and
        // a return to settings; both counts must be equal.
        long popups = onFx(() -> settings.getChildren().stream().filter(LabelWithPopup.class::isInstance).count());
        onFx(() -> {
            // STOP_ADV_TEST followed by CONFIGURE_PARAM is the path a stopped test takes back to
            // its settings.
            ModelFx.transitionPropty.set("STOP_ADV_TEST");
            ModelFx.transitionPropty.set("CONFIGURE_PARAM");
            return null;
        });
        assertEquals(popups, onFx(() -> settings.getChildren().stream().filter(LabelWithPopup.class::isInstance).count()));
        // Continuous mode was never chosen here, so the multi-channel box must still be disabled.
        assertTrue(((CheckBox) field(per, "multipleChannelCB")).isDisabled());
    }

    @Test
    void openThreadWindowOpensWithTheMeshExplorer() throws Exception {
        OpenThreadPaneJavaFX pane = (OpenThreadPaneJavaFX) start(ToolMode.OPEN_THREAD);
        assertLoaded(pane);
        onFx(() -> {
            Tab explorer = (Tab) field(pane, "exploTab");
            explorer.getTabPane().getSelectionModel().select(explorer);
            MeshTabController mesh = (MeshTabController) explorer.getContent();
            assertLoaded(mesh);
            ThreadDevice leader = new ThreadDevice(mesh, -1);
            assertLoaded(leader);
            leader.setType(ThreadDeviceType.LEADER);
            mesh.rightPane.getChildren().add(leader);
            // applyCss applies the stylesheet at once, so the styled border is present before it
            // is read.
            mesh.applyCss();
            // The mesh code reads the first border stroke of a node without a guard.
            assertFalse(leader.getBorder().getStrokes().isEmpty());
            assertLoaded(new ThreadLink());
            assertLoaded(new InfoBox(leader));
            ThreadLink link = new ThreadLink();
            // Both ends are at the same height, so the arc must start at angle 0.
            link.setArc(new Point2D(100, 200), new Point2D(300, 200));
            assertEquals(0, link.arc.getStartAngle());
            // A node that starts to move takes its links back to their own curve.
            ThreadDevice router = new ThreadDevice(mesh, -1);
            mesh.rightPane.getChildren().add(router);
            // The router sits where the arc above ends, at (300, 200).
            router.relocate(300, 200);
            link.bindEnds(leader, router);
            // moveEllipse(5) changes the link's curve. The check after the drag shows that the
            // handler set the ratio radiusY = radiusX / 8 back.
            link.moveEllipse(5);
            // A synthetic DRAG_DETECTED event on the primary button. JavaFX starts a drag-and-drop
            // only within a real gesture, so the handler throws, but only after the links were
            // reset, as the next check shows.
            MouseEvent drag = new MouseEvent(MouseEvent.DRAG_DETECTED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, true, null);
            // Out of a real gesture the drag itself cannot start.
            assertThrows(IllegalStateException.class, () -> leader.rootPane.getOnDragDetected().handle(drag));
            assertEquals(link.arc.getRadiusX() / 8, link.arc.getRadiusY(), 1e-9);
            // A project with no background, opened after one with a background, has none to erase.
            Field planHeight = MeshTabController.class.getDeclaredField("originalPlanH");
            planHeight.setAccessible(true);
            planHeight.set(mesh, 600.0);
            mesh.openProject(new ThreadExploPersistent(1, 800, Sizes.MEDIUM, null, 600, 800));
            Method newBackground = MeshTabController.class.getDeclaredMethod("handleNewBackground");
            newBackground.setAccessible(true);
            newBackground.invoke(mesh);
            // A device closed while its command tree is read starts the next tree at the root.
            Field walked = OpenThreadPaneJavaFX.class.getDeclaredField("currItem");
            // currItem is set as if the tree were being read at the dataset item when the DUT
            // closes; the CLOSE_DUT transition must reset that walk.
            walked.setAccessible(true);
            walked.set(pane, new TreeItem<>("dataset"));
            ModelFx.transitionPropty.set("CLOSE_DUT");
            return null;
        });
        // A separate FX block, queued after the one above, so the close has been handled before
        // the next command name arrives.
        onFx(() -> {
            pane.cmdListLstn.changed(null, "", "channel");
            return null;
        });
        // The name lands as the first child of the root, not under dataset.
        assertEquals("channel", onFx(() -> ((TreeItem<?>) field(pane, "dummyRoot")).getChildren().get(0).getValue()));
    }

    @Test
    void modeWithoutPaneStartsInBle() throws Exception {
        // LORA opens no pane of its own, so the program falls back to the BLE pane.
        assertTrue(start(ToolMode.LORA) instanceof BlePaneJavaFX);
    }

    /** Starts the program as its main does, with the given saved mode, and returns the mode's pane. */
    private static Object start(ToolMode mode) throws Exception {
        // The mode is stored as the saved setting before the stage starts, which is where RfStage
        // finds it while starting.
        RfStage.setModeSetting(mode);
        return onFx(() -> {
            // Stages can only be created on the FX thread, which is why the whole start runs
            // inside onFx.
            Stage stage = new Stage();
            new RfStage().start(stage);
            assertTrue(stage.isShowing());
            Object center = ((BorderPane) stage.getScene().getRoot()).getCenter();
            assertNotNull(center);
            STARTED.add((Controller) field(center, "controller"));
            return center;
        });
    }

    /** Every @FXML field of the controller, but the given ones that no code reads, was injected. */
    private static void assertLoaded(Object controller, String... unused) throws IllegalAccessException {
        List<String> skipped = Arrays.asList(unused);
        // Walks from the class up to Object, so @FXML fields declared in superclasses are checked
        // too; a failure names the class and the field.
        for (Class<?> type = controller.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field f : type.getDeclaredFields()) {
                if (f.isAnnotationPresent(FXML.class) && !skipped.contains(f.getName())) {
                    f.setAccessible(true);
                    assertNotNull(f.get(controller), type.getSimpleName() + "." + f.getName());
                }
            }
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // Tries the class and then each superclass in turn, returning the nearest declaration, and
        // throws NoSuchFieldException when none declares the name.
        for (Class<?> type = owner.getClass(); type != Object.class; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException notHere) {
                // Looked up in the superclass.
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static <T> T onFx(Callable<T> work) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        // An assertion that fails inside the block becomes the future's exception, so get throws
        // an ExecutionException that carries it; a block that does not finish within 30 seconds
        // gives a TimeoutException instead.
        Platform.runLater(() -> {
            try {
                result.complete(work.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }
}
