package com.st.mtt.bletoolgenericui;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Report of an RF test: one row per measurement, kept until the test stops, then written as a
 * CSV file (";" separated) with a header row.
 */
public abstract class TestReportBuilder {

    private static final Logger LOGGER = LogManager.getLogger(TestReportBuilder.class.getName());
    protected static final String SEPARATOR = ";";

    protected final Model model;
    private final List<String> rows = new ArrayList<>();
    private String testFilePath;
    private boolean testExist = true;

    protected TestReportBuilder(Model model) {
        this.model = model;
    }

    /**
     * Add the row of a measurement.
     *
     * @param value  the result of the measurement, e.g. the PER
     * @param params the parameters of the measurement, copied
     */
    public void addTestMeasurement(String value, Map<?, ?> params) {
        // The row text is built now, so later changes to params do not alter it. Rows are written
        // in the order they were added.
        rows.add(buildRow(value, params));
    }

    /** @return the header row */
    protected abstract String header();

    /** @return the row of a measurement */
    protected abstract String buildRow(String value, Map<?, ?> params);

    public void setTestFilePath(String path) {
        this.testFilePath = path;
    }

    public void setTestExist(boolean testExist) {
        this.testExist = testExist;
    }

    /**
     * Write the report to its file.
     *
     * @return false when there is no file path or the file cannot be written
     */
    public boolean createReportFile() {
        // With testExist false, no file is written even when there is a path.
        if (!testExist || testFilePath == null || testFilePath.isEmpty()) {
            return false;
        }
        List<String> lines = new ArrayList<>();
        // The header is built at write time, from the subclass state at that moment, while rows
        // were built as they came.
        lines.add(header());
        lines.addAll(rows);
        try {
            // Replaces any file already at this path.
            Files.write(Paths.get(testFilePath), lines, StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            LOGGER.error("Report not written to " + testFilePath, e);
            return false;
        }
    }

    /** @return the value of a parameter as text, "" when it is missing */
    protected static String text(Map<?, ?> params, Object key) {
        Object value = params.get(key);
        // A missing key and a null value both give "". Other values are trimmed.
        return value == null ? "" : value.toString().trim();
    }
}
