package com.st.mtt.datatreatmentapi.dataset;

/**
 * Set of data offered by a plugin; plugins only list them.
 */
public class DTDataSet {
}
