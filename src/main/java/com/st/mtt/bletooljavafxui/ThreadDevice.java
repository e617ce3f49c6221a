/*
 * Draws one mesh device as a pane loaded from FXML and lets the user drag it inside the
 * controller's plan area. initNodeLayout sizes the labels, logo and border from the controller's
 * active size settings and the plan width. On the first width change, one deferred pass rescales
 * fonts, places the labels and reruns collision checks. A drag starting on the node installs this
 * node's over and dropped handlers on the parent: drag-over moves and clamps the node and checks
 * collisions, and drop runs final checks and then calls updateRemDevice. A single click slides an
 * InfoBox into the controller's left pane.
 */
package com.st.mtt.bletooljavafxui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.stage.Screen;
import javafx.util.Duration;

public class ThreadDevice extends AnchorPane {

    @FXML
    AnchorPane rootPane;
    @FXML
    Label idBar;
    @FXML
    Rectangle border;
    @FXML
    Label nickNameBar;
    @FXML
    ImageView logo;

    /**
     * Built in buildNodeDragHandlers and set on the parent only when a drag starts on this node,
     * so the parent's drag events move the node whose drag began most recently.
     */
    private EventHandler<DragEvent> mContextDragOver;
    private EventHandler<DragEvent> mContextDragDropped;

    private ThreadDeviceType mType = null;

    /**
     * Offset of the press point from the node's centre, in unscaled local units; relocateToPoint
     * multiplies it by the zoom value so the node keeps the same grab point under the cursor.
     */
    private Point2D mDragOffset = new Point2D(0.0, 0.0);
    /**
     * Lets the anonymous handlers below refer to the node, where plain this would mean the
     * handler.
     */
    private final ThreadDevice self = this;
    private MeshTabController root;

    /**
     * Scene coordinates of the previous drag event; each drag-over moves the node by the
     * difference and then stores the new position here.
     */
    private double mouseAnchorX;
    private double mouseAnchorY;

    /**
     * Links attached to this node; drag start resets their ellipses and the first layout pass
     * recomputes their curves.
     */
    private ArrayList<ThreadLink> linkList = new ArrayList<>();

    private int idPerso = 0;
    private int role = 0;
    private String macAddress = "";
    private String nickName = "";
    private double uncaughtSince = 0;
    /**
     * Set by the constructor; setRole forces it to -1 for any role other than 1.
     */
    private int parentId;

    private boolean connected = false;
    /**
     * Toggled by setConnected so stylesheets can style connected devices through the "connected"
     * pseudo-class.
     */
    private static PseudoClass connectedPseudoClass = PseudoClass.getPseudoClass("connected");

    /**
     * Makes the width listener's rescaling pass run once; after it is set, later width changes do
     * nothing.
     */
    private boolean isAlreadyDisplayed = false;

    public ThreadDevice(MeshTabController root, int pId) {
        this.root = root;
        parentId = pId;
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/ThreadDevice.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        setId(UUID.randomUUID().toString());

        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    @FXML
    private void initialize() {

        // Runs first because the logo bindings below read the fit sizes it sets.
        initNodeLayout();

        ReadOnlyDoubleProperty nH = nickNameBar.heightProperty();
        // Leaves equal gaps around two logo-width slots: (width - 2 * fitWidth) / 3; for width 120
        // and fitWidth 30, x = 20. It depends only on the nickname height, so it recomputes when
        // that height changes, not when the width does.
        DoubleBinding logoX = new DoubleBinding() {
            {
                bind(nH);
            }

            @Override
            protected double computeValue() {
                return ((getWidth() - 2 * logo.getFitWidth()) / 3);
            };
        };

        // Centres the logo in the space below the nickname bar, less the bottom stroke width; for
        // height 100, nickname 20, stroke 2 and logo 40, y = 20 + (100 - 2 - 40 - 20) / 2 = 39.
        DoubleBinding logoY = new DoubleBinding() {
            {
                bind(nH);
            }

            @Override
            protected double computeValue() {
                try {
                    return (nH.getValue()
                            + (getHeight() - self.getBorder().getStrokes().get(0).getWidths().getBottom() - logo.getFitHeight() - nH.getValue()) / 2);
                } catch (Exception e) {
                    // Used when the stroke width cannot be read, for example when no Border is set
                    // and getBorder() returns null.
                    return (nH.getValue() + (getHeight() - logo.getFitHeight() - nH.getValue()) / 2);
                }
            };
        };

        logo.xProperty().bind(logoX);
        logo.yProperty().bind(logoY);
        // Sends the logo and then the border to the back, so the border sits behind the logo and
        // both sit behind the labels.
        logo.toBack();
        border.toBack();
        buildNodeDragHandlers();

        ThreadLink mDragLink = new ThreadLink();
        mDragLink.setVisible(false);

        widthProperty().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // The flag is set before scheduling, so width changes arriving before the deferred
                // pass runs cannot schedule it again.
                if (!isAlreadyDisplayed) {
                    setIsAlreadyDisplayed(true);
                    Platform.runLater(() -> {
                        // nudge the node back and forth to force a layout refresh
                        setLayoutX(getLayoutX() + 1);
                        setLayoutY(getLayoutY() + 1);
                        setLayoutX(getLayoutX() - 1);
                        setLayoutY(getLayoutY() - 1);
                        // Recomputes each attached link's curve now that the node has a real size.
                        for (int i = 0; i < linkList.size(); i++) {
                            linkList.get(i).curveApprox();
                        }
                        Rectangle2D maxWindow = Screen.getPrimary().getVisualBounds();
                        // Scales fonts by actual width over configured node width; a width of 150
                        // against 100 gives 1.5, turning font size 12 into 18.
                        double coeff = newValue.doubleValue() / getRoot().getActiveSize().getNodeWidth();
                        double fontSize = getRoot().getActiveSize().getFontSize() * coeff;
                        idBar.setStyle("-fx-font-size:" + fontSize);
                        nickNameBar.setStyle("-fx-font-size:" + fontSize);
                        nickNameBar.setPadding(new Insets(getRoot().getActiveSize().getNickNamePadd().getTop() * coeff, 0.0, 0.0, 0.0));
                        // Centres the id label in the space below the nickname bar, less the
                        // bottom stroke width.
                        idBar.layoutYProperty().set(nickNameBar.getHeight() + ((getHeight() - getBorder().getStrokes().get(0).getWidths().getBottom() - idBar.getHeight() - nickNameBar.getHeight()) / 2));
                        // Puts the id label in the right slot: fitWidth + 2 * (width - 2 *
                        // fitWidth) / 3; for width 120 and fitWidth 30, x = 30 + 40 = 70.
                        idBar.layoutXProperty().set((logo.getFitWidth() + 2 * (newValue.doubleValue() - 2 * logo.getFitWidth()) / 3));
                        // Reruns drop collision checks on every node in reverse list order, then
                        // on every link of every node.
                        for (int i = getRoot().getNodeList().size() - 1; i >= 0; i--) {
                            ThreadDevice n = getRoot().getNodeList().get(i);
                            getRoot().checkNodeCollisionsOnDrop(n, 1);
                        }
                        for (int i = 0; i < getRoot().getNodeList().size(); i++) {
                            ThreadDevice n = getRoot().getNodeList().get(i);
                            for (int j = 0; j < n.getLinkList().size(); j++) {
                                getRoot().checkLinkCollisionsOnDrop(n.getLinkList().get(j));
                            }
                        }
                    });
                }
            }
        });

        setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent t) {
                // Only single clicks open the info box.
                if (t.getClickCount() < 2) {
                    InfoBox info = new InfoBox(self);

                    boolean exists = false;

                    // Expects leftPane to have at least one child, since it reads the last one.
                    if (getRoot().leftPane.getChildren().get(getRoot().leftPane.getChildren().size() - 1) instanceof InfoBox) {
                        InfoBox b = (InfoBox) getRoot().leftPane.getChildren().get(getRoot().leftPane.getChildren().size() - 1);
                        // Matching MAC and role means this device's box is already shown, so
                        // repeated clicks neither replace nor re-animate it.
                        if (b.getMacAddress().equals(macAddress) && b.getNode().getRole() == role) {
                            exists = true;
                        }

                    }
                    if (!exists) {
                        // An existing InfoBox for another device is replaced in place; otherwise
                        // the upper pane grows by 280 (260 + 20) and the logger is rebound with
                        // the same 280.
                        if (getRoot().leftPane.getChildren().get(getRoot().leftPane.getChildren().size() - 1) instanceof InfoBox) {
                            getRoot().leftPane.getChildren().remove(getRoot().leftPane.getChildren().size() - 1);
                        } else {
                            getRoot().leftPaneUp.setMinHeight(getRoot().leftPaneUp.getMinHeight() + 260 + 20);
                            getRoot().leftPaneUp.setMaxHeight(getRoot().leftPaneUp.getMaxHeight() + 260 + 20);
                            Platform.runLater(() -> {
                                getRoot().bindLogger(280);
                            });
                        }
                        getRoot().leftPane.getChildren().add(getRoot().leftPane.getChildren().size(), info);

                        // Slides the box in from the left, from minus the pane's width to an x
                        // offset of 4, over 300 ms.
                        Timeline timeline = new Timeline();

                        timeline.getKeyFrames().addAll(
                                new KeyFrame(Duration.ZERO, new KeyValue(info.translateXProperty(), -root.leftPane.getWidth())),
                                new KeyFrame(new Duration(300), new KeyValue(info.translateXProperty(), 4)));

                        timeline.play();
                    }
                }
            }
        });

    }

    /**
     * Drag start brings the node to the front, records the anchor and grab offset, resets each
     * attached link's ellipse and starts a drag carrying a DragContainer under the DragNode key.
     */
    public void buildNodeDragHandlers() {
        rootPane.setOnDragDetected(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                self.toFront();

                mouseAnchorX = event.getSceneX();
                mouseAnchorY = event.getSceneY();

                getParent().setOnDragOver(mContextDragOver);
                getParent().setOnDragDropped(mContextDragDropped);

                mDragOffset = new Point2D(event.getX() - (getWidth() / 2.0), event.getY() - (getHeight() / 2.0));

                ClipboardContent content = new ClipboardContent();
                DragContainer container = new DragContainer();

                container.addData("type", "");

                content.put(DragContainer.DragNode, container);
                if (!self.linkList.isEmpty()) {
                    for (int i = 0; i < self.linkList.size(); i++) {
                        self.linkList.get(i).resetEllipse(self);
                    }
                }
                startDragAndDrop(TransferMode.ANY).setContent(content);

                event.consume();
            }
        });

        // Moves the node by the mouse delta, then checks each axis by direction: a node edge past
        // the plan is stepped back inside, and a cursor too far past the opposite edge, with the
        // grab offset scaled by zoom, undoes that axis's move.
        mContextDragOver = new EventHandler<DragEvent>() {

            @Override
            public void handle(DragEvent event) {
                double deltaX = event.getSceneX() - mouseAnchorX;
                double deltaY = event.getSceneY() - mouseAnchorY;
                boolean inLimiteX = true;
                boolean inLimiteY = true;

                setLayoutX(getLayoutX() + deltaX);
                setLayoutY(getLayoutY() + deltaY);

                if (deltaY < 0) {
                    if (getBoundsInParent().getMinY() < getRoot().plan.getBoundsInParent().getMinY()
                            || event.getY() < getRoot().plan.getBoundsInParent().getMinY()) {
                        // Steps of 0.1 leave the edge at most 0.1 inside the plan's top.
                        while (getBoundsInParent().getMinY() < getRoot().plan.getBoundsInParent().getMinY()) {
                            setLayoutY(getLayoutY() + .1);
                        }
                        inLimiteY = false;
                    }
                    // The limit is the plan's bottom shifted by the zoom-scaled grab offset and
                    // border inset, so the cursor may leave the plan only as far as the grabbed
                    // point allows.
                    if (event.getY()
                            > getRoot().plan.getBoundsInParent().getMaxY() + getRoot().getZoomParameter().getValue() * (-getHeight() / 2 + mDragOffset.getY() + border.getX())) {
                        setLayoutY(getLayoutY() - deltaY);
                        inLimiteY = false;
                    }
                } else if (deltaY > 0) {
                    if (getBoundsInParent().getMaxY() > getRoot().plan.getBoundsInParent().getMaxY()
                            || event.getY() > getRoot().plan.getBoundsInParent().getMaxY()) {
                        while (getBoundsInParent().getMaxY() > getRoot().plan.getBoundsInParent().getMaxY()) {
                            setLayoutY(getLayoutY() - .1);
                        }
                        inLimiteY = false;
                    }
                    if (event.getY()
                            < getRoot().plan.getBoundsInParent().getMinY() + getRoot().getZoomParameter().getValue() * (getHeight() / 2 + mDragOffset.getY() - border.getY())) {
                        setLayoutY(getLayoutY() - deltaY);
                        inLimiteY = false;
                    }
                }

                if (deltaX < 0) {
                    if (getBoundsInParent().getMinX() < getRoot().plan.getBoundsInParent().getMinX()
                            || event.getX() < getRoot().plan.getBoundsInParent().getMinX()) {
                        while (getBoundsInParent().getMinX() < getRoot().plan.getBoundsInParent().getMinX()) {
                            setLayoutX(getLayoutX() + .1);
                        }
                        inLimiteX = false;
                    }
                    if (event.getX()
                            > getRoot().plan.getBoundsInParent().getMaxX() + getRoot().getZoomParameter().getValue() * (-getWidth() / 2 + mDragOffset.getX() + border.getX())) {
                        setLayoutX(getLayoutX() - deltaX);
                        inLimiteX = false;
                    }
                } else if (deltaX > 0) {
                    if (getBoundsInParent().getMaxX() > getRoot().plan.getBoundsInParent().getMaxX()
                            || event.getX() > getRoot().plan.getBoundsInParent().getMaxX()) {
                        while (getBoundsInParent().getMaxX() > getRoot().plan.getBoundsInParent().getMaxX()) {
                            setLayoutX(getLayoutX() - .1);
                        }
                        inLimiteX = false;
                    }
                    if (event.getX()
                            < getRoot().plan.getBoundsInParent().getMinX() + getRoot().getZoomParameter().getValue() * (getWidth() / 2 + mDragOffset.getX() - border.getX())) {
                        setLayoutX(getLayoutX() - deltaX);
                        inLimiteX = false;
                    }
                }
                // Snaps exactly under the cursor only when neither axis hit a limit and both axes
                // moved; a move with deltaX 3 and deltaY 0 keeps the delta-based position.
                if (inLimiteY && inLimiteX && (deltaX != 0 && deltaY != 0)) {
                    relocateToPoint(new Point2D(event.getSceneX(), event.getSceneY()));
                }

                // Accepting the transfer is what lets the drop event be delivered to the parent.
                event.acceptTransferModes(TransferMode.ANY);

                getRoot().checkNodeCollisionsOnDrag(self);
                for (int i = 0; i < self.getLinkList().size(); i++) {
                    getRoot().checkLinkCollisionsOnDrag(self.getLinkList().get(i));
                }

                // Stored after moving, so the next event's delta counts only new mouse motion.
                mouseAnchorX = event.getSceneX();
                mouseAnchorY = event.getSceneY();

                event.consume();
            }
        };

        mContextDragDropped = new EventHandler<DragEvent>() {

            @Override
            public void handle(DragEvent event) {

                // Final checks: this node first, then every link of every node, because links of
                // other nodes may cross this node's new position.
                getRoot().checkNodeCollisionsOnDrop(self, 1);
                for (int i = 0; i < getRoot().getNodeList().size(); i++) {
                    ThreadDevice n = getRoot().getNodeList().get(i);
                    for (int j = 0; j < n.getLinkList().size(); j++) {
                        getRoot().checkLinkCollisionsOnDrop(n.getLinkList().get(j));
                    }
                }

                event.setDropCompleted(true);

                // Deferred until after the drop event finishes on the FX thread.
                Platform.runLater(() -> {
                    getRoot().updateRemDevice(self);
                });

                event.consume();
            }
        };

    }

    public ThreadDeviceType getType() {
        return mType;
    }

    /**
     * Clears every style class, including any from the FXML, before adding the icon class; type
     * must not be null, as a switch on a null enum throws NullPointerException.
     */
    public void setType(ThreadDeviceType type) {
        mType = type;

        getStyleClass().clear();

        switch (mType) {
            case LEADER:
                getStyleClass().add("icon-leader");
                break;
            case ROUTER:
                getStyleClass().add("icon-router");
                break;
            case CHILD:
                getStyleClass().add("icon-child");
                break;
        }
    }

    /**
     * Converts the scene point to parent coordinates and subtracts half the size plus the
     * zoom-scaled grab offset; local (200, 150), size 100x60, zoom 1 and offset (10, -5) give
     * (140, 125).
     */
    public void relocateToPoint(Point2D p) {
        Point2D localCoords = getParent().sceneToLocal(p);

        relocate(
                (localCoords.getX() - (getWidth() / 2.0 + getRoot().getZoomParameter().getValue() * mDragOffset.getX())),
                (localCoords.getY() - (getHeight() / 2.0 + getRoot().getZoomParameter().getValue() * mDragOffset.getY()))
        );
    }

    /**
     * No duplicate check: registering the same link twice lists it twice.
     */
    public void registerLink(ThreadLink link) {
        linkList.add(link);
    }

    /**
     * Returns the live list, so changes made by callers affect this node.
     */
    public List<ThreadLink> getLinkList() {
        return linkList;
    }

    /**
     * Objects.equals tolerates null MAC addresses; returns false when no links exist.
     */
    public boolean containsLinkWithTarget(String macTarget) {
        for (int i = 0; i < linkList.size(); i++) {
            if (Objects.equals(linkList.get(i).getTarget().getMacAddress(), macTarget)) {
                return true;
            }
        }

        return false;
    }

    public void setIdPerso(int idPerso) {
        this.idPerso = idPerso;
    }

    public int getIdPerso() {
        return idPerso;
    }

    public int getRole() {
        return role;
    }

    /**
     * Any role other than 1 clears parentId to -1; role 1 keeps whatever parentId is stored.
     */
    public void setRole(int role) {
        this.role = role;
        if (role != 1) {
            parentId = -1;
        }
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Also renames each residual device with the same MAC, so macAddress should be set before the
     * nickname for this to match.
     */
    public void setNickName(String n) {
        nickName = n;
        nickNameBar.setText(n);
        for (ResidualDevice rD : getRoot().getRemanence()) {
            if (rD.getMacAddress().equals(macAddress)) {
                rD.setNickName(nickName);
            }
        }

    }

    public double getUncaughtSince() {
        return uncaughtSince;
    }

    public void setUncaughtSince(double uncaughtSince) {
        this.uncaughtSince = uncaughtSince;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int pId) {
        parentId = pId;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Keeps the CSS pseudo-class state in step with the field.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;

        pseudoClassStateChanged(connectedPseudoClass, this.connected);
    }

    public void setIsAlreadyDisplayed(boolean isAlreadyDisplayed) {
        this.isAlreadyDisplayed = isAlreadyDisplayed;
    }

    public MeshTabController getRoot() {
        return root;
    }

    /**
     * coeff is plan width over visible screen width minus left pane width minus 8; a 1000-wide
     * plan on a 1920-wide screen with a 300-wide pane gives about 0.62, and every size below is
     * scaled by it.
     */
    public void initNodeLayout() {
        Rectangle2D maxWindow = Screen.getPrimary().getVisualBounds();
        double coeff = getRoot().plan.getBoundsInLocal().getWidth() / (maxWindow.getWidth() - getRoot().leftPane.getWidth() - 8);
        rootPane.setPrefSize(getRoot().getActiveSize().getNodeWidth() * coeff, getRoot().getActiveSize().getNodeHeight() * coeff);
        idBar.setPrefWidth(getRoot().getActiveSize().getLogoWidth() * coeff);
        idBar.setFont(new Font(getRoot().getActiveSize().getFontSize() * coeff));
        nickNameBar.setPrefWidth(getRoot().getActiveSize().getNodeWidth() * coeff);
        nickNameBar.setFont(new Font(getRoot().getActiveSize().getFontSize() * coeff));
        nickNameBar.alignmentProperty().setValue(Pos.CENTER);
        nickNameBar.setPadding(new Insets(getRoot().getActiveSize().getNickNamePadd().getTop() * coeff, 0.0, 0.0, 0.0));
        logo.setFitHeight(getRoot().getActiveSize().getLogoHeight() * coeff);
        logo.setFitWidth(getRoot().getActiveSize().getLogoWidth() * coeff);
        // Negative offsets place the border a margin outside the node on every side.
        border.setX(-root.getActiveSize().getMarge() * coeff);
        border.setY(-root.getActiveSize().getMarge() * coeff);
        // Because x is negative, subtracting 2 * x widens the border by the margin on both sides.
        border.setWidth(getRoot().getActiveSize().getNodeWidth() * coeff - 2 * border.getX());
        border.setHeight(getRoot().getActiveSize().getNodeHeight() * coeff - 2 * border.getY());
    }
}
