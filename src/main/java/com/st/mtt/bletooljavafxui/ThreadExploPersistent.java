/*
 * Holds a snapshot of a view's state (zoom, root pane width, sizes, a plan string with its height
 * and width) plus a list of device records, and turns it into JSON. The list starts empty and is
 * filled one record at a time through addToNodeList before serializer is called.
 */
package com.st.mtt.bletooljavafxui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class ThreadExploPersistent {

    private final double zoom;
    private final double rootPaneWidth;
    private final Sizes size;
    private ArrayList<ThreadDevicePersistent> nodeList;
    private final String plan;
    private final double planHeight;
    private final double planWidth;


    public  ThreadExploPersistent(double zoom, double _rootPaneWidth, Sizes size, String plan, double _planHeight, double _planWidth) {
        this.zoom = zoom;
        this.rootPaneWidth = _rootPaneWidth;
        this.size = size;
        this.plan = plan;
        planHeight = _planHeight;
        planWidth = _planWidth;
        nodeList = new ArrayList<>();
    }

    /**
     * Default Gson reflects over the declared fields, so field names become the JSON keys and null
     * fields are left out; renaming a field changes the output.
     */
    public String serializer() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }

    public double getZoom() {
        return zoom;
    }

    public double getRootPaneWidth() {
        return rootPaneWidth;
    }

    /**
     * Returns the live list, so callers' changes show up in the next serializer call.
     */
    public List<ThreadDevicePersistent> getNodeList() {
        return nodeList;
    }

    public void addToNodeList(ThreadDevicePersistent _node) {
        nodeList.add(_node);
    }

    public Sizes getSize() {
        return size;
    }

    public String getPlan() {
        return plan;
    }

    public double getPlanHeight() {
        return planHeight;
    }

    public double getPlanWidth() {
        return planWidth;
    }
}
