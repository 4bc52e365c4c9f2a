/*
 * Times one request in wall-clock milliseconds and tags it with a name and a result status;
 * markStart must run before markEnd for a meaningful duration.
 */
package com.bellemex.internal.model;

import java.util.Date;

/**
 * This class handles the timers configuration and data
 */
public class RequestTimer {

    private String name;
    private long startTime = 0;
    private long endTime = 0;
    private Status status = Status.UNKNOWN;

    public void markStart() {
        startTime = (new Date()).getTime();
    }

    public void markEnd() {
        endTime = (new Date()).getTime();
    }

    /**
     * Example: a start at 1000 and an end at 1250 gives 250. If markEnd never ran, endTime is
     * still 0 and the result is negative.
     */
    public long getDuration() {
        return endTime - startTime;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * toString returns the label, which for HTTP statuses differs from the constant name; for
     * example, HTTP_FORBIDDEN prints HTTP_403.
     */
    public enum Status {

        OK("OK"),
        OFFLINE("OFFLINE"),
        TIMEOUT("TIMEOUT"),
        JSON_PARSE_ERROR("JSON_PARSE_ERROR"),
        HTTP_BAD_GATEWAY("HTTP_502"),
        HTTP_NOT_IMPLEMENTED("HTTP_501"),
        HTTP_FORBIDDEN("HTTP_403"),
        ERROR("ERROR"),
        UNKNOWN("UNKNOWN");

        private String label;

        Status(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

    }
}
