/*
 * Holds the result of a plan summary report: a plan name and an ordered list of rows, each
 * labelled by a week name, one of which may be flagged as totals. Each row carries swim, cycle,
 * run and weights figures already formatted as strings. Callers add rows with addRow, fill the
 * returned Row through its setters, and mark the totals row with setTotals so getTotalRow can find
 * it. log writes every row to the Android log in a single entry.
 */
package au.com.ixmelix.android.triathlon.free.service.plansummaryreport;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PlanSummaryReportResult {
    private final String TAG = PlanSummaryReportResult.class.getSimpleName();

    /**
     * Rows stay in insertion order. getRows hands out this list itself, so changes made through it
     * change the result.
     */
    private List<Row> rows = new ArrayList<PlanSummaryReportResult.Row>();

    private String planName;

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    /**
     * The row is appended before its figures are set, so the caller fills it through the returned
     * reference. Rows with the same week name are both kept.
     */
    public Row addRow(String weekName) {
        Row row = new Row();
        row.setWeekName(weekName);
        rows.add(row);

        return row;
    }

    /**
     * Scans in order and returns the first row flagged as totals, or null when no row has been
     * flagged or the list is empty.
     */
    public Row getTotalRow() {
        Row totalRow = null;
        for (Row row : rows) {
            if (row.isTotals()) {
                totalRow = row;
                break;
            }
        }
        return totalRow;
    }

    public List<Row> getRows() {
        return rows;
    }

    /**
     * All rows are joined into one buffer and logged once at info level. Unset fields appear as
     * "null" because %s formats null that way.
     */
    public void log() {
        StringBuffer buffer = new StringBuffer();
        for (Row row : rows) {
            buffer.append(String.format("[weekName=%s, ", row.weekName));
            buffer.append(String.format("swimKms=%s, ", row.swimKms));
            buffer.append(String.format("swimTime=%s, ", row.swimTime));
            buffer.append(String.format("swimNumberOfSessions=%s, ", row.swimNumberOfSessions));
            buffer.append(String.format("cycleKms=%s, ", row.cycleKms));
            buffer.append(String.format("cycleTime=%s, ", row.cycleTime));
            buffer.append(String.format("cycleNumberOfSessions=%s, ", row.cycleNumberOfSessions));
            buffer.append(String.format("runKms=%s, ", row.runKms));
            buffer.append(String.format("runTime=%s, ", row.runTime));
            buffer.append(String.format("runNumberOfSessions=%s, ", row.runNumberOfSessions));
            buffer.append(String.format("weightsTime=%s, ", row.weightsTime));
            buffer.append(String.format("weightsNumberOfSessions=%s, ", row.weightsNumberOfSessions));
            buffer.append(String.format("isTotals=%s, ", row.totals));
            buffer.append(String.format("totalTime=%s, ", row.totalTime));
            buffer.append(String
                    .format("totalNumberOfSessions=%s] ", row.totalNumberOfSessions));
        }
        Log.i(TAG, String.format("Rows [%s]", buffer.toString()));
    }

    /**
     * An inner, non-static class, so each Row is tied to a result. Its fields are package-private
     * so log can read them directly. Every figure is a preformatted string, so no arithmetic
     * happens here.
     */
    public class Row {
        String weekName;
        String swimKms;
        String swimTime;
        String swimNumberOfSessions;
        String cycleKms;
        String cycleTime;
        String cycleNumberOfSessions;
        String runKms;
        String runTime;
        String runNumberOfSessions;
        /**
         * Weights has a time and a session count but no distance field, unlike the other three
         * disciplines.
         */
        String weightsTime;
        String weightsNumberOfSessions;
        /**
         * Totals across disciplines for this row; the class does not compute them, so callers set
         * them.
         */
        String totalTime;
        String totalNumberOfSessions;
        /**
         * Defaults to false, so a row counts as the totals row only after setTotals(true).
         */
        boolean totals = false;

        public boolean isTotals() {
            return totals;
        }

        /**
         * Flagging more than one row is allowed; getTotalRow then returns the earliest.
         */
        public void setTotals(boolean totals) {
            this.totals = totals;
        }

        public String getWeekName() {
            return weekName;
        }

        public void setWeekName(String weekName) {
            this.weekName = weekName;
        }

        public String getSwimKms() {
            return swimKms;
        }

        public void setSwimKms(String swimKms) {
            this.swimKms = swimKms;
        }

        public String getSwimTime() {
            return swimTime;
        }

        public void setSwimTime(String swimTime) {
            this.swimTime = swimTime;
        }

        public String getCycleKms() {
            return cycleKms;
        }

        public void setCycleKms(String cycleKms) {
            this.cycleKms = cycleKms;
        }

        public String getCycleTime() {
            return cycleTime;
        }

        public void setCycleTime(String cycleTime) {
            this.cycleTime = cycleTime;
        }

        public String getRunKms() {
            return runKms;
        }

        public void setRunKms(String runKms) {
            this.runKms = runKms;
        }

        public String getRunTime() {
            return runTime;
        }

        public void setRunTime(String runTime) {
            this.runTime = runTime;
        }

        public String getTotalTime() {
            return totalTime;
        }

        public void setTotalTime(String totalTime) {
            this.totalTime = totalTime;
        }

        public String getSwimNumberOfSessions() {
            return swimNumberOfSessions;
        }

        public void setSwimNumberOfSessions(String swimNumberOfSessions) {
            this.swimNumberOfSessions = swimNumberOfSessions;
        }

        public String getCycleNumberOfSessions() {
            return cycleNumberOfSessions;
        }

        public void setCycleNumberOfSessions(String cycleNumberOfSessions) {
            this.cycleNumberOfSessions = cycleNumberOfSessions;
        }

        public String getRunNumberOfSessions() {
            return runNumberOfSessions;
        }

        public void setRunNumberOfSessions(String runNumberOfSessions) {
            this.runNumberOfSessions = runNumberOfSessions;
        }

        public String getWeightsNumberOfSessions() {
            return weightsNumberOfSessions;
        }

        public void setWeightsNumberOfSessions(String weightsNumberOfSessions) {
            this.weightsNumberOfSessions = weightsNumberOfSessions;
        }

        public String getTotalNumberOfSessions() {
            return totalNumberOfSessions;
        }

        public void setTotalNumberOfSessions(String totalNumberOfSessions) {
            this.totalNumberOfSessions = totalNumberOfSessions;
        }

        public void setWeightsTime(String weightsTime) {
            this.weightsTime = weightsTime;
        }

        public String getWeightsTime() {
            return weightsTime;
        }
    }

}
