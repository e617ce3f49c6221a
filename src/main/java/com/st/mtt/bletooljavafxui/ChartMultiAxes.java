/*
 * Overlays extra chart layers on a main JavaFX XY chart so that several series share one X axis
 * while each has its own right-side Y axis and color. The constructor styles the main chart and
 * puts a listener on backgroundCharts. Each addSeries call builds a transparent LineChart or
 * ScatterChart whose X axis follows the main one, then appends it to that list. Every change to
 * the list runs updateChart, which clears this StackPane and stacks the main chart under all
 * background charts in the order they were added. chartColorMap carries each chart's color from
 * styling to getLegend.
 */
package com.st.mtt.bletooljavafxui;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.InvalidationListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.ScatterChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChartMultiAxes extends StackPane {
    private static final Logger LOGGER = LogManager.getLogger(ChartMultiAxes.class.getName());
    /**
     * Stays null when the constructor gets null, and the line then keeps its default stroke width.
     */
    private Double widthOfStroke;
    private final XYChart mainChart;
    /**
     * Pref and max width given to every Y axis by setFixedAxisWidth, so hidden axes still take the
     * same 50 pixels.
     */
    private static final double YAXISWIDTH=50;
    /**
     * Added to YAXISWIDTH, so each chart is 60 pixels narrower than this pane; an 800 pixel pane
     * gives 740 pixel charts.
     */
    private static final double YAXISMARGIN=10;
    /**
     * Observable so that adding a chart fires the constructor's listener and rebuilds the
     * children.
     */
    private final ObservableList<XYChart> backgroundCharts = FXCollections.observableArrayList();
    /**
     * Compared with getClass().getSimpleName() and with the addSeries type argument, so only these
     * exact strings select a chart kind.
     */
    private static final String CHARTTYPELINE="LineChart";
    private static final String CHARTTYPESCATTER="ScatterChart";
    /**
     * Keyed by chart instance; getLegend reads it to color each background chart's label.
     */
    private final Map<XYChart,String> chartColorMap = new HashMap<>();
    /**
     * Kept as a field and replaced by each addSeries call whose main X axis type is matched.
     */
    private Axis xAxis;

    public ChartMultiAxes(XYChart xyChart,String colorOfChart, Double widthOfStroke) {
        if (widthOfStroke!=null) {
            this.widthOfStroke=widthOfStroke;
        }
        chartColorMap.put(xyChart,colorOfChart);
        mainChart = xyChart;
        styleMainChart (mainChart);
        // lookup only finds nodes that already exist; a line chart with no series yet has no line
        // to style.
        styleChart(xyChart,colorOfChart);
        setFixedAxisWidth(mainChart,true);
        setAlignment(Pos.CENTER_LEFT);
        // Any add or removal on backgroundCharts rebuilds the whole stack, so charts appear as
        // soon as addSeries appends them.
        backgroundCharts.addListener((InvalidationListener) observable -> {
            // Update chart when there are changes in list of backgroundCharts
            updateChart();
        });
        updateChart();
    }

    private void styleMainChart (XYChart baseChart) {
        // Matched by simple class name, so a subclass of LineChart keeps its symbols.
        if (CHARTTYPELINE.equals(baseChart.getClass().getSimpleName())) {
            ((LineChart)baseChart).setCreateSymbols(false);
        }
        baseChart.setLegendVisible(false);
        // Background NumberAxis X axes bind their bounds to this auto-ranged axis, so every layer
        // follows the main chart's range.
        baseChart.getXAxis().setAutoRanging(true);
        baseChart.getXAxis().setAnimated(false);
        baseChart.getYAxis().setAnimated(false);
    }

    private void setFixedAxisWidth(XYChart xyChart, boolean visible) {
        // Pref and max are both set so that every layer's axis has the same width and their plot
        // areas line up.
        xyChart.getYAxis().setPrefWidth(YAXISWIDTH);
        xyChart.getYAxis().setMaxWidth(YAXISWIDTH);
        // Hide the Y-Axis when it should not be shown
        if (!visible) {
            xyChart.getYAxis().setTickLabelsVisible(false);
            xyChart.getYAxis().setOpacity(0);
        }
    }


    private void updateChart() {
        // Clearing first means each rebuild starts empty, with the main chart at the bottom and
        // later background charts drawn above earlier ones.
        getChildren().clear();
        getChildren().add(resizeMainChart(mainChart));
        for(XYChart chart:backgroundCharts) {
            getChildren().add(resizeBackgroundOfChart(chart));
        }
    }

    private Node resizeMainChart(XYChart xyChart) {
        HBox hBox = new HBox(xyChart);
        hBox.setAlignment(Pos.CENTER_LEFT);
        hBox.prefHeightProperty().bind(heightProperty());
        hBox.prefWidthProperty().bind(widthProperty());
        // Min, pref and max are all bound so the chart tracks the pane exactly; the remaining 60
        // pixels leave room for the background Y axes.
        xyChart.minWidthProperty().bind(widthProperty().subtract(YAXISWIDTH+YAXISMARGIN));
        xyChart.prefWidthProperty().bind(widthProperty().subtract(YAXISWIDTH+YAXISMARGIN));
        xyChart.maxWidthProperty().bind(widthProperty().subtract(YAXISWIDTH+YAXISMARGIN));
        return xyChart;
    }

    private Node resizeBackgroundOfChart(XYChart xyChart) {
        HBox hBox = new HBox(xyChart);
        hBox.setAlignment(Pos.CENTER_LEFT);
        hBox.prefHeightProperty().bind(heightProperty());
        hBox.prefWidthProperty().bind(widthProperty());
        // Without this the top layer would catch clicks and hovers meant for the main chart.
        hBox.setMouseTransparent(true); // Let mouse events pass through to the main chart
        xyChart.minWidthProperty().bind(widthProperty().subtract(YAXISWIDTH+YAXISMARGIN));
        xyChart.prefWidthProperty().bind(widthProperty().subtract(YAXISWIDTH+YAXISMARGIN));
        xyChart.maxWidthProperty().bind(widthProperty().subtract(YAXISWIDTH+YAXISMARGIN));
        // Shifts the layer right by the main chart's Y axis width so its plot area starts where
        // the main chart's does.
        xyChart.translateXProperty().bind(mainChart.getYAxis().widthProperty()); //To make X-Axis background chart to equal to X-Axis of main chart
        return hBox;
    }

    private void styleChart (XYChart chart, String colorOfChart) {
        // Set for label of Y-Axis of chart the color
        chart.getYAxis().lookup(".axis-label").setStyle("-fx-text-fill: "+colorOfChart+"; -fx-font-weight: bold;");
        switch (chart.getClass().getSimpleName()) {
            case CHARTTYPELINE:
                // lookup returns the first matching node, so only one series line in the chart
                // gets the color and stroke width.
                Node line=chart.lookup(".chart-series-line");
                if (line != null) {
                    line.setStyle("-fx-stroke: "+colorOfChart+";"+(widthOfStroke != null ? " -fx-stroke-width: "+widthOfStroke+";" : ""));
                }
                break;
            case CHARTTYPESCATTER:
                // Only the first matching symbol node is styled, since lookup returns a single
                // node.
                Node symbol=chart.lookup(".chart-symbol");
                if (symbol != null) {
                    symbol.setStyle("-fx-background-color: "+colorOfChart+";");
                }
                break;
            default:
                LOGGER.debug("Unsupported case");
                break;
        }
    }

    public void addSeries(XYChart.Series series, String colorOfChart, String typeOfChart, Boolean visibleState) {

        // A fresh Y axis for each series gives it an independent scale.
        NumberAxis yAxis = new NumberAxis();
        //Create a X-Axis according to the X-Axis type of the main chart
        switch (mainChart.getXAxis().getTypeSelector()) {
            case "CategoryAxis":
                xAxis = new CategoryAxis();
                xAxis.setAutoRanging(true);
                xAxis.setVisible(true);
                // Opacity 0 hides the axis but keeps its layout space, so the plot height matches
                // the main chart.
                xAxis.setOpacity(0);
                ((CategoryAxis)xAxis).borderProperty().bind(((CategoryAxis) mainChart.getXAxis()).borderProperty());
                ((CategoryAxis)xAxis).minWidthProperty().bind(((CategoryAxis) mainChart.getXAxis()).minWidthProperty());
                ((CategoryAxis)xAxis).maxWidthProperty().bind(((CategoryAxis) mainChart.getXAxis()).maxWidthProperty());
                ((CategoryAxis)xAxis).prefWidthProperty().bind(((CategoryAxis) mainChart.getXAxis()).prefWidthProperty());
                ((CategoryAxis)xAxis).tickLengthProperty().bind(((CategoryAxis) mainChart.getXAxis()).tickLengthProperty());
                ((CategoryAxis)xAxis).tickLengthProperty().bind(((CategoryAxis) mainChart.getXAxis()).tickLengthProperty());
                break;
            case "NumberAxis":
                xAxis = new NumberAxis();
                // Auto-ranging is off because the bounds and tick unit come from the main X axis
                // through the bindings below.
                xAxis.setAutoRanging(false);
                xAxis.setVisible(true);
                xAxis.setOpacity(0);
                ((NumberAxis)xAxis).lowerBoundProperty().bind(((NumberAxis) mainChart.getXAxis()).lowerBoundProperty());
                ((NumberAxis)xAxis).upperBoundProperty().bind(((NumberAxis) mainChart.getXAxis()).upperBoundProperty());
                ((NumberAxis)xAxis).tickUnitProperty().bind(((NumberAxis) mainChart.getXAxis()).tickUnitProperty());
                break;
            default:
                LOGGER.debug("Unsupported case");
                break;
        }
        //Create a Y-Axis of chart
        yAxis.setSide(Side.RIGHT);
        // This label is what getLegend shows for the series.
        yAxis.setLabel(series.getName());

        //Create and style chart according to type of chart and given color. Then add that chart to background charts
        switch (typeOfChart) {
            case CHARTTYPELINE:
                LineChart lineChart = new LineChart(xAxis, yAxis);
                //Style lineChart
                lineChart.setAnimated(false);
                lineChart.setLegendVisible(false);
                // The series is added before styleChart so its line node exists when lookup
                // searches for it.
                lineChart.getData().add(series);
                styleChart(lineChart,colorOfChart);
                Node contentBackgroundOfLineSerie = lineChart.lookup(".chart-content").lookup(".chart-plot-background");
                // A transparent plot background lets the main chart and lower layers show through.
                contentBackgroundOfLineSerie.setStyle("-fx-background-color: transparent;");
                lineChart.setVerticalZeroLineVisible(false);
                lineChart.setHorizontalZeroLineVisible(false);
                // Grid and zero lines are off so that only the main chart's grid is drawn.
                lineChart.setVerticalGridLinesVisible(false);
                lineChart.setHorizontalGridLinesVisible(false);
                lineChart.setCreateSymbols(false);
                // With visibleState false the right Y axis is hidden but still 50 pixels wide.
                setFixedAxisWidth(lineChart,visibleState);
                chartColorMap.put(lineChart,colorOfChart);
                //Add lineChart to list background charts
                backgroundCharts.add(lineChart);
                break;
            case CHARTTYPESCATTER:
                ScatterChart scatterChart= new ScatterChart(xAxis,yAxis);
                //Style scatterChart
                scatterChart.setLegendVisible(false);
                scatterChart.getData().add(series);
                styleChart(scatterChart,colorOfChart);
                Node contentBackgroundOfScatterSerie = scatterChart.lookup(".chart-content").lookup(".chart-plot-background");
                contentBackgroundOfScatterSerie.setStyle("-fx-background-color: transparent;");
                scatterChart.setVerticalZeroLineVisible(false);
                scatterChart.setHorizontalZeroLineVisible(false);
                scatterChart.setVerticalGridLinesVisible(false);
                scatterChart.setHorizontalGridLinesVisible(false);
                setFixedAxisWidth(scatterChart,visibleState);
                chartColorMap.put(scatterChart,colorOfChart);
                backgroundCharts.add(scatterChart);
                break;
            default:
                // For an unmatched type nothing is added to backgroundCharts or chartColorMap, so
                // no layer or legend entry appears.
                LOGGER.info("Type of chart not supported");
        }

    }

    public Node getTitle() {
        // A new node is built on each call, so callers can place it without taking it from
        // elsewhere.
        HBox titleHBox= new HBox();
        Label mainChatTitle = new Label(mainChart.getTitle());
        titleHBox.getChildren().add(mainChatTitle);
        return titleHBox;
    }

    //This method will return legend belong to all charts in current chart multi-axis
    public Node getLegend() {
        HBox legendHBox= new HBox();
        // The main chart's label gets no color style, while each background label uses its color
        // from chartColorMap.
        Label mainChatLabel = new Label(mainChart.getYAxis().getLabel());
        legendHBox.getChildren().add(mainChatLabel);
        // Entries follow the order in which addSeries added the charts.
        for(XYChart addedChart:backgroundCharts) {
            Label chatLabel = new Label((addedChart.getYAxis().getLabel()));
            chatLabel.setStyle("-fx-text-fill: "+chartColorMap.get(addedChart)+"; -fx-font-weight: bold");
            legendHBox.getChildren().add(chatLabel);
        }
        legendHBox.setAlignment(Pos.CENTER);
        legendHBox.setSpacing(20);
        legendHBox.setStyle("-fx-padding: 0 10 20 10");
        return legendHBox;
    }
}
