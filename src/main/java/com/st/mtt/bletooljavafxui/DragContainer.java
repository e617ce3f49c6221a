/*
 * Collects key/value pairs that travel with a dragged mesh device, under the DragNode data format.
 */
package com.st.mtt.bletooljavafxui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.input.DataFormat;
import javafx.util.Pair;

/**
 * Content of the drag of a device of the mesh.
 */
public class DragContainer implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * JavaFX refuses to create a second DataFormat with the same identifier, so this one is made
     * once as a static.
     */
    public static final DataFormat DragNode = new DataFormat("com.st.mtt.bletooljavafxui.DragNode");

    /**
     * Pairs keep their insertion order and may repeat a key.
     */
    private final List<Pair<String, Object>> dataPairs = new ArrayList<>();

    public void addData(String key, Object value) {
        dataPairs.add(new Pair<>(key, value));
    }
}
