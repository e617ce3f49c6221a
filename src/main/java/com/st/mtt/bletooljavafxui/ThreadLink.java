/*
 * Draws a link between two ThreadDevice nodes as a flattened elliptical arc. Its center, radii and
 * rotation are bound to the devices' layout positions, so it follows them as they move.
 * curveApprox approximates that ellipse with 64 straight Line segments in rootPane, showing one
 * half and hiding the other; invertVisiblePart picks the half that the next curveApprox shows.
 * Segment positions are read from the arc's current geometry, so the arc must be placed by
 * bindEnds or setArc first. uncaughtSince and setUncaughtEffect give the segments a dashed or
 * brightened look.
 */
package com.st.mtt.bletooljavafxui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Arc;
import javafx.scene.shape.Line;

public class ThreadLink extends AnchorPane {

    /**
     * arc and rootPane are injected from ThreadLink.fxml when the constructor calls load, so they
     * are null before that, and every drawing method relies on them.
     */
    @FXML
    Arc arc;
    @FXML
    AnchorPane rootPane;
    private final ThreadLink self;
    /**
     * Segments built by curveApprox from index 0 upward; each is also a child of rootPane, so
     * resetSubLines removes them from both.
     */
    private ArrayList<Line> subLines;
    private ThreadDevice source;
    private ThreadDevice target;
    /**
     * Selects the half of subLines that is shown: 1 selects the first half, any other value the
     * second; starts at 1.
     */
    private int visiblePart;

    /**
     * Compared against 1 in curveApprox; at 1 or more, odd-indexed segments are hidden for a
     * dashed look.
     */
    private double uncaughtSince = 0.;

    /**
     * Applied to even-indexed segments by setUncaughtEffect; its brightness and saturation are set
     * in the constructor.
     */
    private ColorAdjust colorAdjust = new ColorAdjust();

    /**
     * 64 segments give a parameter step of 2π/64 each, and halves of 32.
     */
    private static final int NB_SUBLINES = 64;

    public ThreadLink() {
        super();

        self = this;

        subLines = new ArrayList<>();
        visiblePart = 1;

        // Using this object as both root and controller lets the FXML fill the @FXML fields and
        // attach its content to this pane.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/ThreadLink.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        // A random UUID gives each link a distinct node id.
        setId(UUID.randomUUID().toString());

        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            // Load failures become unchecked, so the constructor needs no throws clause; the link
            // cannot be drawn without its arc.
            throw new RuntimeException(exception);
        }

        colorAdjust.setBrightness(0.6);
        colorAdjust.setSaturation(-0.2);

    }

    @FXML
    private void initialize() {
    }

    /**
    Draws the arc between the two given points
     */
    public void setArc(Point2D pStart, Point2D pEnd)
    {
        // Example: pStart (0,0) and pEnd (100,0) give center (50,0) and radius 50, half the
        // distance between the points.
        double centerX = (pStart.getX() + pEnd.getX()) / 2;
        double centerY = (pStart.getY() + pEnd.getY()) / 2;
        double radius = Math.sqrt(Math.pow(Math.abs(centerY - pEnd.getY()), 2)
                + Math.pow(Math.abs(centerX - pEnd.getX()), 2));

        // The angle of the end point seen from the center, upwards positive as the arc counts it.
        double startAngle = 180 * Math.atan2(centerY - pEnd.getY(), pEnd.getX() - centerX) / Math.PI;

        arc.setCenterX(centerX);
        arc.setCenterY(centerY);
        arc.setRadiusX(radius);
        arc.setRadiusY(radius);
        arc.setStartAngle(startAngle);
        // Starting at the end point's angle and sweeping 180 degrees draws a half circle on one
        // side of the chord; in the example the start angle is 0, so the arc runs from (100,0)
        // over the top to (0,0).
        arc.setLength(180);

    }

    /**
     * Attaches the link object to the source and target nodes
     * @param sourceDevice the source ThreadDevice object
     * @param targetDevice the target ThreadDevice object
     */
    public void bindEnds(ThreadDevice sourceDevice, ThreadDevice targetDevice)
    {
        // Both ends are stored first; the bindings below read sourceDevice and targetDevice
        // directly.
        setSource(sourceDevice);
        target = targetDevice;

        DoubleProperty eX = targetDevice.layoutXProperty();
        DoubleProperty eY = targetDevice.layoutYProperty();
        DoubleProperty sX = sourceDevice.layoutXProperty();
        DoubleProperty sY = sourceDevice.layoutYProperty();

        // bind the center of the arc between the two ends'centers
        DoubleBinding centerX = new DoubleBinding()
        {
            {
                bind(eX, sX);
            }
            @Override
            protected double computeValue() {
                // Each layout position is offset by half the source device's width to reach a node
                // center, and averaging the two gives the midpoint.
                double eXval = eX.getValue() + sourceDevice.getWidth() / 2;
                double sXval = sX.getValue() + sourceDevice.getWidth() / 2;
                return (eXval + sXval) / 2;
            }
        };
        DoubleBinding centerY = new DoubleBinding()
        {
            {
                bind(eY, sY);
            }
            @Override
            protected double computeValue() {
                double eYval = eY.getValue() + sourceDevice.getHeight() / 2;
                double sYval = sY.getValue() + sourceDevice.getHeight() / 2;

                return (eYval + sYval) / 2;
            }
        };
        // The radius and rotation bindings depend on this center, so they update in turn when
        // either end moves.
        arc.centerXProperty().bind(centerX);
        arc.centerYProperty().bind(centerY);

        // radius
        DoubleBinding radius = new DoubleBinding()
        {
            {
                // The distance from the midpoint to the target center, which is half the distance
                // between the two centers.
                bind(arc.centerXProperty(), arc.centerYProperty(), eX, eY);
            }
            @Override
            protected double computeValue() {
                double cXval = arc.getCenterX();
                double cYval = arc.getCenterY();
                double eXval = eX.getValue() + sourceDevice.getWidth() / 2;
                double eYval = eY.getValue() + sourceDevice.getHeight() / 2;

                return Math.sqrt(Math.pow(cYval - eYval, 2) + Math.pow(cXval - eXval, 2));
            }
        };
        arc.radiusXProperty().bind(radius);
        // radiusY is one eighth of radiusX, so the shape is a flat ellipse; centers 160 apart give
        // radiusX 80 and radiusY 10.
        arc.radiusYProperty().bind(Bindings.divide(radius, 8));

        // rotation
        DoubleBinding rotation = new DoubleBinding()
        {
            {
                bind(eX, arc.centerXProperty(), eY, arc.centerYProperty());
            }
            @Override
            protected double computeValue() {
                double eXval = eX.getValue() + sourceDevice.getWidth() / 2;
                double cXval = arc.getCenterX();
                double eYval = eY.getValue() + sourceDevice.getHeight() / 2;
                double cYval = arc.getCenterY();

                // cosA is the cosine of the angle between the x axis and the center-to-target
                // vector; if both centers coincide the division is 0/0 and cosA is NaN.
                double cosA = (eXval - cXval) / Math.sqrt(Math.pow(eXval - cXval, 2)
                        + Math.pow(eYval - cYval, 2));

                // acos only returns 0 to 180 degrees, so the sign comes from which end is lower on
                // screen. A target straight below the source gives cosA 0 and rotation 90
                // (clockwise); a target straight to the right gives 0.
                if (targetDevice.layoutYProperty().getValue() > sourceDevice.layoutYProperty().getValue() )
                {
                    return Math.acos(cosA) * 180 / Math.PI;
                }
                else
                {
                    return (- Math.acos(cosA) * 180 / Math.PI);
                }
            }
        };

        arc.rotateProperty().bind(rotation);
        arc.setVisible(true);

        // register the link with both ends
        getSource().registerLink(self);
        getTarget().registerLink(self);
    }

    public void moveEllipse(double value)
    {
        // Replaces radiusY's binding with a fixed property holding the current value plus value,
        // so radiusY stops following the ends until resetEllipse rebinds it; radiusY 10 and value
        // 5 give a fixed 15.
        DoubleProperty previousR = new SimpleDoubleProperty();
        previousR.setValue(arc.radiusYProperty().getValue() + value);
        arc.radiusYProperty().bind(previousR);
    }

    /**
     * Rebinds radiusY to one eighth of the distance from the arc center to the given device's
     * center, using that device's own width and height for the offset; with the target device this
     * matches bindEnds.
     */
    public void resetEllipse(ThreadDevice device)
    {
        DoubleProperty eX = device.layoutXProperty();
        DoubleProperty eY = device.layoutYProperty();

        DoubleBinding radius = new DoubleBinding()
        {
            {
                bind(arc.centerXProperty(), arc.centerYProperty(), eX, eY);
            }
            @Override
            protected double computeValue() {
                double cXval = arc.getCenterX();
                double cYval = arc.getCenterY();
                double eXval = eX.getValue() + device.getWidth() / 2;
                double eYval = eY.getValue() + device.getHeight() / 2;

                return Math.sqrt(Math.pow(cYval - eYval, 2) + Math.pow(cXval - eXval, 2));
            }
        };
        arc.radiusYProperty().bind(Bindings.divide(radius, 8));
    }

    /**
     * Adds a new small straight line to the graphic representation
     * @param k the index of the new line in the array of sublines
     * @param nbSubLines the total number of sublines
     */
    public void addSubLinesArc(int k, int nbSubLines)
    {
        // lineLength is the angular step in radians between the ends of one segment.
        double lineLength = 2 * Math.PI / nbSubLines;
        // teta is the arc's rotation in radians; each point of the ellipse x = a·cos t, y = b·sin
        // t is rotated by it about the center.
        double teta = Math.PI * arc.getRotate() / 180;
        // Segment k spans parameter (n−k)·step down to (n−k−1)·step, so k = 0 starts at 2π and
        // indices run through decreasing parameter; with n = 64, segment 32 starts at π.
        double angle = (nbSubLines - k) * lineLength;
        Point2D center = new Point2D(arc.getCenterX(), arc.getCenterY());
        // The center is converted from the arc's local coordinates to its parent's, the space the
        // lines are drawn in.
        center = arc.localToParent(center);

        Line l = new Line();
        rootPane.getChildren().add(l);
        l.setStartX(center.getX() + arc.getRadiusX() * Math.cos(teta) * Math.cos(angle) - arc.getRadiusY() * Math.sin(teta) * Math.sin(angle));
        l.setStartY(center.getY() + arc.getRadiusX() * Math.sin(teta) * Math.cos(angle) + arc.getRadiusY() * Math.cos(teta) * Math.sin(angle));
        angle = (nbSubLines - k - 1) * lineLength;
        l.setEndX(center.getX() + arc.getRadiusX() * Math.cos(teta) * Math.cos(angle) - arc.getRadiusY() * Math.sin(teta) * Math.sin(angle));
        l.setEndY(center.getY() + arc.getRadiusX() * Math.sin(teta) * Math.cos(angle) + arc.getRadiusY() * Math.cos(teta) * Math.sin(angle));
        // add at index k needs k ≤ size; curveApprox calls it with k from 0 upward after clearing,
        // so each line goes at the end.
        subLines.add(k, l);

    }

    public void resetSubLines()
    {
        // Removing each line from rootPane before clearing keeps old segments from staying on
        // screen.
        for (int i = 0 ; i < subLines.size(); i++)
        {
            rootPane.getChildren().remove(subLines.get(i));
        }
        subLines.clear();
    }

    public List<Line> getSubLines()
    {
        return subLines;
    }


    public ThreadDevice getSource() {
        return source;
    }

    public ThreadDevice getTarget() {
        return target;
    }

    public int getVisiblePart() {
        return visiblePart;
    }

    public void setVisiblePart(int part) {
        visiblePart = part;
    }

    public List<Line> getActiveSubLines() {
        // subList returns a view backed by subLines; with 64 segments, visiblePart 1 gives indices
        // 0–31 and otherwise 32–63.
        if (visiblePart == 1) return subLines.subList(0,subLines.size() / 2);
        else return subLines.subList(subLines.size() / 2, subLines.size());
    }

    public List<Line> getInactiveSubLines() {
        // Mirrors getActiveSubLines: visiblePart 0 gives the first half, any other value the
        // second.
        if (visiblePart == 0) return subLines.subList(0,subLines.size() / 2);
        else return subLines.subList(subLines.size() / 2, subLines.size());
    }

    /**
     * Only changes the flag; opacities change on the next curveApprox.
     */
    public void invertVisiblePart()
    {
        if(visiblePart == 1) setVisiblePart(0);
        else setVisiblePart(1);
    }

    /**
     * Draws a polygon approximating the Arc by a NB_SUBLINES straight lines. The lines are split in
     * two halves, one visible and one hidden.
     */
    public void curveApprox() {
        // Rebuilding every call picks up the arc's current center, radii and rotation.
        resetSubLines();
        for (int i = 0; i < NB_SUBLINES; i++){
            addSubLinesArc(i,NB_SUBLINES);
        }
        for(int j = 0; j < getActiveSubLines().size(); j++)
        {
            getActiveSubLines().get(j).setOpacity(1.);
        }
        for(int k = 0; k < getInactiveSubLines().size(); k++)
        {
            getInactiveSubLines().get(k).setOpacity(0.);
        }

        // Runs after the half opacities and also hides every odd-indexed segment, leaving the
        // active half dashed.
        if (uncaughtSince >= 1)
        {
            for (int l = 0; l < subLines.size() ; l++)
            {
                if ( l % 2 != 0) subLines.get(l).setOpacity(0.);
            }
        }
    }

    public double getUncaughtSince() {
        return uncaughtSince;
    }

    public void setUncaughtSince(double uncaughtSince) {
        this.uncaughtSince = uncaughtSince;
    }

    /**
     * Brightens and desaturates even-indexed segments and clears the effect from odd ones; false
     * changes nothing. Only the segments present now are affected, so lines from a later
     * curveApprox start without the effect.
     */
    public void setUncaughtEffect(boolean enabled)
    {
        if (enabled) {
            for (int i = 0; i < subLines.size(); i++) {
                if (i % 2 == 0) {
                    subLines.get(i).setEffect(colorAdjust);
                } else {
                    subLines.get(i).setEffect(null);
                }
            }
        }
    }

    public void setSource(ThreadDevice source) {
        this.source = source;
    }
}
