/*
 * Shows an explored mesh network as draggable device nodes and links drawn over an optional
 * background image, with zoom, panning, resizing, and saving and reopening of a layout.
 * Exploration results arrive as JSON strings in model.networkExplorerPropty; the listener parses
 * them into a Network, passes it to displayNetwork to add, update, dim or drop devices and links,
 * and writes a text log. While exploring, each result schedules another exploration request five
 * seconds later. Every geometric change moves plan, border, nodes and the remanence positions
 * together, and refresh then re-runs node and link collision handling. The remanence list keeps
 * the last position and nickname per MAC address, so devices reappear where they were, and save
 * and openProject write and read these positions relative to the plan.
 */
package com.st.mtt.bletooljavafxui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;
import com.st.mtt.rfthreadplugin.explorer.Child;
import com.st.mtt.rfthreadplugin.explorer.Link;
import com.st.mtt.rfthreadplugin.explorer.Network;
import com.st.mtt.rfthreadplugin.explorer.Router;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.AccessibleAttribute;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.stage.FileChooser;
import javafx.stage.Screen;

/**
 * This class combine the MeshPane window displayed when a Mesh network is explored
 * also it gives the events handler for all the created {@link ThreadDevice} nodes
 */
public class MeshTabController extends AnchorPane implements Initializable{

  @FXML
  SplitPane basePane;
  @FXML
  AnchorPane rightPane;
  @FXML
  VBox leftPane;
  @FXML
  AnchorPane exploRoot;
  /**
   * Background image view. handleNewBackground, handleNewProject and openProject each put a new
   * ImageView in this field, so code must read the field each time rather than keep the node.
   */
  @FXML
  ImageView plan;
  @FXML
  Button saveButton;
  @FXML
  ChoiceBox sizeChoice;
  @FXML
  MenuItem openBackgroundAction;
  @FXML
  Button exploreButton;
  @FXML
  Separator separator;
  @FXML
  SplitPane leftPaneBase;
  @FXML
  Button newButton;
  @FXML
  MenuItem openProjectAction;
  /**
   * Rectangle drawn behind the plan; zoom, drag and recentring keep its scale and layout in step
   * with the plan.
   */
  @FXML
  Rectangle border;
  @FXML
  VBox logs;
  @FXML
  Label log1;
  @FXML
  Label log2;
  @FXML
  ScrollPane logScroll;
  /**
   * Reference node for bindLogger: the log scroll area starts a fixed distance below its bottom
   * edge.
   */
  @FXML
  HBox refHeightForLog;
  @FXML
  GridPane connectionGrid;
  /**
   * Frame drawn around connectionGrid; its position and size are computed from the grid's scene
   * bounds once the first layout has run.
   */
  @FXML
  Rectangle connectionBorder;
  @FXML
  TextField panidField;
  @FXML
  TextField channelField;
  @FXML
  Button okPanidBtn;
  @FXML
  Button okChannelBtn;
  @FXML
  AnchorPane leftPaneDown;
  @FXML
  AnchorPane leftPaneUp;

  /**
   * Node dimension set chosen through sizeChoice; it drives node, logo and border sizes and the
   * font sizes of the id and nickname bars.
   */
  private Sizes activeSize;
  /**
   * External-form URL of the loaded background image, or null when there is none; save writes it
   * and openProject reloads the image from it.
   */
  private String planToSave;
  //Last known positions of the devices, reused when they appear again
  private ArrayList<ResidualDevice> remanence = new ArrayList<>();
  
  /**
   * File used by a plain save; null makes save open a chooser first.
   */
  private File currentSave = null;

  /**
   * 0 while exploration results are accepted, 1 after STOP or a project reset; the network
   * listener drops any result that arrives while it is nonzero.
   */
  private int abortFlag;
  /**
   * Scene coordinates of the last drag point; each DragOver event measures its move from them and
   * then stores its own position.
   */
  private double mouseAnchorX;
  private double mouseAnchorY;
  /**
   * Built once by buildDragHandlers and installed on rightPane by handleDragPlan when a
   * secondary-button drag starts.
   */
  private EventHandler mAnchorDragOver;
  private ArrayList<ThreadDevice> nodeList;
  /**
   * Parent tab pane; its size gives the initial plan and border size and the fallback plan size in
   * openProject.
   */
  private final TabPane mainOpenThreadPane;
  /**
   * Current zoom factor; handleZoom never leaves it below 1 and initGlobalPosition puts it back to
   * 1.
   */
  private final SimpleDoubleProperty zoomParameter;
  /**
   * Last directory a project was opened from; the open chooser starts here.
   */
  private String projectsPath = System.getProperty("user.home");
  /**
   * Last directory a background was opened from; the background chooser starts here.
   */
  private String backgroundsPath = System.getProperty("user.home");
  //Used for node/link collision display
  private ColorAdjust colorAdjust = new ColorAdjust();
  /**
   * Reference to this controller for the anonymous listeners and for the ThreadDevice constructors
   * in displayNetwork.
   */
  private final MeshTabController self;
  private Controller controller;
  /**
   * True from EXPLORE until STOP; only while it is true does a received result schedule the next
   * request.
   */
  private boolean exploreON = false;
  /**
   * Daemon timer holding the pending exploration request. A cancelled Timer accepts no new tasks,
   * so each cycle puts a fresh Timer here.
   */
  private Timer exploreTimer = new Timer(true);
  /////////////////////
  //STATIC variables//
  ///////////////////
  private static final int LIMIT_ARC = 300;
  /**
   * Must equal one of the sizeChoice items added in initialize, or selecting it selects nothing.
   */
  private static final String STANDARD_SIZE = "Medium";
  /**
   * Button text while an exploration runs; other methods compare the button text with it to tell
   * whether exploring is on.
   */
  private static final String STOP_EXPLORE = "STOP";
  private static final String SAVE_EXTENSION = ".txt";
  /////////////////////////
  //END OF STATIC section//
  /////////////////////////
  private final String CSS_FONT_SIZE = "-fx-font-size:";
  /**
   * Natural height and width of the loaded background image; -1 means no image, and several
   * methods take their no-background branch on that value.
   */
  private double originalPlanH = -1;
  private double originalPlanW = -1;
  private ModelFx model;
  
   /**
    * Extract the connectivity information (parentID/role/connectedDevices) from the exploration
    */
  private ChangeListener<String> networkExplorerProptyListener = new ChangeListener<String>() {
    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
      // Parsing runs on the thread that set the property; the empty-string test happens later
      // inside the runLater block, so an empty value never reaches displayNetwork.
      Gson gson = new GsonBuilder().create();
      Network network = gson.fromJson(newValue, Network.class);
      // All node and label changes are deferred to the JavaFX application thread.
      Platform.runLater(()->{
        // A result that arrives after STOP, after a project reset or after openProject, when
        // abortFlag is 1, is ignored entirely.
        if(!newValue.equals("") && self.abortFlag == 0){
          AdvParams.LOGGER.debug("network found: "+newValue);
          displayNetwork(network);
          // The previous log moves to log2 so the two most recent explorations stay visible; log1
          // receives the new one.
          log2.setText(log1.getText());
          StringBuilder s = new StringBuilder();
          String role = "";
          for(Router r : network.getRouterList()){
            // Role codes: -1 is the leader, 0 a router, 1 an end device; any other value is logged
            // as Unknown.
            switch(r.getRole()){
              case -1:
                role="Leader";
                break;
              case 0:
                role = "Router";
                break;
              case 1:
                role = "End device";
                break;
              default:
                role="Unknown";
                break;
            }
            // One block per router: its ID, role, the destination MAC of each of its links and the
            // ID of each child, or a No children line.
            s.append("\nRouter ID: "+r.getID()+"\nRole: "+role+"\nNeighbors:");
            
            for(Link l : r.getLinkList()){
              s.append("\n    Router "+l.getDestMacAddress());
            }
            if(!r.getChList().isEmpty()){
              s.append("\nChildren: ");
              for(Child c : r.getChList()){
                s.append("\n    Child "+c.getID());
              }
            }
            else{
              s.append("\nNo children");
            }
          }
          SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
          log1.setText("LOG at "+format.format(new Date())+" :"+s.toString()+"\n\n        - - - - - - - - - - - - - - - - -");
          // While exploring, each received result arms one new request five seconds later, so
          // polling goes on only as long as results keep arriving.
          if(exploreON){
            // A new daemon Timer is needed because the previous one was cancelled by
            // abortExploreTimer, and a cancelled Timer cannot schedule.
            exploreTimer = new Timer("Command timeout", true);
            exploreTimer.schedule(new TimerTask(){
              @Override
              public void run(){
                // Cancels the timer that runs this very task, so the field is free before the next
                // result creates a new one; the request then goes out from the timer thread.
                abortExploreTimer();
                controller.exploreThreadNetwork(model.getComPortSelected());
              }
            }, 5000);
          }
        }
      });
      // Resetting to an empty string makes the next identical JSON string still count as a change;
      // the reset fires this listener once more with an empty value, which only queues a task that
      // does nothing.
      model.networkExplorerPropty.setValue("");
    }
  };
  
  private ChangeListener<String> panidProptyListener = new ChangeListener<String>(){
    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue){
      // A non-empty value from the model is shown in the PAN ID field; the property is then
      // cleared so that the same value reported again fires the listener.
      if(!newValue.equals("")){
	panidField.setText(newValue);
      }
      model.panidPropty.setValue("");
    }
    
  };
  
  private ChangeListener<String> channelProptyListener = new ChangeListener<String>(){
    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue){
      // Same pattern as the PAN ID listener: show the reported channel, then clear the property so
      // that a repeated value is seen again.
      if(!newValue.equals("")){
	channelField.setText(newValue);
      }
      model.channelPropty.setValue("");
    }
    
  };
    

  /**
    * Constructor
    * @param parent 
    */
  protected MeshTabController(TabPane parent, Controller mainController, ModelFx mainModel){
    // The FXML is loaded with this object as both root and controller, so the @FXML fields are
    // injected into this instance.
    FXMLLoader fxmlLoader = new FXMLLoader(this.getClass().getResource("/fxml/MeshPane.fxml"));
    fxmlLoader.setRoot(this);
    fxmlLoader.setController(this);
    
    try {
        fxmlLoader.load();
    } catch (IOException exception) {
      AdvParams.LOGGER.error("Could not Load MeshPane.fxml file");
      AdvParams.LOGGER.error(exception.toString());
      // Without its layout the pane cannot work, so a load failure ends the JavaFX application.
      Platform.exit();
    }
    self = this;
    mainOpenThreadPane = parent;
    controller = mainController;
    model = mainModel;
    nodeList = new ArrayList<>();
    zoomParameter = new SimpleDoubleProperty(1);
    // Brightened, slightly desaturated effect shared by collision highlighting and by devices
    // missing from recent explorations.
    colorAdjust.setBrightness(0.6);
    colorAdjust.setSaturation(-0.2);
    activeSize = Sizes.MEDIUM;
    // Results are accepted from the start.
    abortFlag = 0;
    channelField.setText("");
    panidField.setText("");
    
  }
  
  /**
   * Fills the size choice, binds sizes, installs the resize, maximize and size listeners and the
   * Enter-key handlers, and registers the three model listeners that removeListeners later
   * detaches.
   */
  @Override
  public void initialize(URL location, ResourceBundle resources){
    //size Choice box init
    sizeChoice.getItems().removeAll(sizeChoice.getItems());
    // The order matters: the size listener maps index 0, 1 and 2 to SMALL, MEDIUM and LARGE.
    sizeChoice.getItems().addAll("Small","Medium","Large");
    // The selection is made before the size listener is added, so the initial Medium selection
    // triggers no resize pass.
    sizeChoice.getSelectionModel().select(STANDARD_SIZE);
    
    //Prevent nodes to be displayed outside the scrollPane
    basePane.minHeightProperty().bind(exploRoot.heightProperty());
    // Keeps the split pane at least as large as exploRoot so nodes are not drawn outside the
    // scroll pane.
    basePane.minWidthProperty().bind(exploRoot.widthProperty());
    
    // The drag handler must exist before handleDragPlan installs it.
    buildDragHandlers();
    //ensure that the plan and its border is on the very back
    plan.toBack();
    // The border goes behind everything too, including the plan it frames.
    border.toBack();
    
    plan.layoutXProperty().set(0);
    plan.layoutYProperty().set(0);
    // With no image the plan is stretched to the area given below rather than kept at an aspect
    // ratio.
    plan.setPreserveRatio(false);
    
    //the following is used to resize the nodes of the explored network
    Platform.runLater(()->{
      // Parent sizes are known only after the first layout pass, hence runLater. The visible
      // drawing width used throughout is the tab width minus the left pane minus 8 px; the height
      // is the tab height minus 45 px.
      exploRoot.requestFocus();
      exploRoot.setMinWidth(leftPaneBase.getPrefWidth()+20);
      plan.fitWidthProperty().setValue(mainOpenThreadPane.getWidth() - leftPane.getWidth()-8);
      border.setWidth(mainOpenThreadPane.getWidth() - leftPane.getWidth()-8);
      plan.fitHeightProperty().setValue(mainOpenThreadPane.getHeight()-45);
      border.setHeight(mainOpenThreadPane.getHeight()-45);
      // Centres the plan and the border vertically inside exploRoot.
      plan.setLayoutY((exploRoot.getHeight() - plan.getBoundsInParent().getHeight())/2);
      border.setLayoutY((exploRoot.getHeight() - border.getBoundsInParent().getHeight())/2);
      // No info box offset yet, so the log area is bound with 0 extra height.
      bindLogger(0);
      
      // Both bounds are taken in scene coordinates; their minY difference is the grid's top
      // relative to exploRoot, and the frame is drawn 2 px above it and a few pixels larger than
      // the grid.
      Bounds gridBounds = connectionGrid.localToScene(connectionGrid.getBoundsInLocal());
      Bounds exploBounds = exploRoot.localToScene(exploRoot.getBoundsInLocal());
      double y = gridBounds.getMinY() - exploBounds.getMinY();
      connectionBorder.setLayoutY(y-2);
      connectionBorder.setHeight(gridBounds.getHeight()+3);
      connectionBorder.setWidth(gridBounds.getWidth()+2);
    });
    
    // A height change passes the current width as both new and old width, so rightPaneResize sees
    // no horizontal change.
    exploRoot.heightProperty().addListener(new ChangeListener<Number>(){
      @Override
      public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue){
        rightPaneResize(exploRoot.getWidth(), exploRoot.getWidth(), newValue.doubleValue(), oldValue.doubleValue());
      }
    });
    
    // A width change passes the current height twice, so only the horizontal resize applies.
    exploRoot.widthProperty().addListener(new ChangeListener<Number>(){
      @Override
      public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue){
        rightPaneResize(newValue.doubleValue(), oldValue.doubleValue(), exploRoot.getHeight(), exploRoot.getHeight());
      
      }
    });
    
    // After maximize or restore, collisions and links are recomputed once the new layout has run.
    model.maximizedProp.addListener((observable, oldValue, newValue)->{
        Platform.runLater(()->{
          refresh();
        });
    });
    
    //The listener that resize/re-position all the elements based on the new selected size by the user
    sizeChoice.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>(){
      @Override
      public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
        // An index outside 0 to 2, such as -1 when nothing is selected, falls back to MEDIUM.
        switch(newValue.intValue()){
          case 0:
            activeSize = Sizes.SMALL;
            break;
          case 1:
            activeSize = Sizes.MEDIUM;
            break;
          case 2:
            activeSize = Sizes.LARGE;
            break;
          default:
            activeSize = Sizes.MEDIUM;
            break;
        }
        // Each node is rebuilt from the nominal size times coeff, the ratio of the current plan
        // width to the full-screen drawing width. Example: plan 900 px, screen 1920 px, left pane
        // 300 px gives coeff 900/1612, about 0.56.
        for(int i = 0; i<nodeList.size(); i++){
          ThreadDevice n = nodeList.get(i);
          n.setIsAlreadyDisplayed(false);
          Rectangle2D maxWindow = Screen.getPrimary().getVisualBounds();
          double coeff = plan.getBoundsInLocal().getWidth()/(maxWindow.getWidth()-leftPane.getWidth()-8);
          n.rootPane.setPrefSize(activeSize.getNodeWidth()*coeff, activeSize.getNodeHeight()*coeff);
          n.idBar.setPrefWidth(activeSize.getLogoWidth()*coeff);
          n.nickNameBar.setPrefWidth(activeSize.getNodeWidth()*coeff);
          n.logo.setFitHeight(activeSize.getLogoHeight()*coeff);
          n.logo.setFitWidth(activeSize.getLogoWidth()*coeff);
          // The border reaches marge*coeff beyond each side and up to the top of the nickname bar;
          // width is nodeWidth*coeff minus twice the negative X, that is nodeWidth*coeff plus
          // 2*marge*coeff.
          n.border.setX(-activeSize.getMarge()*coeff);
          n.border.setY(-n.nickNameBar.getPrefHeight());
          n.border.setWidth(activeSize.getNodeWidth()*coeff - 2*n.border.getX());
          n.border.setHeight((activeSize.getNodeHeight()+activeSize.getMarge())*coeff - n.border.getY());
        }
        // The +1/-1 change of prefWidth forces a new layout pass after the resize, and
        // resetEllipse then re-anchors each link's arc on the resized node.
        Platform.runLater(()->{
          for(int i=0; i<nodeList.size(); i++){
            nodeList.get(i).setPrefWidth(nodeList.get(i).getPrefWidth()+1);
            nodeList.get(i).setPrefWidth(nodeList.get(i).getPrefWidth()-1);
            for(int j=0; j<nodeList.get(i).getLinkList().size(); j++){
              nodeList.get(i).getLinkList().get(j).resetEllipse(nodeList.get(i));
            }
          }
        });
      }
    });
    
    panidField.setOnKeyPressed(new EventHandler<KeyEvent>(){
      @Override
      public void handle(KeyEvent event){
	// Enter applies the value as the OK button does, then moves focus to this pane.
	if(event.getCode().equals(KeyCode.ENTER)){
	  setPanid();
	  requestFocus();
	}
      }
    });
    
    channelField.setOnKeyPressed(new EventHandler<KeyEvent>(){
      @Override
      public void handle(KeyEvent event){
	// Enter applies the channel as the OK channel button does, then takes focus off the field.
	if(event.getCode().equals(KeyCode.ENTER)){
	  setChannel();
	  requestFocus();
	}
      }
    });
    
    // These listeners stay registered until removeListeners is called.
    model.networkExplorerPropty.addListener(networkExplorerProptyListener);
    model.panidPropty.addListener(panidProptyListener);
    model.channelPropty.addListener(channelProptyListener);
    
  } //end of initialize()
 
  
  /**
   * Sends the PAN ID typed in the field, or "-1" when the input is rejected.
   */
  private void setPanid(){
    // Empty input or input containing a space is rejected as "-1" without parsing.
    if(panidField.getText().isEmpty() || panidField.getText().contains(" ")){
      controller.panidConfig(model.getComPortSelected(), "-1");
    }
    else{
      int panid = -1;
      try{
        // The text is parsed as hexadecimal; a parse failure leaves -1, so e.g. "0x1234" or "zz"
        // ends up sent as "-1".
        panid = Integer.parseInt(panidField.getText(), 16);
      }
      catch(NumberFormatException nE){
	AdvParams.LOGGER.error("Wrong format of panid: must be in hexa, between 0x0000 and 0xffff");
      }
      // Accepted range is 0 to 65534 (0xFFFE) and the text is sent exactly as typed. Example:
      // "abcd" is 43981 and is sent as "abcd"; "ffff" is 65535 and becomes "-1".
      if(panid >= 0 && panid <= 65534){
        controller.panidConfig(model.getComPortSelected(), panidField.getText());
      }
      else{
         controller.panidConfig(model.getComPortSelected(), "-1");
      } 
    }
  }
  
  /**
   * Sends the channel typed in the field, or "-1" when the input is rejected.
   */
  private void setChannel(){
    if(channelField.getText().isEmpty() || channelField.getText().contains(" ")){
      controller.channelConfig(model.getComPortSelected(), "-1");
      AdvParams.LOGGER.error("Wrong format of channel: must be in decimal between 11 and 26");
    }
    else{
      // A parse failure leaves 0, which is outside the accepted range and so ends up sent as "-1".
      int  i = 0;
      try{
        i = Integer.parseInt(channelField.getText());
      }
      catch(NumberFormatException nE){
	AdvParams.LOGGER.error("Wrong format of channel: must be in decimal between 11 and 26");
      }
      // Only decimal 11 to 26 is sent, as typed. Example: "15" is sent; "27" or "9" becomes "-1".
      if(i >= 11 &&  i <= 26){
        controller.channelConfig(model.getComPortSelected(), channelField.getText());
      }
      else{
        controller.channelConfig(model.getComPortSelected(), "-1");
      }
    }
  }
  
  /**
   * Only builds the DragOver handler that pans plan, border, nodes and residual positions
   * together; handleDragPlan installs it when a drag starts.
   */
  private void buildDragHandlers(){
    mAnchorDragOver = new EventHandler<DragEvent>(){

      /**
       * Translates the background plan and its border, together with the devices
       * and the residual positions, as long as the plan stays within its limits
       */
      @Override
      public void handle(DragEvent event){
        // Movement since the previous DragOver event, in scene coordinates.
        double deltaX = event.getSceneX() - mouseAnchorX;
        double deltaY = event.getSceneY() - mouseAnchorY;

        // move plan and its border
        plan.setLayoutX(plan.getLayoutX() + deltaX);
        // The plan and border are moved first and tested afterwards; a move that breaks the limits
        // is undone below.
        plan.setLayoutY(plan.getLayoutY() + deltaY);
        
        border.setLayoutX(border.getLayoutX() + deltaX);
        border.setLayoutY(border.getLayoutY() + deltaY);
        
        boolean inLimiteX = true;
        boolean inLimiteY = true;
        // check if border will or not get outside visible screen
        if(plan.getBoundsInParent().getWidth() < exploRoot.getWidth() - leftPane.getWidth() - 8){
          // Plan narrower than the view: a rightward move is refused once its left edge lies right
          // of the centred position (V-w)/2, a leftward move once it lies left of it. Example:
          // view 1000, plan 600, centred minX 200; dragging to minX 205 gives 410 > 400 and is
          // undone, so a small plan stays centred.
          if(deltaX > 0){
            if(2*plan.getBoundsInParent().getMinX() > exploRoot.getWidth() - leftPane.getWidth() - 8 - plan.getBoundsInParent().getWidth()){
              inLimiteX = false;
            }
          }
          if(deltaX < 0){
            if(2*plan.getBoundsInParent().getMinX() < exploRoot.getWidth() - leftPane.getWidth() - 8 - plan.getBoundsInParent().getWidth()){
              inLimiteX = false;
            }
          }
        }
        else{
          // Plan wider than the view: a rightward move is refused once the left edge leaves a gap
          // (minX > 0), a leftward move once the right edge comes inside the view, so the plan
          // keeps covering the visible area.
          if(deltaX > 0){
            if(plan.getBoundsInParent().getMinX() > 0){
              inLimiteX = false;
            }
          }
          if(deltaX < 0){
            if(plan.getBoundsInParent().getMinX() + plan.getBoundsInParent().getWidth() < exploRoot.getWidth() - leftPane.getWidth() - 8){
              inLimiteX = false;
            }
          }
        }
        // Same rules vertically, with the full exploRoot height as the view height.
        if(plan.getBoundsInParent().getHeight() < exploRoot.getHeight()){
          if(deltaY > 0){
            if(2*plan.getBoundsInParent().getMinY() > exploRoot.getHeight() - plan.getBoundsInParent().getHeight()){
              inLimiteY = false;
            }
          }
          if(deltaY < 0){
            if(2*plan.getBoundsInParent().getMinY() < exploRoot.getHeight() - plan.getBoundsInParent().getHeight()){
              inLimiteY = false;
            }
          }
        }
        else{
          if(deltaY > 0){
            if(plan.getBoundsInParent().getMinY() > 0){
              inLimiteY = false;
            }
          }
          if(deltaY < 0){
            if(plan.getBoundsInParent().getMinY() + plan.getBoundsInParent().getHeight() < exploRoot.getHeight()){
              inLimiteY = false;
            }
          }
        }

        // out of the limits: undo the move of the background
        if(!inLimiteX){
          // Each axis is undone on its own, so a diagonal drag against one edge still slides along
          // the other axis.
          plan.setLayoutX(plan.getLayoutX() - deltaX);
          border.setLayoutX(border.getLayoutX() - deltaX);
        }
        if(!inLimiteY){
          plan.setLayoutY(plan.getLayoutY() - deltaY);
          border.setLayoutY(border.getLayoutY() - deltaY);
        }
        // Nodes move only on the axes the plan kept, so they stay fixed relative to the
        // background; every link's sub-lines are recomputed either way.
        for(int i = 0; i<nodeList.size(); i++){
          ThreadDevice n = nodeList.get(i);
          if(inLimiteX){
            n.setLayoutX(n.getLayoutX() + deltaX);
          }
          if(inLimiteY){
            n.setLayoutY(n.getLayoutY() + deltaY);
          }
          for(int j=0; j<n.getLinkList().size(); j++){
            n.getLinkList().get(j).curveApprox();
          }
        }
        // Residual positions move with the plan too, so a device that reappears lands on the same
        // spot of the background.
        for(ResidualDevice rD : remanence){
          if(inLimiteX){
            rD.setX(rD.getX() + deltaX);
          }
          if(inLimiteY){
            rD.setY(rD.getY() + deltaY);
          }
        }

        // The new anchor makes the next delta relative to this event.
        mouseAnchorX = event.getSceneX();
        mouseAnchorY = event.getSceneY();
      }
    };
  }
  
  /**
  * Method used to handle mouse zoom-in/out event over MeshPane
  * @param sEvent scrollEvent
  */
  @FXML
  private void handleZoom(ScrollEvent sEvent){
    // Consumed so the enclosing scroll pane does not also scroll.
    sEvent.consume();
    if(sEvent.getDeltaY() == 0){
      return;
    }
    double d;
    // Each wheel step zooms in by 1.1 or out by 1/1.1.
    if(sEvent.getDeltaY() > 0){
      d = 1.1;
    }
    else{
      d = 1/1.1;
    }
    getZoomParameter().setValue(getZoomParameter().getValue()*d);
    // The zoom is clamped at 1, and in that case nothing is moved. Example: zoom 1.0 times 1/1.1
    // gives 0.909, which is set to 1 and the method returns.
    if(getZoomParameter().getValue() < 1){
      getZoomParameter().setValue(1);
      return;
    }
    else{
      //pointer position in rightPane coordinates
      Point2D rightPaneCoord = new Point2D(sEvent.getSceneX()-1,sEvent.getSceneY());
      // Pointer position in rightPane coordinates, taken one pixel left of the event point.
      rightPaneCoord = rightPane.sceneToLocal(rightPaneCoord);

      // Scaling pivots on the node's centre, so the translation below compensates to keep the
      // pointed spot in place.
      plan.setScaleX(getZoomParameter().getValue());
      plan.setScaleY(getZoomParameter().getValue());
      
      border.setScaleX(getZoomParameter().getValue());
      border.setScaleY(getZoomParameter().getValue());
      
      //Centrer le pointeur de zoom + repositionner border & plan (position)
      Point2D previousPlan = new Point2D(plan.getLayoutX(), plan.getLayoutY());
      // Shifts the plan by (1-d) times the pointer's offset from the plan centre. Example: d 1.1
      // and pointer 100 px right of centre, the scale moves that spot to 110 px and the -10 px
      // shift brings it back to 100.
      plan.setLayoutX(plan.getLayoutX() + (1-d)*(rightPaneCoord.getX() - (plan.getLayoutX() + (plan.getBoundsInLocal().getWidth())/2)));
      plan.setLayoutY(plan.getLayoutY() + (1-d)*(rightPaneCoord.getY() - (plan.getLayoutY() + (plan.getBoundsInLocal().getHeight())/2)));
      
      border.setLayoutX(border.getLayoutX() + (1-d)*(rightPaneCoord.getX() - (border.getLayoutX() + (border.getBoundsInLocal().getWidth())/2)));
      border.setLayoutY(border.getLayoutY() + (1-d)*(rightPaneCoord.getY() - (border.getLayoutY() + (border.getBoundsInLocal().getHeight())/2)));

      
      for(int i = 0; i < nodeList.size(); i++){
        ThreadDevice n = nodeList.get(i);
        n.setScaleX(getZoomParameter().getValue());
        n.setScaleY(getZoomParameter().getValue());
        //use previous position of plan to move the nodes to the good new place (after centering)
        n.setLayoutX(n.getLayoutX()+(1-d)*(rightPaneCoord.getX()-(previousPlan.getX()+(plan.getBoundsInLocal().getWidth())/2)));
        // First step for each node: the same pan shift as the plan, computed with the plan
        // position from before the shift.
        n.setLayoutY(n.getLayoutY()+(1-d)*(rightPaneCoord.getY()-(previousPlan.getY()+(plan.getBoundsInLocal().getHeight())/2)));
        //use actual position of plan to update position of nodes
        n.setLayoutX(n.getLayoutX()-(d-1)*((plan.getLayoutX()+(plan.getBoundsInLocal().getWidth())/2)-n.getLayoutX()-(n.getWidth())/2));
        // Second step: the node moves away from the new plan centre by (d-1) times its centre's
        // offset. Example: node centre 50 px left of the plan centre, d 1.1, it moves 5 px further
        // left, keeping its place on the enlarged plan.
        n.setLayoutY(n.getLayoutY()-(d-1)*((plan.getLayoutY()+(plan.getBoundsInLocal().getHeight())/2)-n.getLayoutY()-(n.getHeight())/2));
      }
      
      Rectangle2D maxWindow = Screen.getPrimary().getVisualBounds();
      // Residual entries have no node, so their centre is estimated from the nominal active size
      // times the same screen-based coeff used elsewhere.
      double coeff = plan.getBoundsInLocal().getWidth()/(maxWindow.getWidth()-leftPane.getWidth()-8);
      for(ResidualDevice rD : getRemanence()){
        rD.setX(rD.getX()+(1-d)*(rightPaneCoord.getX()-(previousPlan.getX()+(plan.getBoundsInLocal().getWidth())/2)));
        rD.setY(rD.getY()+(1-d)*(rightPaneCoord.getY()-(previousPlan.getY()+(plan.getBoundsInLocal().getHeight())/2)));
        rD.setX(rD.getX()-(d-1)*((plan.getLayoutX()+(plan.getBoundsInLocal().getWidth())/2)-rD.getX()-(coeff*getActiveSize().getNodeWidth())/2));
        rD.setY(rD.getY()-(d-1)*((plan.getLayoutY()+(plan.getBoundsInLocal().getHeight())/2)-rD.getY()-(coeff*getActiveSize().getNodeHeight())/2));
      }
      
      //check if there is collision between nodes
      for(int i = 0; i < nodeList.size(); i++){
          // State 1 means overlaps are resolved in 5 px steps.
          checkNodeCollisionsOnDrop(nodeList.get(i), 1); //modify nodeLayoutX/Y
      }
      for(int i = 0; i < nodeList.size(); i++){
        ThreadDevice n = nodeList.get(i);
        for(int j = 0; j<n.getLinkList().size(); j++){
          // Unbound before setting so the radius can be scaled; the bulge is divided by this
          // step of the zoom so curved links do not grow with the scale.
          n.getLinkList().get(j).arc.radiusYProperty().unbind();
          // Example: radiusY 20 becomes about 18.2 after a 1.1 zoom-in and 22 after a zoom-out.
          n.getLinkList().get(j).arc.radiusYProperty().setValue(n.getLinkList().get(j).arc.radiusYProperty().getValue()*1/d);
          // The link may now cross another node; this bends it around if needed.
          checkLinkCollisionsOnDrop(n.getLinkList().get(j));
        }
      }
    }
  }
  
  /**
  * Handle method to define dragOver of the window as the translation of the whole plan
  * @param mEvent mouseEvent of a secondary-button drag on the plan
  */
  @FXML
  private void handleDragPlan(MouseEvent mEvent){
    // Only a secondary-button press starts panning: the anchor is stored and a drag-and-drop is
    // started with an empty string so that DragOver events reach rightPane while the button is
    // held.
    if(mEvent.isSecondaryButtonDown()){
      mouseAnchorX = mEvent.getSceneX();
      mouseAnchorY = mEvent.getSceneY();
      rightPane.setOnDragOver(mAnchorDragOver);
      ClipboardContent content = new ClipboardContent();
      content.putString("");
      Dragboard db = rightPane.startDragAndDrop(TransferMode.ANY);
      db.setContent(content);
    }
  }
  
  /**
  * Handle method to center the plan according to rightPaneSize and zoom
  * @param mEvent mouseEvent, on double click by primary
  */
  @FXML
  private void handleGlobalInitPos(MouseEvent mEvent){
    // A primary double click recentres the plan and resets the zoom.
    if(mEvent.getButton().equals(MouseButton.PRIMARY)){
      if(mEvent.getClickCount() == 2){
          initGlobalPosition();
      }
    }
  }
  
  /**
  * Handle method of saveButton (same thing with menuItem)
  */
  @FXML
  private void handleSaveBtn(){
    // Reuses the current save file when there is one.
    save(false);
  }
  
  /**
  * Handle method of saveAsButton (same thing with menuItem)
  */
  @FXML
  private void handleSaveAsBtn(){
    // Always asks for a file.
    save(true);
  }
  
  /**
  * Handle method to open a new background
  */
  @FXML
  private void handleOpenBackground(){
    // Loads a background image, fits it into the view, centres it, and places every device again
    // relative to it.
    FileChooser fc = new FileChooser();
    fc.setTitle("Open Background");
    fc.setInitialDirectory(new File(backgroundsPath));
    fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("background", "*.png", "*.jpeg", "*.jpg"));
    // A cancelled dialog returns null; the NullPointerException that follows is caught at the end,
    // logged, and nothing is changed.
    File image = fc.showOpenDialog(exploRoot.getScene().getWindow());
    try{
      AdvParams.LOGGER.debug(image.getAbsolutePath());
      Image i = new Image(image.toURI().toURL().toExternalForm());
      // Stored as a URL string so save can write it and openProject can load it again with new
      // Image.
      planToSave = image.toURI().toURL().toExternalForm();
      // The border rectangle is taken out of the pane while an image is shown.
      rightPane.getChildren().remove(border);
      // Zoom is reset to 1 and everything recentred before the new image goes in.
      initGlobalPosition();
      
      //reset the fit so the image is shown at its original size
      plan.setFitHeight(0);
      // A fit of 0 displays the image at its natural size, so the bounds read below are the
      // image's pixel size.
      plan.setFitWidth(0);
      plan.setPreserveRatio(true);
      
      //setting the the final plan
      plan.setImage(i);
      
      //Getting the original image size info
      originalPlanH = plan.getBoundsInLocal().getHeight();
      // These sizes mark that a background is loaded and are compared with the view size on every
      // resize.
      originalPlanW = plan.getBoundsInLocal().getWidth();
     
      //setting it back to its scene visible dimension
      if(originalPlanH > exploRoot.getHeight()){
        // An image larger than the view is shrunk. With the ratio kept, both fits apply and the
        // smaller scale wins. Example: 2000x1000 in a 1000x800 view shows 1000x500.
        plan.setFitHeight(exploRoot.getHeight());
      }
      if(originalPlanW > exploRoot.getWidth() - leftPane.getWidth()-8){
        plan.setFitWidth(exploRoot.getWidth() - leftPane.getWidth()-8);
      }

      //center the background
      plan.layoutXProperty().set((exploRoot.getWidth() - leftPane.getWidth()-8 - plan.getBoundsInParent().getWidth())/2);
      // Centres the plan inside the visible drawing area.
      plan.layoutYProperty().set((exploRoot.getHeight() - plan.getBoundsInParent().getHeight())/2);
      
      //to prevent case when the plan is visible and we import new background afterward
      if(!rightPane.getChildren().contains(plan)){
        // The plan may have been removed by handleNewBackground, so it is added back only when
        // missing, then sent behind.
        rightPane.getChildren().add(plan);
        plan.toBack();
      }
      //to move devices with background new absolute location
      for(int j=0; j<nodeList.size();j++){
        // Each device is reset by initNodeLayout and then pushed onto the new plan.
        ThreadDevice n = nodeList.get(j);
        //need to reset also the position of the node with background
        n.initNodeLayout();
        // Steps right in 0.1 px increments until layoutX minus border X reaches the plan's left
        // edge. Example: plan at 150, border X -6, layoutX 0 takes 1440 steps to reach 144.
        while(n.getLayoutX() - n.border.getX() < plan.getLayoutX()){
          n.layoutXProperty().set(n.getLayoutX()+0.1);
        }
        while(n.getLayoutY() - n.border.getY() < plan.getLayoutY()){
          n.layoutYProperty().set(n.getLayoutY()+0.1);
        }
        // Run after layout so rootPane has its real width; font size scales with real width over
        // nominal width. Example: font 12, nominal 100, real 80 gives 9.6.
        Platform.runLater(()->{
          n.idBar.setStyle(CSS_FONT_SIZE+activeSize.getFontSize()*(n.rootPane.getWidth()/activeSize.getNodeWidth()));
          n.nickNameBar.setStyle(CSS_FONT_SIZE+activeSize.getFontSize()*(n.rootPane.getWidth()/activeSize.getNodeWidth()));
          // Centres idBar vertically between the nickname bar and the node's bottom, minus the
          // bottom stroke of the node's border.
          n.idBar.layoutYProperty().set(n.nickNameBar.getHeight() + (n.getHeight() - n.getBorder().getStrokes().get(0).getWidths().getBottom() - n.idBar.getHeight() - n.nickNameBar.getHeight())/2);
          // idBar starts after the logo, two thirds of the way into the width left after two logo
          // widths.
          n.idBar.layoutXProperty().set(n.logo.getFitWidth() + 2*(n.rootPane.getWidth()-2*n.logo.getFitWidth())/3);
          refresh();
        });          
      }
      // The next background chooser opens in this image's folder.
      backgroundsPath = image.getParentFile().getAbsolutePath();
    }
    catch(MalformedURLException | NullPointerException ex){
      Logger.getLogger(MeshTabController.class.getName()).log(Level.SEVERE, null, ex);
    }
  }
  
  /**
  * Handle method to erase the current background (like when the window is opened)
  */
  @FXML
  private void handleNewBackground(){
    // Does nothing unless a background image is loaded.
    if(originalPlanH != -1){
      planToSave = null;
      originalPlanH = -1;
      originalPlanW = -1;
      for(int i = 0; i<rightPane.getChildren().size(); i++){
        if(rightPane.getChildren().get(i) instanceof ImageView){
          rightPane.getChildren().remove(i);
        }
      }
      // A fresh empty view replaces the plan; the border is added back because opening a
      // background removed it.
      plan = new ImageView();
      rightPane.getChildren().addAll(plan, border);
      // The empty plan is made to fill the visible area without keeping a ratio.
      initPlanBorder();
      //Prevent display troubles
      plan.toBack();
      border.toBack();
      Rectangle2D maxWindow = Screen.getPrimary().getVisualBounds();
      // A single coeff from the new plan width is used for all nodes, unlike the background case,
      // which uses each node's real width.
      double coeff = plan.getBoundsInLocal().getWidth()/(maxWindow.getWidth()-leftPane.getWidth()-8);
      //Position the devices according to the new src of background
      for(int i = 0; i < nodeList.size(); i++){
        ThreadDevice n = nodeList.get(i);
        n.initNodeLayout();
        // Deferred so that label sizes are known before they are centred.
        Platform.runLater(()->{
          n.idBar.setStyle(CSS_FONT_SIZE+activeSize.getFontSize()*coeff);
          n.nickNameBar.setStyle(CSS_FONT_SIZE+activeSize.getFontSize()*coeff);
          n.idBar.layoutYProperty().set(n.nickNameBar.getHeight() + (activeSize.getNodeHeight()*coeff - n.getBorder().getStrokes().get(0).getWidths().getBottom() - n.idBar.getHeight() - n.nickNameBar.getHeight())/2);
          n.idBar.layoutXProperty().set(n.logo.getFitWidth() + 2*(activeSize.getNodeWidth()*coeff-2*n.logo.getFitWidth())/3);
          refresh();
        }); 
      }
      // Vertical centring waits for the new plan to be laid out.
      Platform.runLater(()->{
        plan.setLayoutY((exploRoot.getHeight() - plan.getBoundsInParent().getHeight())/2);
        border.setLayoutY((exploRoot.getHeight() - border.getBoundsInParent().getHeight())/2);
      });
    }
  }
  
  /**
  * Handle method to open an already save explored network, loading all the info from a sample of the created {@link ThreadDevicePersistent}
  * {@link ThreadLinkPersistent} and {@link ResidualDevice}
  * @throws IOException 
  */
  @FXML
  private void handleOpenProject() throws IOException{
    // Reads a saved project file as JSON into a ThreadExploPersistent and hands it to openProject.
    BufferedInputStream bis = null;
    FileChooser fc = new FileChooser();
    fc.setTitle("Open Project");
    fc.setInitialDirectory(new File(projectsPath));
    fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("save", "*"+SAVE_EXTENSION));
    File save = fc.showOpenDialog(exploRoot.getScene().getWindow());
    if(save != null){
      try{
        bis = new BufferedInputStream(new FileInputStream(save));
        // Reads one byte at a time and turns each byte into one char, matching the
        // one-byte-per-char writeBytes used by save.
        byte[] buf = new byte[1];
        StringBuilder s = new StringBuilder();
        while (bis.read(buf) != -1){
          for(byte bit : buf){
            s.append((char)bit);
          }
          buf = new byte[1];
        }
        AdvParams.LOGGER.debug("resultat: "+s);
        Gson gson = new GsonBuilder().create();
        // Gson maps the JSON text onto the persistent project object.
        ThreadExploPersistent savedConfig = gson.fromJson(s.toString(), ThreadExploPersistent.class);
        openProject(savedConfig);
      }
      catch(FileNotFoundException ex){
        Logger.getLogger(MeshTabController.class.getName()).log(Level.SEVERE, null, ex);
      }
      catch(IOException ex){
        Logger.getLogger(MeshTabController.class.getName()).log(Level.SEVERE, null, ex);
      }
      catch(RuntimeException rte){
        //Wrong format
        AdvParams.LOGGER.error("This file is not recognized (wrong format)");
        model.setError(ModelAbstract.enumErrId.MDL_ERROR_OPEN_PROJECT_FORMAT, "", "");
      }
      finally{
        // The finally block closes the stream whether reading succeeded or not.
        if(bis != null){
          bis.close();
        }
      }
      // The next open dialog starts in this file's folder.
      projectsPath = save.getParentFile().getAbsolutePath();
    }
    // Runs even when the dialog was cancelled, so cancelling clears currentSave and the next plain
    // save asks for a file.
    currentSave = save;
  }
  
  /**
  * Handle method to create a new mesh treatment (freeing all resources allocated in rightPane to treat the mesh network)
  */
  @FXML
  private void handleNewProject(){
    //stop any pending exploration timer
    exploreTimer.cancel();
    // Cancelling drops any scheduled request; a later exploration creates a new timer.
    exploreTimer.purge();
    currentSave = null;
    plan = new ImageView();
    originalPlanH = -1;
    originalPlanW = -1;
    // Removes every node, link, plan and border from the pane; plan and border are added back
    // below.
    rightPane.getChildren().clear();
    nodeList.clear();
    getRemanence().clear();
    // Sets abortFlag first, then fire runs handleExploreBtn's STOP branch, which turns exploring
    // off and resets the button text.
    if(exploreButton.getText().equals(STOP_EXPLORE)){
      abortFlag = 1;
      exploreButton.fire();
    }
    // nodeList is already empty, so the size listener only updates activeSize.
    sizeChoice.getSelectionModel().select(STANDARD_SIZE);
    getZoomParameter().setValue(1);
    rightPane.getChildren().addAll(plan, border);
    planToSave = null;
    initPlanBorder();
    log1.setText("");
    log2.setText("");
    // If the last child of the left pane is an InfoBox it is removed, and the log height is
    // rebound with no extra offset.
    if(leftPane.getChildren().get(leftPane.getChildren().size()-1) instanceof InfoBox){
      leftPane.getChildren().remove(leftPane.getChildren().size()-1);
    }
    bindLogger(0);
    // Centring waits for the new plan to be laid out.
    Platform.runLater(()->{
      plan.setLayoutY((exploRoot.getHeight() - plan.getBoundsInParent().getHeight())/2);
      border.setLayoutY((exploRoot.getHeight() - border.getBoundsInParent().getHeight())/2);
    });
  }

  @FXML
  private void handleOkPanidBtn(){
    // Same validation as pressing Enter in the field.
    setPanid();
  }
  
  @FXML
  private void handleOkChannelBtn(){
    // Same validation as pressing Enter in the channel field.
    setChannel();
  }
  
  @FXML
  private void handleExploreBtn(){   
    // The button text is the state: "EXPLORE" means idle. The first request goes out at once;
    // later ones are scheduled by the network listener.
    if(exploreButton.textProperty().getValue().equals("EXPLORE")){
      // Only one request is started per EXPLORE press.
      if(!exploreON){
        exploreON = true;
        abortFlag = 0;
        controller.exploreThreadNetwork(model.getComPortSelected());
      }
      exploreButton.setText(STOP_EXPLORE);
    }
    else{
      // Stopping sets abortFlag so that a result already on its way is dropped, and cancels the
      // pending request.
      exploreButton.setText("EXPLORE");
      abortFlag = 1;
      exploreON = false;
      abortExploreTimer();
    }
    // PAN ID and channel cannot be changed while an exploration runs.
    panidField.setDisable(exploreON);
    channelField.setDisable(exploreON);
    okChannelBtn.setDisable(exploreON);
    okPanidBtn.setDisable(exploreON);
  }


  //////////////////////////////
  /////////Link collisions//////
  //////////////////////////////
  /**
  * Highlights the nodes and the links of other nodes that overlap the given node
  * @param n the node being dragged
  */
  public void checkNodeCollisionsOnDrag(ThreadDevice n){
    // Bounds of all nodes and sub-lines come from the same BOUNDS query, so they are compared in
    // one coordinate space.
    boolean intersectNode = false;
    Bounds bNode = (Bounds)n.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
    for(int i=0; i<nodeList.size(); i++){
      Bounds b = (Bounds)nodeList.get(i).border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
      // The dragged node is skipped so that it does not collide with itself.
      if(!n.equals(nodeList.get(i))){
        if(b.intersects(bNode)){
          intersectNode = true;
        }
        for(int j=0; j<nodeList.get(i).getLinkList().size(); j++){
          boolean intersectLink = false;
          ThreadLink linkToCheck = nodeList.get(i).getLinkList().get(j);
          // Links attached to the dragged node touch it by design, so they are not tested.
          if(!n.getLinkList().contains(linkToCheck)){
            for(int k=0; k<linkToCheck.getActiveSubLines().size(); k++){
              Bounds bSubLine = (Bounds)linkToCheck.getActiveSubLines().get(k).queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
              if(bSubLine.intersects(bNode)){
                intersectLink = true;
              }
            }
          }
          // Each link of every other node is either highlighted or cleared on every call, so
          // moving away removes the highlight.
          if(intersectLink){
            for(int l=0; l<linkToCheck.getActiveSubLines().size(); l++){
              Line line = linkToCheck.getActiveSubLines().get(l);
              line.setEffect(colorAdjust);
            }
          }
          else{
            for(int l=0; l<linkToCheck.getActiveSubLines().size(); l++){
              Line line = linkToCheck.getActiveSubLines().get(l);
              line.setEffect(null);
            }
          }
        }
      }
    }
    // The dragged node is cleared only when it was seen in the last exploration, so a device
    // dimmed as missing stays dimmed.
    if(intersectNode){
      n.setEffect(colorAdjust);
    }
    else if(n.getUncaughtSince() == 0){
      n.setEffect(null);
    }
  }
  
  /**
  * Highlights the link if one of its sub-lines crosses a node it is not attached to
  * @param linkToCheck the link to check
  */
  public void checkLinkCollisionsOnDrag(ThreadLink linkToCheck){
    // Sub-lines are recomputed first so the test uses the link's current shape.
    linkToCheck.curveApprox();
    boolean intersect = false;
    for(int j=0; j<nodeList.size(); j++){
      // Whole-node bounds are used here, not the wider border rectangle used for node collisions.
      Bounds bNode = (Bounds)nodeList.get(j).queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
      for(int l=0; l<linkToCheck.getActiveSubLines().size(); l++){
        Bounds bSubLine = (Bounds)linkToCheck.getActiveSubLines().get(l).queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
        // A node that owns the link is ignored, since the link ends on it.
        if(bSubLine.intersects(bNode) && !nodeList.get(j).getLinkList().contains(linkToCheck)){
          intersect = true;
          break;
        }
      }
    }
    if(intersect){
      for(int l=0; l<linkToCheck.getActiveSubLines().size(); l++){
        Line line = linkToCheck.getActiveSubLines().get(l);
        line.setEffect(colorAdjust);
      }
    }
    else{
      for(int l=0; l<linkToCheck.getActiveSubLines().size(); l++){
        Line line = linkToCheck.getActiveSubLines().get(l);
        line.setEffect(null);
      }
    }
  }
  
  /**
  * This method is used when you drop a link (when you are done moving a whole node):
  * if the link crosses a node, it is bent on the side giving the shortest path that avoids the nodes
  */
  public void checkLinkCollisionsOnDrop(ThreadLink linkToCheck){
    // Sums of sub-line lengths for the two trial bends; -1 marks a side that could not clear all
    // nodes.
    double longueurSame = 0;
    double longueurOpposite = 0;
    boolean intersectNode = false;
    boolean sameImpossible = false;
    boolean oppositeImpossible = false;
    
    // First decides whether any sub-line crosses a node that does not own the link; without a
    // crossing, the link is only un-highlighted.
    for(int i=0; i<nodeList.size(); i++){
      Bounds bNode = (Bounds)nodeList.get(i).queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
      for(int l=0; l<linkToCheck.getActiveSubLines().size(); l++){
        Bounds bSubLine = (Bounds)linkToCheck.getActiveSubLines().get(l).queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
        if(bSubLine.intersects(bNode) && !nodeList.get(i).getLinkList().contains(linkToCheck)){
          intersectNode = true;
          break;
        }
      }
    }
    
    //if there is at least one intersection between the link and a node, it tries to find the shortest working Link keeping the really same endpoints (source/target)
    if(intersectNode){
      // Trial link on the current side: the same arc geometry and source but a flat bulge (radiusY
      // 1). It is added with opacity 0 so its bounds can be measured without being seen.
      ThreadLink same = new ThreadLink();
      ///////---same---///////
      same.arc.setCenterX(linkToCheck.arc.getCenterX());
      same.arc.setCenterY(linkToCheck.arc.getCenterY());
      same.arc.setRadiusX(linkToCheck.arc.getRadiusX());
      same.setSource(linkToCheck.getSource());
      same.arc.setRadiusY(1);
      same.arc.setRotate(linkToCheck.arc.getRotate());
      same.arc.setLength(linkToCheck.arc.getLength());
      linkToCheck.rootPane.getChildren().add(same);
      same.setOpacity(0);
      same.setVisiblePart(linkToCheck.getVisiblePart());
      
      // Second trial with the visible part inverted, that is the bulge on the other side of the
      // straight line.
      ThreadLink opposite = new ThreadLink();
      ///////---opposite---///////
      opposite.arc.setCenterX(linkToCheck.arc.getCenterX());
      opposite.arc.setCenterY(linkToCheck.arc.getCenterY());
      opposite.arc.setRadiusX(linkToCheck.arc.getRadiusX());
      opposite.setSource(linkToCheck.getSource());
      opposite.arc.setRadiusY(1);
      opposite.arc.setRotate(linkToCheck.arc.getRotate());
      opposite.arc.setLength(linkToCheck.arc.getLength());
      linkToCheck.rootPane.getChildren().add(opposite);
      opposite.setOpacity(0);
      opposite.setVisiblePart(linkToCheck.getVisiblePart());
      opposite.invertVisiblePart();

      // Both trials need sub-lines before they can be tested.
      same.curveApprox();
      opposite.curveApprox();
     
      // On any hit the bulge grows by 5 and the test restarts from the first sub-line (l=-1) and,
      // afterwards, from the first node (j=-1), so the loop ends only when no node is crossed or
      // the bulge passes the limit.
      for(int j=0; j<nodeList.size(); j++){
        boolean sameIntersectNode = false;
        Bounds bNode = (Bounds)nodeList.get(j).queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
        for(int l=0; l<same.getActiveSubLines().size(); l++){
          Bounds bSubLine = (Bounds)same.getActiveSubLines().get(l).queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
          if(bSubLine.intersects(bNode) && !nodeList.get(j).getLinkList().contains(linkToCheck)){
            sameIntersectNode = true;
            same.moveEllipse(5);
            same.curveApprox();
            l=-1;
          }
          //once one of the link get over the length limit we switch to the other, to prevent troubles
          if(same.arc.getRadiusY() > LIMIT_ARC){
            // Beyond LIMIT_ARC (300) this side is abandoned. Example: a bulge growing 1, 6, 11 and
            // so on passes 300 after about 60 enlargements.
            sameImpossible = true;
            break;
          }
        }
        if(sameImpossible){
          break;
        }
        if(sameIntersectNode){
          j=-1;
        }
      }
      if(sameImpossible){
        longueurSame = -1;
      }
      else{
        //evaluate partial length
        for(int k = 0; k<same.getActiveSubLines().size(); k++){
          // Length of this side's curve as the sum of straight sub-line lengths.
          longueurSame += Math.sqrt(Math.pow(same.getActiveSubLines().get(k).getEndX() - same.getActiveSubLines().get(k).getStartX(), 2) + Math.pow(same.getActiveSubLines().get(k).getEndY() - same.getActiveSubLines().get(k).getStartY(), 2));
        }
      }
      
      for(int j=0; j<nodeList.size(); j++){
        boolean oppositeIntersectNode = false;
        Bounds bNode = (Bounds)nodeList.get(j).queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
        for(int l=0; l<opposite.getActiveSubLines().size(); l++){
          Bounds bSubLine = (Bounds)opposite.getActiveSubLines().get(l).queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
          if(bSubLine.intersects(bNode) && !nodeList.get(j).getLinkList().contains(linkToCheck)){
            oppositeIntersectNode = true;
            opposite.moveEllipse(5);
            opposite.curveApprox();
            l=-1;
          }
          //once one of the link get over the length limit we switch to the other, to prevent troubles
          if(opposite.arc.getRadiusY() > LIMIT_ARC){
            oppositeImpossible = true;
            break;
          }
        }
        if(oppositeImpossible){
          break;
        }
        if(oppositeIntersectNode){
          j=-1;
        }
      }
      if(oppositeImpossible){
        longueurOpposite = -1;
      }
      else{
        //evaluate partial length
        for(int k = 0; k<opposite.getActiveSubLines().size(); k++){
          longueurOpposite += Math.sqrt(Math.pow(opposite.getActiveSubLines().get(k).getEndX() - opposite.getActiveSubLines().get(k).getStartX(), 2) + Math.pow(opposite.getActiveSubLines().get(k).getEndY() - opposite.getActiveSubLines().get(k).getStartY(), 2));
        }
      }
      
      // Nothing is changed on the real link if neither side could avoid every node.
      if(!oppositeImpossible || !sameImpossible){
        // The opposite side is taken when it is shorter or the current side failed. Example:
        // current 420, opposite 380 flips; equal lengths keep the current side.
        if((longueurSame > longueurOpposite && longueurOpposite != -1) || longueurSame == -1){
          //we keep the opposite one because it is the shortest
          linkToCheck.invertVisiblePart();
        }
        // for the final link, make it the nearest of its initial
        linkToCheck.curveApprox();
        // The real link is flattened back to a bulge of at most 1 on the chosen side, then grown
        // in steps of 5 until it clears; this last loop has no size limit.
        while(linkToCheck.arc.getRadiusY() > 1){
          linkToCheck.moveEllipse(-1);
          linkToCheck.curveApprox();
        }
        
        for(int j=0; j<nodeList.size(); j++){
            boolean realIntersectNode = false;
            Bounds bNode = (Bounds)nodeList.get(j).queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
            for(int l=0; l<linkToCheck.getActiveSubLines().size(); l++){
              Bounds bSubLine = (Bounds)linkToCheck.getActiveSubLines().get(l).queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
              if(bSubLine.intersects(bNode) && !nodeList.get(j).getLinkList().contains(linkToCheck)){
                realIntersectNode = true;
                linkToCheck.moveEllipse(5);
                linkToCheck.curveApprox();
                l=-1;
              }
            }
            if(realIntersectNode){
              j=-1;
            }
        }
      }

      // Trial links are emptied and removed from the pane so they leave nothing drawn.
      same.resetSubLines();
      opposite.resetSubLines();
      linkToCheck.rootPane.getChildren().remove(same);
      linkToCheck.rootPane.getChildren().remove(opposite);
    } 
    // Every sub-line loses its highlight once the link has been dropped.
    for(int i=0; i<linkToCheck.getSubLines().size(); i++){
      linkToCheck.getSubLines().get(i).setEffect(null);
    } 
  }
  
  /**
  * When you drop a node: check if there is no collision between the link subLines and the nodes (based on the info of the 'border' Rectangle of
  * {@link ThreadDevice} instance
  * @param nToCheck Node to check
  * @param state 0(Plan pointer zooming) or 1(resetting nodes because of resetEllipse/BoundsInParent update due to plan translation)
  */
  public void checkNodeCollisionsOnDrop(ThreadDevice nToCheck, double state){
    // plusCourt holds the shortest successful move so far and direction the one that produced it;
    // -1 means none yet.
    double plusCourt = -1;
    int direction = -1;
    boolean bordure = false;
    boolean outOfPlan = true;
    // First pulls the node fully inside the plan in 0.1 px steps, one axis per pass. Example: 3 px
    // past the right edge takes 30 passes.
    while(outOfPlan){
      if(nToCheck.getBoundsInParent().getMaxX() > plan.getBoundsInParent().getMaxX()){
        nToCheck.setLayoutX(nToCheck.getLayoutX()-0.1);
      }
      else if(nToCheck.getBoundsInParent().getMinX() < plan.getBoundsInParent().getMinX()){
        nToCheck.setLayoutX(nToCheck.getLayoutX()+0.1);
      }
      else if(nToCheck.getBoundsInParent().getMaxY() > plan.getBoundsInParent().getMaxY()){
        nToCheck.setLayoutY(nToCheck.getLayoutY()-0.1);
      }
      else if(nToCheck.getBoundsInParent().getMinY() < plan.getBoundsInParent().getMinY()){
        nToCheck.setLayoutY(nToCheck.getLayoutY()+0.1);
      }
      else{
        outOfPlan = false;
      }
    }
    Point2D originalLayout = new Point2D(nToCheck.getLayoutX(),nToCheck.getLayoutY());
    // Eight trial directions clockwise from the top: 1 up, 2 up-right, 3 right, 4 down-right, 5
    // down, 6 down-left, 7 left, 8 up-left; each trial starts from the original position.
    for(int dir = 1; dir<=8; dir++){
      //re-init position for each different direction
      nToCheck.setLayoutX(originalLayout.getX());
      // Restoring the original position makes every direction's trial distance comparable.
      nToCheck.setLayoutY(originalLayout.getY());
      int i = 0;
      bordure = false;
      // When the node overlaps another, it is pushed away from that one and the scan restarts at
      // i=0, because the new position may hit nodes already checked.
      while(i < nodeList.size()){
        ThreadDevice nToCompare = nodeList.get(i);
        Bounds bNodeToCheck = (Bounds)nToCheck.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
        Bounds bNodeToCompare = (Bounds)nToCompare.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
        if(!nToCheck.equals(nToCompare) && bNodeToCompare.intersects(bNodeToCheck)){
          switch(dir){
            case 1:
              // Straight moves first check the room between the other node and the plan edge: more
              // than the border height times the zoom is needed, plus state minus that height when
              // state is larger. With state 1 and a height of 40 the extra term is 0, so 40*zoom
              // is needed.
              if(Math.abs(nToCompare.getBoundsInParent().getMinY() - plan.getBoundsInParent().getMinY()) > ((nToCheck.border.getHeight() + (state < nToCheck.border.getHeight() ? 0 : state-nToCheck.border.getHeight()))*getZoomParameter().getValue())){
                topTranslation(nToCheck, nToCompare, state);
              }
              else{
                bordure = true;
              }
              break;
              
            // Diagonal moves are tried first and rejected afterwards if they crossed a plan edge.
            case 2:
              topRightTranslation(nToCheck, nToCompare, state);
              if((nToCheck.getBoundsInParent().getMaxX() > plan.getBoundsInParent().getMaxX()) || (nToCheck.getBoundsInParent().getMinY() < plan.getBoundsInParent().getMinY())){
                bordure = true;
              }
              break;
              
            case 3:
              if(Math.abs(plan.getBoundsInParent().getMaxX() - nToCompare.getBoundsInParent().getMaxX()) > ((nToCheck.border.getWidth() + (state < nToCheck.border.getHeight() ? 0 : state-nToCheck.border.getHeight()))*getZoomParameter().getValue())){
                rightTranslation(nToCheck, nToCompare, state);
              }
              else{
                bordure = true;
              }
              break;
              
            case 4:
              bottomRightTranslation(nToCheck, nToCompare, state);
              if((nToCheck.getBoundsInParent().getMaxX() > plan.getBoundsInParent().getMaxX()) || (nToCheck.getBoundsInParent().getMaxY() > plan.getBoundsInParent().getMaxY())){
                bordure = true;
              }
              break;
              
            case 5:
              if(Math.abs(nToCompare.getBoundsInParent().getMaxY() - plan.getBoundsInParent().getMaxY()) > ((nToCheck.border.getHeight() + (state < nToCheck.border.getHeight() ? 0 : state-nToCheck.border.getHeight()))*getZoomParameter().getValue())){
                bottomTranslation(nToCheck, nToCompare, state);
              }
              else{
                bordure = true;
              }
              break;
              
            case 6:
              bottomLeftTranslation(nToCheck, nToCompare, state);
              if((nToCheck.getBoundsInParent().getMinX() < plan.getBoundsInParent().getMinX()) || (nToCheck.getBoundsInParent().getMaxY() > plan.getBoundsInParent().getMaxY())){
                bordure = true;
              }
              break;
              
            case 7:
              if(Math.abs(nToCompare.getBoundsInParent().getMinX() - plan.getBoundsInParent().getMinX()) > ((nToCheck.border.getWidth() + (state < nToCheck.border.getHeight() ? 0 : state-nToCheck.border.getHeight()))*getZoomParameter().getValue())){
                leftTranslation(nToCheck, nToCompare, state);
              }
              else{
                bordure = true;
              }
              break;
              
            case 8:
              topLeftTranslation(nToCheck, nToCompare, state);
              if((nToCheck.getBoundsInParent().getMinX() < plan.getBoundsInParent().getMinX()) || (nToCheck.getBoundsInParent().getMinY() < plan.getBoundsInParent().getMinY())){
                bordure = true;
              }
              break;
              
            default:
              AdvParams.LOGGER.warn("erreur de dir");
              break;
          }
          // Hitting an edge abandons this direction.
          if(bordure){
            break;
          }
          i=0;
        }
        else{
          i++;
        }
      }
      // Keeps the non-rejected direction with the smallest displacement. Example: up needs 30 px
      // and right 25 px, so direction 3 wins.
      if(!bordure && (plusCourt < 0 || plusCourt > Math.sqrt(Math.pow(nToCheck.getLayoutX() - originalLayout.getX(),2)+Math.pow(nToCheck.getLayoutY() - originalLayout.getY(),2)))){
        plusCourt = Math.sqrt(Math.pow(nToCheck.getLayoutX() - originalLayout.getX(),2)+Math.pow(nToCheck.getLayoutY() - originalLayout.getY(),2));
        direction = dir;
      }
    }
    // With a direction found, the node returns to its start to replay only that direction.
    if(direction != -1){
      //we go back to original location and get out of the border it if needed along the direction of the shortest move (advised by 8 previous directions)
      nToCheck.setLayoutX(originalLayout.getX());
      nToCheck.setLayoutY(originalLayout.getY());
    }
    //move the node along the shortest direction found above
    int i = 0;
    // If every direction was rejected, direction stays -1: the node keeps the position left by the
    // last trial, and the loop below stops at the first overlap with impossible set.
    boolean impossible = false;
    // Replays the chosen direction against each overlapping node, rescanning all nodes after every
    // move.
    while(i < nodeList.size()){
      ThreadDevice nToCompare = nodeList.get(i);
      Bounds bNodeToCheck = (Bounds)nToCheck.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
      Bounds bNodeToCompare = (Bounds)nToCompare.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
      if(!nToCheck.equals(nToCompare) && bNodeToCompare.intersects(bNodeToCheck)){
        switch(direction){
          case 1:
            topTranslation(nToCheck, nToCompare, state);
            break;
            
          case 2:
            topRightTranslation(nToCheck, nToCompare, state);
            break;
            
          case 3:
            rightTranslation(nToCheck, nToCompare, state);
            break;
            
          case 4:
            bottomRightTranslation(nToCheck, nToCompare, state);
            break;
            
          case 5:
            bottomTranslation(nToCheck, nToCompare, state);
            break;
            
          case 6:
            bottomLeftTranslation(nToCheck, nToCompare, state);
            break;
          
          case 7:
            leftTranslation(nToCheck, nToCompare, state);
            break;
          
          case 8:
            topLeftTranslation(nToCheck, nToCompare, state);
            break;
         
          default:
            impossible = true;
            break;
        }
        if(impossible){
          break;
        }
        //need to test again all the nodes because it is a new position
        i = 0;
      }
      else {
        i++;
      }
    }
    // After a successful placement the highlight is removed, unless the device is marked missing,
    // and its links are recomputed.
    if(!impossible){
      if(nToCheck.getUncaughtSince() == 0){
        nToCheck.setEffect(null);
      }
      
      for(int j = 0; j<nToCheck.getLinkList().size(); j++){
        nToCheck.getLinkList().get(j).curveApprox();
      }
    }
  }
  
  /////////////////////
  /****TRANSLATION****/
  //////////////////////
  public void rightTranslation(ThreadDevice toMove, ThreadDevice toAvoid, double state){
    // Pushes toMove right until its border no longer meets toAvoid's border. Steps are
    // zoom*1.5*prefWidth when state is 0, otherwise 5 px. Example: state 1 and a 12 px overlap
    // take 3 steps (15 px). The other seven translations follow the same pattern in their own
    // directions.
    Bounds bToAvoid = (Bounds)toAvoid.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
    while(true){
      toMove.relocate(toMove.getLayoutX()+(state == 0 ? getZoomParameter().getValue()*3*toMove.getPrefWidth()/2 : 5), toMove.getLayoutY());
      Bounds bToMove = (Bounds)toMove.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
      if(!(bToMove.intersects(bToAvoid))){
        break;
      }
    }
  }
  
  public void leftTranslation(ThreadDevice toMove, ThreadDevice toAvoid, double state){
    // Same loop as rightTranslation with X decreasing.
    Bounds bToAvoid = (Bounds)toAvoid.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
    while(true){
      toMove.relocate(toMove.getLayoutX()-(state == 0 ? getZoomParameter().getValue()*3*toMove.getPrefWidth()/2 : 5), toMove.getLayoutY());
      Bounds bToMove = (Bounds)toMove.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
      if(!(bToMove.intersects(bToAvoid))){
        break;
      }
    }
  }
  
  public void topTranslation(ThreadDevice toMove, ThreadDevice toAvoid, double state){
    // Moves up: layoutY decreases by the step until the borders separate.
    Bounds bToAvoid = (Bounds)toAvoid.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
    while(true){
      toMove.relocate(toMove.getLayoutX(), toMove.getLayoutY()-(state == 0 ? getZoomParameter().getValue()*3*toMove.getPrefHeight()/2 : 5));
      Bounds bToMove = (Bounds)toMove.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
      if(!(bToMove.intersects(bToAvoid))){
        break;
      }
    }
  }
  
  public void bottomTranslation(ThreadDevice toMove, ThreadDevice toAvoid, double state){
    // Moves down: layoutY increases by the step until the borders separate.
    Bounds bToAvoid = (Bounds)toAvoid.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
    while(true){
      toMove.relocate(toMove.getLayoutX(), toMove.getLayoutY()+(state == 0 ? getZoomParameter().getValue()*3*toMove.getPrefHeight()/2 : 5));
      Bounds bToMove = (Bounds)toMove.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
      if(!(bToMove.intersects(bToAvoid))){
        break;
      }
    }
  }
  
  public void topRightTranslation(ThreadDevice toMove, ThreadDevice toAvoid, double state){
    // Diagonal moves change both axes by a full step per iteration, so with state 1 each step
    // covers about 7.1 px.
    Bounds bToAvoid = (Bounds)toAvoid.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
    while(true){
      toMove.relocate(toMove.getLayoutX()+(state == 0 ? getZoomParameter().getValue()*3*toMove.getPrefWidth()/2 : 5), toMove.getLayoutY()-(state == 0 ? getZoomParameter().getValue()*3*toMove.getPrefHeight()/2 : 5));
      Bounds bToMove = (Bounds)toMove.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
      if(!(bToMove.intersects(bToAvoid))){
        break;
      }
    }
  }
  
  public void topLeftTranslation(ThreadDevice toMove, ThreadDevice toAvoid, double state){
    Bounds bToAvoid = (Bounds)toAvoid.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
    while(true){
      toMove.relocate(toMove.getLayoutX()-(state == 0 ? getZoomParameter().getValue()*3*toMove.getPrefWidth()/2 : 5), toMove.getLayoutY()-(state == 0 ? getZoomParameter().getValue()*3*toMove.getPrefHeight()/2 : 5));
      Bounds bToMove = (Bounds)toMove.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
      if(!(bToMove.intersects(bToAvoid))){
        break;
      }
    }
  }
  
  public void bottomRightTranslation(ThreadDevice toMove, ThreadDevice toAvoid, double state){
    Bounds bToAvoid = (Bounds)toAvoid.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
    while(true){
      toMove.relocate(toMove.getLayoutX()+(state == 0 ? getZoomParameter().getValue()*3*toMove.getPrefWidth()/2 : 5), toMove.getLayoutY()+(state == 0 ? getZoomParameter().getValue()*3*toMove.getPrefHeight()/2 : 5));
      Bounds bToMove = (Bounds)toMove.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
      if(!(bToMove.intersects(bToAvoid))){
        break;
      }
    }
  }
  
  public void bottomLeftTranslation(ThreadDevice toMove, ThreadDevice toAvoid, double state){
    Bounds bToAvoid = (Bounds)toAvoid.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
    while(true){
      toMove.relocate(toMove.getLayoutX()-(state == 0 ? getZoomParameter().getValue()*3*toMove.getPrefWidth()/2 : 5), toMove.getLayoutY()+(state == 0 ? getZoomParameter().getValue()*3*toMove.getPrefHeight()/2 : 5));
      Bounds bToMove = (Bounds)toMove.border.queryAccessibleAttribute(AccessibleAttribute.BOUNDS);
      if(!(bToMove.intersects(bToAvoid))){
        break;
      }
    }
  }
  
  /**
  * Center the whole background and apply scaling on nodes.
  */
  public void initGlobalPosition(){
    // coeff here also subtracts 5 px for the split pane divider, unlike the other coeff
    // computations.
    Rectangle2D maxWindow = Screen.getPrimary().getVisualBounds();
    double coeff = plan.getBoundsInLocal().getWidth()/(maxWindow.getWidth()-5-leftPane.getWidth()-8);
    // The old zoom is needed to undo the zoom's spreading of the nodes around the plan centre.
    double formerZoom = getZoomParameter().getValue();
    getZoomParameter().setValue(1);
    plan.setScaleX(getZoomParameter().getValue());
    plan.setScaleY(getZoomParameter().getValue());
    border.setScaleX(getZoomParameter().getValue());
    border.setScaleY(getZoomParameter().getValue());
    for(ThreadDevice n : nodeList){
      //passer le zoom a 1 et remettre les noeuds a la bonne place (comme au debut)
      n.setScaleX(getZoomParameter().getValue());
      // Each node is pulled toward the plan centre by (1/formerZoom - 1) of its centre offset.
      // Example: zoom 2 and a node centre 100 px right of the plan centre, the node moves 50 px
      // left.
      n.setScaleY(getZoomParameter().getValue());
      //use actual position of plan to update position of nodes
      n.setLayoutX(n.getLayoutX() - (1/formerZoom-1)*((plan.getLayoutX()+(plan.getBoundsInLocal().getWidth())/2)-n.getLayoutX()-(n.getWidth())/2));
      n.setLayoutY(n.getLayoutY() - (1/formerZoom-1)*((plan.getLayoutY()+(plan.getBoundsInLocal().getHeight())/2)-n.getLayoutY()-(n.getHeight())/2));
    }
    for(ResidualDevice rD : remanence){
      // Residual positions get the same correction, using the nominal active size as their width
      // and height.
      rD.setX(rD.getX() - (1/formerZoom-1)*((plan.getLayoutX()+(plan.getBoundsInLocal().getWidth())/2)-rD.getX()-(coeff*getActiveSize().getNodeWidth())/2));
      rD.setY(rD.getY() - (1/formerZoom-1)*((plan.getLayoutY()+(plan.getBoundsInLocal().getHeight())/2)-rD.getY()-(coeff*getActiveSize().getNodeHeight())/2));
    }
    double deltaX,deltaY;
    // The plan's left edge is recorded before recentring, and its change is applied to every node
    // and residual below so they follow the plan.
    deltaX = plan.getBoundsInParent().getMinX();
    plan.setLayoutX((exploRoot.getWidth() - leftPane.getWidth()-8 - plan.getBoundsInLocal().getWidth())/2);
    // The border goes back to the left edge of the pane.
    border.setLayoutX(0);
    deltaX-=plan.getBoundsInParent().getMinX();
    deltaY = plan.getBoundsInParent().getMinY();
    plan.setLayoutY((exploRoot.getHeight() - plan.getBoundsInLocal().getHeight())/2);
    border.setLayoutY((exploRoot.getHeight() - border.getBoundsInParent().getHeight())/2);
    deltaY-=plan.getBoundsInParent().getMinY();
    for(ThreadDevice n : nodeList){
      n.setLayoutX(n.getLayoutX()-deltaX);
      n.setLayoutY(n.getLayoutY()-deltaY);
    }
    for(ResidualDevice rD : remanence){
      rD.setX(rD.getX()-deltaX);
      rD.setY(rD.getY()-deltaY);
    }
    // Collisions and links are recomputed for the new positions.
    refresh();
  }
  
  /**
   * Rebuilds the view from a saved project: selects the saved size, loads the saved background or
   * falls back to a plain plan, and turns each saved node into a residual position.
   */
  public void openProject(ThreadExploPersistent savedConfig){
    // Everything, links and border included, is removed from the pane before rebuilding.
    rightPane.getChildren().clear();
    // The plan size of an earlier background is forgotten; a saved background sets it again.
    originalPlanH = -1;
    // The plan size of an earlier background is forgotten here; a background that loads sets it
    // again.
    originalPlanW = -1;
    nodeList.clear();
    getRemanence().clear();
    // A running exploration is stopped the same way as in handleNewProject.
    if(exploreButton.getText().equals(STOP_EXPLORE)){
      abortFlag = 1;
      exploreButton.fire();
    }
    // The logger is rebound after the next layout so the height reflects the removed info box.
    if(leftPane.getChildren().get(leftPane.getChildren().size()-1) instanceof InfoBox){
      leftPane.getChildren().remove(leftPane.getChildren().size()-1);
      Platform.runLater(()->{
        bindLogger(0);
      });
    }
    // The saved size is selected by name, so it must match one of the choice items.
    sizeChoice.getSelectionModel().select(savedConfig.getSize().getName());
    if(savedConfig.getPlan() != null){
      // A trial load: an image that fails to load reports width 0, and that takes the error
      // branch.
      Image test = new Image(savedConfig.getPlan());
      // Resets zoom and recentres with the old plan before the image is swapped.
      initGlobalPosition();
      if(test.getWidth() != 0){
        Image img = new Image(savedConfig.getPlan());
        plan.setImage(img);
        plan.setFitHeight(0);
        plan.setFitWidth(0);
        // With fits at 0 these are the image's pixel dimensions.
        originalPlanH = plan.getBoundsInLocal().getHeight();
        originalPlanW = plan.getBoundsInLocal().getWidth();
        plan.setPreserveRatio(true);
        // Same shrink-to-view rule as handleOpenBackground.
        if(originalPlanH > exploRoot.getHeight()){
          plan.setFitHeight(exploRoot.getHeight());
        }
        if(originalPlanW > exploRoot.getWidth() - leftPane.getWidth()-8){
          plan.setFitWidth(exploRoot.getWidth() - leftPane.getWidth()-8);
        }
        plan.layoutXProperty().set((exploRoot.getWidth() - leftPane.getWidth()-8 - plan.getBoundsInParent().getWidth())/2);
      }
      else{
        // The background cannot be loaded: an error is reported and a plain plan sized to the tab,
        // minus 5 px for the divider, is used instead.
        model.setError(ModelAbstract.enumErrId.MDL_ERROR_OPEN_PROJECT_BACKGROUND, "", "");
        plan = new ImageView();
        plan.setPreserveRatio(false);
        plan.fitHeightProperty().set(mainOpenThreadPane.getHeight()-45);
        plan.fitWidthProperty().set(mainOpenThreadPane.getWidth()-5 /* SplitPane */ - leftPane.getWidth()-8);
        border.setLayoutX(0);
        border.setLayoutY(0);
        border.setScaleX(getZoomParameter().getValue());
        border.setScaleY(getZoomParameter().getValue());
        rightPane.getChildren().add(border);
      }
    }
    else{
      plan = new ImageView();
      plan.setPreserveRatio(false);
      plan.fitHeightProperty().set(mainOpenThreadPane.getHeight()-45);
      plan.fitWidthProperty().set(mainOpenThreadPane.getWidth()-5 /* SplitPane */ - leftPane.getWidth()-8);
      plan.setLayoutX(0);
      border.setLayoutX(0);
      border.setLayoutY(0);
      border.setScaleX(getZoomParameter().getValue());
      border.setScaleY(getZoomParameter().getValue());
      rightPane.getChildren().add(border);
    }
    rightPane.getChildren().add(plan); 
    // Keeps the saved URL even when it did not load, so a later save writes it back.
    planToSave = savedConfig.getPlan();
    // Centres plan and border vertically in exploRoot.
    plan.layoutYProperty().set((exploRoot.getHeight() - plan.getBoundsInParent().getHeight())/2);
    border.layoutYProperty().set((exploRoot.getHeight() - border.getBoundsInParent().getHeight())/2);
            
    // Runs after layout so the plan's size is known. No nodes are created here; only residual
    // positions, which devices take when the next exploration finds them.
    Platform.runLater(()->{
      Rectangle2D maxWindow = Screen.getPrimary().getVisualBounds();
      double coeff = plan.getBoundsInLocal().getWidth()/(maxWindow.getWidth()-leftPane.getWidth()-8);
      double coeffX = plan.getBoundsInLocal().getWidth()/savedConfig.getPlanWidth();
      double coeffY = plan.getBoundsInLocal().getHeight()/savedConfig.getPlanHeight();
      for(int i = 0; i<savedConfig.getNodeList().size();i++){
        ThreadDevicePersistent nPersistent = savedConfig.getNodeList().get(i);
        // Saved offsets are scaled by the ratio of current to saved plan size, divided by the
        // saved zoom, and shifted by the margin. Example: saved plan width 800, now 1000, x 200 at
        // zoom 2, gives 1.25*200/2 = 125 px from the plan's left edge plus the margin.
        double x = plan.getLayoutX() + coeffX*nPersistent.getX()*1.0/savedConfig.getZoom() + coeff*activeSize.getMarge();
        double y = plan.getLayoutY() + coeffY*nPersistent.getY()*1.0/savedConfig.getZoom() + coeff*activeSize.getMarge();
        ResidualDevice rD = new ResidualDevice(x,y,nPersistent.getMacAddress(), nPersistent.getNickName());
        getRemanence().add(rD);
      }
    });
  }
  
  /**
   * Reconciles the displayed devices and links with one exploration result: known devices are
   * updated, absent ones are dimmed and counted, new ones are created at their remembered or a
   * default position, and links are matched by MAC addresses.
   */
  public void displayNetwork(Network network){
    //to check if there is some old/already explored node that does not appear in this actual exploration
    //array list to help the delete process after exploration of the element
    ArrayList<Integer> nodesToRemove = new ArrayList<>();
    // First pass: each displayed device is looked up by MAC among the routers and their children,
    // and its role, type, logo and ID are updated.
    for(int i = 0; i < nodeList.size(); i++){
      ThreadDevice n = nodeList.get(i);
      boolean exists = false;
      
      for(Router r : network.getRouterList()){
        //if n is a router/leader
        if(r.getMacExAddr().equals(n.getMacAddress())){
          // A router entry with role -1 becomes the leader; any other router role is shown as a
          // router with role 0.
          exists = true;
          Image logo = null;
          if(r.getRole() == -1){
            n.setType(ThreadDeviceType.LEADER);
            n.setRole(-1);
            logo = new Image("styles/leader.png");
          }
          else{
            n.setType(ThreadDeviceType.ROUTER);
            n.setRole(0);
            logo = new Image("styles/router.png");
          }
          n.logo.setImage(logo);
          n.setIdPerso(r.getID());
          n.idBar.setText(""+n.getIdPerso());
          break;
        }
        else{
          //if n is a child
          for(Child c : r.getChList()){
            // A device found as a child gets role 1 and its parent's ID.
            if(c.getMacExAddr().equals(n.getMacAddress())){
              exists = true;
              n.setRole(1);
              n.setParentId(c.getParentId());
              n.setType(ThreadDeviceType.CHILD);
              Image logo = new Image("styles/child.png");
              n.logo.setImage(logo);
              n.setIdPerso(c.getID());
              n.idBar.setText(""+n.getIdPerso());
              break;
            }
          }
          if(exists){
            break;
          }
        }
      }
      if(!exists){
        //we have a nodeList index that refer to a device not displayed
        nodesToRemove.add(i);
      }
    }
    for(int i=nodesToRemove.size()-1; i>=0; i--){
      //a node missing from 5 consecutive explorations is removed
      nodeList.get(nodesToRemove.get(i)).setEffect(colorAdjust);
      // Each miss dims the device and increments its miss count.
      nodeList.get(nodesToRemove.get(i)).setUncaughtSince(nodeList.get(nodesToRemove.get(i)).getUncaughtSince()+1);
      // At the fifth consecutive miss the position is stored in remanence and the device is
      // removed from the pane and the list. Indices are handled from last to first, so stored
      // indices of earlier entries stay valid after a removal.
      if(nodeList.get(nodesToRemove.get(i)).getUncaughtSince() >= 5){
        updateRemDevice(nodeList.get(nodesToRemove.get(i)));
        rightPane.getChildren().remove(nodeList.get(nodesToRemove.get(i)));
        //only remove once
        nodeList.remove(nodeList.get(nodesToRemove.get(i)));
      }
    }
    
    //For each of the occurrences of the exploration
    for(int i = 0; i<network.getRouterList().size(); i++){
      //first is to check that the OT (virtual) router is created because it is a router
      boolean routerAlreadyDisplayed = false;
      // A device seen again loses its dimming and its miss count goes back to 0.
      for(ThreadDevice node : nodeList){
        if(node.getMacAddress().equals(network.getRouterList().get(i).getMacExAddr())){
          routerAlreadyDisplayed = true;
          node.setEffect(null);
          node.setUncaughtSince(0);
          break;
        }
      }
      if(!routerAlreadyDisplayed){
        // New routers are created with -1 as the constructor's second argument, children with
        // their router's ID.
        ThreadDevice n = new ThreadDevice(self,-1);
        rightPane.getChildren().add(n);
        n.setScaleX(getZoomParameter().getValue());
        n.setScaleY(getZoomParameter().getValue());
        n.setMacAddress(network.getRouterList().get(i).getMacExAddr());
        //Reposition it to the last position it had before (in another network) 
        ResidualDevice r = null;
        // The last residual entry with the same MAC is the one used.
        for(ResidualDevice rD : getRemanence()){
          if(rD.getMacAddress().equals(n.getMacAddress())){
            r = rD;
          }
        }
        if(r != null){
          n.setLayoutX(r.getX());
          n.setLayoutY(r.getY());
          n.setNickName(r.getNickName());
        }
        else{
          // Without a remembered position, the device is centred in the visible area, taking its
          // zoomed size into account.
          n.setLayoutX((exploRoot.getWidth() - leftPane.getWidth()-8 - n.getPrefWidth()*getZoomParameter().getValue())/2);
          n.setLayoutY((exploRoot.getHeight() - n.getPrefHeight()*getZoomParameter().getValue())/2);
        }
        nodeList.add(n);
        n.setRole(network.getRouterList().get(i).getRole());
        Image logo = null;
        if(n.getRole() == -1){
          n.setType(ThreadDeviceType.LEADER);
          logo = new Image("styles/leader.png");
        }
        else{
          n.setType(ThreadDeviceType.ROUTER);
          logo = new Image("styles/router.png");
        }
        n.logo.setImage(logo);
        n.setIdPerso(network.getRouterList().get(i).getID());
        n.idBar.setText(""+n.getIdPerso());
        n.idBar.alignmentProperty().setValue(Pos.CENTER);
        n.idBar.setPrefWidth(n.logo.getFitWidth());
        
        // The new device's position is remembered at once.
        updateRemDevice(n);
      }
      //if there are children to display
      for(int j = 0; j< network.getRouterList().get(i).getChList().size(); j++){
        // The same check runs for each child of this router.
        boolean childAlreadyDisplayed = false;
        for(ThreadDevice child : nodeList){
          if(child.getMacAddress().equals(network.getRouterList().get(i).getChList().get(j).getMacExAddr())){
            //the node has already been displayed in a previous refresh
            childAlreadyDisplayed = true;
            child.setEffect(null);
            child.setUncaughtSince(0);
            break;
          }
        }
        if(!childAlreadyDisplayed){
          ThreadDevice child = new ThreadDevice(self,network.getRouterList().get(i).getID());
          Image logo = new Image("styles/child.png");
          child.logo.setImage(logo);
          child.setType(ThreadDeviceType.CHILD);
          rightPane.getChildren().add(child);
          child.setScaleX(getZoomParameter().getValue());
          child.setScaleY(getZoomParameter().getValue());
          child.setMacAddress(network.getRouterList().get(i).getChList().get(j).getMacExAddr());
          //find the parentLocation to situate the display directly under it
          ThreadDevice parent = nodeList.get(0);
          // The parent is the router handled in this iteration; nodeList.get(0) is only the
          // starting value of the search.
          for(ThreadDevice p : nodeList){
            if(p.getMacAddress().equals(network.getRouterList().get(i).getMacExAddr())){
              parent = p;
            }
          }
          ResidualDevice r = null;
          for(ResidualDevice rD : getRemanence()){
            if(rD.getMacAddress().equals(child.getMacAddress())){
              r = rD;
            }
          }
          if(r != null){
            child.setLayoutX(r.getX());
            child.setLayoutY(r.getY());
            child.setNickName(r.getNickName());
          }
          else{
            // A new child starts on top of its parent; the refresh that follows pushes it aside
            // through collision handling.
            child.setLayoutX(parent.getLayoutX());
            child.setLayoutY(parent.getLayoutY());
          }
          nodeList.add(child);
          child.setRole(1);
          child.setIdPerso(network.getRouterList().get(i).getChList().get(j).getID());
          child.idBar.setText(""+child.getIdPerso());
          child.idBar.alignmentProperty().setValue(Pos.CENTER);
          child.idBar.setPrefWidth(child.logo.getFitWidth());
          
          updateRemDevice(child);
        }
      }
    }
      //update/add connectedness
    for(ThreadDevice n : nodeList){
      //array list to help the delete process after exploration of the element
      ArrayList<Integer> linksToRemove = new ArrayList<>();
      // A displayed link still exists if a router lists it from the same source to the same
      // destination, or if it joins a router and one of that router's children in either order.
      for(int i=0; i< n.getLinkList().size(); i++){
        ThreadLink nl = n.getLinkList().get(i);
        boolean exists = false;
        String sourceMac = nl.getSource().getMacAddress();
        String targetMac = nl.getTarget().getMacAddress();
        for(Router r : network.getRouterList()){
          for(Link l : r.getLinkList()){
            if((l.getSrcMacAddress().equals(sourceMac) && l.getDestMacAddress().equals(targetMac))){
              exists = true;
              break;
            }
          }
          for(Child c : r.getChList()){
            if((r.getMacExAddr().equals(sourceMac) || r.getMacExAddr().equals(targetMac)) && (c.getMacExAddr().equals(sourceMac) || c.getMacExAddr().equals(targetMac))){
              exists = true;
              break;
            }
          }
        }
        //a nl to display is not referenced in the actual exploration (erase from array lists to avoid exceptions)
        if(!exists){
          linksToRemove.add(i);
        }
        else{
          nl.setEffect(null);
        }
      }
      for(int i=linksToRemove.size()-1; i>=0; i--){
        //a link missing from 6 consecutive explorations is removed; it is counted once, at its source
        if(n.getMacAddress().equals(n.getLinkList().get(linksToRemove.get(i)).getSource().getMacAddress())){
          // Each link is in both endpoints' lists, so its miss count is raised only from the
          // source side, once per exploration.
          n.getLinkList().get(linksToRemove.get(i)).setUncaughtSince(n.getLinkList().get(linksToRemove.get(i)).getUncaughtSince() + 1);
        }
        // After 6 misses the link's sub-lines are cleared, it leaves the pane and is taken out of
        // both endpoints' lists.
        if(n.getLinkList().get(linksToRemove.get(i)).getUncaughtSince() >= 6){
          n.getLinkList().get(linksToRemove.get(i)).resetSubLines();
          rightPane.getChildren().remove(n.getLinkList().get(linksToRemove.get(i)));
          if(n.getMacAddress().equals(n.getLinkList().get(linksToRemove.get(i)).getSource().getMacAddress())){
            //only remove once
            n.getLinkList().get(linksToRemove.get(i)).getTarget().getLinkList().remove(n.getLinkList().get(linksToRemove.get(i)));
            n.getLinkList().get(linksToRemove.get(i)).getSource().getLinkList().remove(n.getLinkList().get(linksToRemove.get(i)));
          }
          else{
            n.getLinkList().get(linksToRemove.get(i)).getSource().getLinkList().remove(n.getLinkList().get(linksToRemove.get(i)));
            n.getLinkList().get(linksToRemove.get(i)).getTarget().getLinkList().remove(n.getLinkList().get(linksToRemove.get(i)));
          }
        }
      }
    }
    // Creates links for explored router links that are not displayed yet; an existing link in
    // either direction counts and has its miss count reset.
    for(Router r : network.getRouterList()){
      for(Link lExplored : r.getLinkList()){
        boolean linkAlreadyDisplayed = false;
        String sourceMac = lExplored.getSrcMacAddress();
        String targetMac = lExplored.getDestMacAddress();
        for(ThreadDevice n : nodeList){
          for(ThreadLink nl : n.getLinkList()){
            if((nl.getSource().getMacAddress().equals(sourceMac) || nl.getSource().getMacAddress().equals(targetMac)) && (nl.getTarget().getMacAddress().equals(targetMac) || nl.getTarget().getMacAddress().equals(sourceMac))){
              linkAlreadyDisplayed = true;
              nl.setUncaughtSince(0);
              break;
            }
          }
        }
        if(!linkAlreadyDisplayed){
          //create a link if and only if the ends of the link exist on the plan
          ThreadLink l = new ThreadLink();
          //the previous initialization is not useless, here = failsafe
          ThreadDevice source = nodeList.get(0);
          // If neither MAC is on the plan, both stay the first node and the equality test below
          // skips the link; the same test catches a router linked to itself.
          ThreadDevice target = nodeList.get(0);
          for(ThreadDevice n : nodeList){
            if(n.getMacAddress().equals(lExplored.getSrcMacAddress())){
              source = n;
            }
            if(n.getMacAddress().equals(lExplored.getDestMacAddress())){
              target = n;
            }
          }
          if(source.getMacAddress().equals(target.getMacAddress())){
            //source and target are equals
            AdvParams.LOGGER.warn("Router "+r.getID()+" has one link with same source and target."
                          + " Therefore it has not been considered.");
          }
          else{
            // bindEnds attaches the link to both devices; it is then sent behind the nodes.
            l.bindEnds(source, target);
            rightPane.getChildren().add(l);
            l.toBack();
          }
        }
        // The plan is sent back again so the background stays beneath the new links.
        plan.toBack();
      }
      for(Child c : r.getChList()){
        //link between parent and child
        boolean cLinkAlreadyDisplayed = false;
        // Parent-child links are matched in either direction, like router links.
        String childMac = c.getMacExAddr();
        String parentMac = r.getMacExAddr();
        for(ThreadDevice n : nodeList){
          for(ThreadLink nl : n.getLinkList()){
            if((nl.getSource().getMacAddress().equals(childMac) || nl.getSource().getMacAddress().equals(parentMac)) && (nl.getTarget().getMacAddress().equals(childMac) || nl.getTarget().getMacAddress().equals(parentMac))){
              cLinkAlreadyDisplayed = true;
              nl.setUncaughtSince(0);
              break;
            }
          }
        }
        if(!cLinkAlreadyDisplayed){
          ThreadLink l = new ThreadLink();
          ThreadDevice source = null;
          // Both ends are looked up by MAC, the router as source and the child as target.
          ThreadDevice target = null;
          for(ThreadDevice n : nodeList){
            if(n.getMacAddress().equals(r.getMacExAddr())){
              source = n;
            }
            if(n.getMacAddress().equals(c.getMacExAddr())){
              target = n;
            }
          }
          l.bindEnds(source, target);
          rightPane.getChildren().add(l);
          l.toBack();
        }
        plan.toBack();
      }
    }
    //Mark the node connected with the local leader according to network
    for(ThreadDevice n : nodeList){
        // Only a device whose parent ID and own ID both equal the network's connected pair is
        // marked connected; all others are cleared.
        if(network.getConnectedParentId() == n.getParentId() && network.getConnectedId() == n.getIdPerso()){
          n.setConnected(true);
        }
        else{
          n.setConnected(false);
        }
    }
    
    // The collision pass runs after the new nodes are laid out.
    Platform.runLater(()->{
      refresh();
    });
  }
  
  /**
  * Re-checks node collisions and re-draws all the links
  */
  public void refresh(){
    // Resolves node overlaps from the last node to the first, then redraws every link.
    for(int i = nodeList.size()-1; i>=0; i--){
      checkNodeCollisionsOnDrop(nodeList.get(i),1);
    }
    for(int i=0; i<nodeList.size(); i++){
      ThreadDevice n = nodeList.get(i);
      // Moving each node by 1 px and back forces its layout listeners to fire.
      n.setLayoutX(n.getLayoutX()+1);
      n.setLayoutY(n.getLayoutY()+1);
      n.setLayoutX(n.getLayoutX()-1);
      n.setLayoutY(n.getLayoutY()-1);
      for(int j=0; j<n.getLinkList().size(); j++){
        // Each link is re-anchored, recomputed and unbent or bent around nodes; a link belongs to
        // both endpoints, so it goes through this twice.
        n.getLinkList().get(j).resetEllipse(n);
        n.getLinkList().get(j).curveApprox();
        checkLinkCollisionsOnDrop(n.getLinkList().get(j));
      }
    }
  }
  
  public Sizes getActiveSize(){
    return activeSize;
  }
  
  public List<ThreadDevice> getNodeList(){
    return nodeList;
  }
  
  public SimpleDoubleProperty getZoomParameter(){
    return zoomParameter;
  }
  
  /**
   * Replaces the timer without cancelling the previous one.
   */
  public void setExploreTimer(Timer exploreTimer){
    this.exploreTimer = exploreTimer;
  }
  
  /**
   * Cancels the pending request; this Timer can schedule nothing more afterwards.
   */
  public void abortExploreTimer(){
    exploreTimer.cancel();
    exploreTimer.purge();
  }

  public List<ResidualDevice> getRemanence(){
    return remanence;
  }

  /**
   * Upserts by MAC: every entry with the device's MAC gets its current position and nickname; if
   * none matches, a new entry is added.
   */
  public void updateRemDevice(ThreadDevice n){
    ResidualDevice rD = new ResidualDevice(n.getLayoutX(), n.getLayoutY(), n.getMacAddress(), n.getNickName());
    boolean toCreate = true;
    for(ResidualDevice r : remanence){
      if(r.getMacAddress().equals(rD.getMacAddress())){
        toCreate = false;
        r.setX(rD.getX());
        r.setY(rD.getY());
        r.setNickName(rD.getNickName());
      }
    }
    if(toCreate){
      getRemanence().add(rD);
    }
  }
  
  /**
   * isInfoBox is an extra height in pixels. The log height is exploRoot's height minus the
   * distance from exploRoot's top to 50 px below refHeightForLog. Example: exploRoot top 30,
   * reference bottom 400, offset 0, height 900 gives 480. The offset is fixed when bound, so a
   * layout change above needs a new call.
   */
  public void bindLogger(double isInfoBox){
    Bounds refHeightBounds = refHeightForLog.localToScene(refHeightForLog.getBoundsInLocal());
    double logYmin = refHeightBounds.getMaxY() + 50 + isInfoBox;
    Bounds exploBounds = exploRoot.localToScene(exploRoot.getBoundsInLocal());
    logScroll.prefHeightProperty().bind(Bindings.subtract(exploRoot.heightProperty(), logYmin-exploBounds.getMinY()));
  }
  
  /**
   * Refits the plan to the new view size, then rescales nodes and residual positions around the
   * plan's top-left corner by the plan's size ratio.
   */
  public void rightPaneResize(double newWidth, double oldWidth, double newHeight, double oldHeight){
    double coeffX=0, coeffY=0;
    // Plan size and position before the change, needed for the ratios and offsets below.
    double oldHeightP = plan.getBoundsInLocal().getHeight();
    double oldWidthP = plan.getBoundsInLocal().getWidth();
    double oldX = plan.layoutXProperty().getValue();
    double oldY = plan.layoutYProperty().getValue();
    //redimensionnement du backgroudPlan
    if(originalPlanW > newWidth - leftPane.getWidth()-8 || originalPlanW == -1){
      plan.fitWidthProperty().set(exploRoot.getWidth()-leftPane.getWidth()-8);
    }
    else{
      plan.fitWidthProperty().set(0);
    }
    // Heights follow the same rule: an image taller than the view fits it, no image fills
    // exploRoot, otherwise the natural height is used.
    if(originalPlanH > newHeight){
      plan.fitHeightProperty().set(newHeight);
    }
    else{
      if(originalPlanH == -1){
        plan.fitHeightProperty().set(exploRoot.getHeight());
      }
      else{
        plan.fitHeightProperty().set(0);
      }
    }
    double newHeightP = plan.getBoundsInLocal().getHeight();
    double newWidthP = plan.getBoundsInLocal().getWidth();
    // With an image, the plan shifts by half of (view growth minus plan growth) to stay centred.
    // Example: the view grows 100 px and the plan keeps its natural width, so it moves 50 px
    // right.
    if(originalPlanH != -1){
      plan.layoutXProperty().set(plan.layoutXProperty().getValue() + ((newWidth-oldWidth)-(newWidthP-oldWidthP))/2);
      plan.layoutYProperty().set(plan.layoutYProperty().getValue() + ((newHeight-oldHeight)-(newHeightP-oldHeightP))/2);
    }
    else{
      // coeffX and coeffY are still 0 at this point, so without an image the plan is placed at
      // 0,0.
      plan.layoutXProperty().set(plan.getLayoutX()*coeffX);
      plan.layoutYProperty().set(plan.getLayoutY()*coeffY);
    }
    border.setWidth(exploRoot.getWidth()-leftPane.getWidth()-8);
    border.setHeight(mainOpenThreadPane.getHeight()-45);
    //pour les noeuds
    if(oldWidthP != 0){
      coeffX = newWidthP/oldWidthP;
    }
    if(oldHeightP != 0){
      coeffY = newHeightP/oldHeightP;
    }
    for(int i = 0; i<nodeList.size(); i++){
      ThreadDevice n = nodeList.get(i);
      n.border.setX(n.border.getX()*coeffX);
      // Nodes keep their position relative to the plan's corner, scaled. Example: plan at 0, width
      // 800 to 1000, node at 400 moves to 500.
      n.layoutXProperty().set(plan.getLayoutX() + (n.getLayoutX()-oldX)*coeffX);
      n.border.setY(n.border.getY()*coeffY);
      n.layoutYProperty().set(plan.getLayoutY() + (n.getLayoutY()-oldY)*coeffY);
      n.rootPane.setPrefWidth(n.rootPane.getPrefWidth()*coeffX);
      n.border.setWidth(n.border.getWidth()*coeffX);
      
      // With an image, heights scale with the plan height; without one, heights are derived from
      // the widths using the active size's nominal proportions.
      if(originalPlanH != -1){
        n.rootPane.setPrefHeight(n.rootPane.getPrefHeight()*coeffY);
        n.border.setHeight(n.border.getHeight()*coeffY);
        n.logo.setFitHeight(n.logo.getFitHeight()*coeffY);
      }
      else{
        n.rootPane.setPrefHeight(n.getPrefWidth()*activeSize.getNodeHeight()/activeSize.getNodeWidth());
        n.border.setHeight(n.border.getWidth()*(activeSize.getNodeHeight()+2*activeSize.getMarge()) / (activeSize.getNodeWidth()+2*activeSize.getMarge()));
        n.logo.setFitHeight(n.logo.getFitWidth()*(activeSize.getLogoHeight())/activeSize.getLogoWidth());
      }
      
      n.idBar.setPrefWidth(n.idBar.getPrefWidth()*coeffX);
      n.nickNameBar.setPrefWidth(n.nickNameBar.getPrefWidth()*coeffX);
      n.logo.setFitWidth(n.logo.getFitWidth()*coeffX);
      // Fonts and label positions are computed after the next layout, as in handleOpenBackground.
      Platform.runLater(()->{
        n.idBar.setStyle(CSS_FONT_SIZE+activeSize.getFontSize()*(n.rootPane.getWidth()/activeSize.getNodeWidth()));
        n.nickNameBar.setStyle(CSS_FONT_SIZE+activeSize.getFontSize()*(n.rootPane.getWidth()/activeSize.getNodeWidth()));
        n.idBar.layoutYProperty().set(n.nickNameBar.getHeight() + (n.getHeight() - n.getBorder().getStrokes().get(0).getWidths().getBottom() - n.idBar.getHeight() - n.nickNameBar.getHeight())/2);
        n.idBar.layoutXProperty().set(n.logo.getFitWidth() + 2*(n.rootPane.getWidth()-2*n.logo.getFitWidth())/3);
      });
    }
    
    //For the remanence List
    for(ResidualDevice rD : getRemanence()){
      // Residual positions use the same mapping as the nodes.
      rD.setX(plan.getLayoutX() + (rD.getX()-oldX)*coeffX);
      rD.setY(plan.getLayoutY() + (rD.getY()-oldY)*coeffY);
    }
    // Scaling can create overlaps, so collisions and links are recomputed.
    refresh();
  }
  
  /**
   * Detaches the listeners added in initialize, so model updates stop reaching this pane.
   */
  public void removeListeners(){
    model.networkExplorerPropty.removeListener(networkExplorerProptyListener);
    model.panidPropty.removeListener(panidProptyListener);
    model.channelPropty.removeListener(channelProptyListener);
  }
  
  public void save(boolean saveAs){
    // Records zoom, tab width, active size, background URL and the plan's unscaled size, which
    // openProject uses to rescale saved positions.
    ThreadExploPersistent r = new ThreadExploPersistent(getZoomParameter().getValue(), mainOpenThreadPane.getWidth(), activeSize, planToSave, plan.getBoundsInLocal().getHeight(), plan.getBoundsInLocal().getWidth());
    for(int i = 0; i<nodeList.size(); i++){
      ThreadDevice n = nodeList.get(i);
      // Positions are offsets from the plan's displayed left and top edges, which include the
      // zoom; openProject divides by the saved zoom for that reason.
      double x = n.getBoundsInParent().getMinX() - plan.getBoundsInParent().getMinX();
      double y = n.getBoundsInParent().getMinY() - plan.getBoundsInParent().getMinY();
      ThreadDevicePersistent nPersistent = new ThreadDevicePersistent(x, y, n.getWidth(), n.getHeight(), n.getType(), n.getMacAddress(), n.getRole(), n.getIdPerso(), n.getNickName());
      r.addToNodeList(nPersistent);
      // Links are written from each endpoint's list, so every link is stored once per endpoint.
      for(int j=0; j<n.getLinkList().size(); j++){
        ThreadLink l = n.getLinkList().get(j);
        ThreadLinkPersistent lPersistent = new ThreadLinkPersistent(l.getSource().getMacAddress(), l.getTarget().getMacAddress());
        nPersistent.addToLinkList(lPersistent);
      }
    }
    //serialization
    String serializedRoot = r.serializer();
    // A plain save with a known file writes straight to it; save-as, or no file yet, opens a
    // chooser starting in the working directory.
    File fPlan = null;
    
    if(currentSave != null && !saveAs){
      fPlan = currentSave;
    }
    else{
      FileChooser fc = new FileChooser();
      fc.setInitialDirectory(new File("."));//faudrait stocker le path
      fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("save", "*"+SAVE_EXTENSION));
      fPlan = fc.showSaveDialog(exploRoot.getScene().getWindow());
      if(fPlan == null){
        return;
      }
      // The .txt extension is appended when the chosen name lacks it, e.g. "net" becomes
      // "net.txt".
      if(!fPlan.getName().endsWith(SAVE_EXTENSION)){
        fPlan = new File(fPlan.getAbsolutePath()+SAVE_EXTENSION);
      }
      // Remembered before writing, so later plain saves go to this file even if this write fails.
      currentSave = fPlan;
    }
    // writeBytes writes the low byte of each char, which the byte-per-char reader in
    // handleOpenProject reverses.
    try(DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fPlan)))){
      dos.writeBytes(serializedRoot);
    }
    catch(FileNotFoundException ex){
      Logger.getLogger(MeshTabController.class.getName()).log(Level.SEVERE, null, ex);
      model.setError(ModelAbstract.enumErrId.MDL_ERROR_SAVE_PROJECT, "", "");
    }
    catch(IOException ex){
      Logger.getLogger(MeshTabController.class.getName()).log(Level.SEVERE, null, ex);
      model.setError(ModelAbstract.enumErrId.MDL_ERROR_SAVE_PROJECT, "", "");
    }
  }
  
  /**
   * Puts the plan at the pane's origin with the current zoom and stretches it, without keeping a
   * ratio, over exploRoot's height and the visible width; the border is placed and scaled to
   * match.
   */
  private void initPlanBorder(){
    plan.setLayoutX(0);
    plan.setLayoutY(0);
    plan.setScaleX(getZoomParameter().getValue());
    plan.setScaleY(getZoomParameter().getValue());
    plan.setPreserveRatio(false);
    plan.fitHeightProperty().set(exploRoot.getHeight());
    plan.fitWidthProperty().set(exploRoot.getWidth() - leftPane.getWidth()-8);
    
    border.setLayoutX(0);
    border.setLayoutY(0);
    border.setScaleX(getZoomParameter().getValue());
    border.setScaleY(getZoomParameter().getValue());
  }
 
}
