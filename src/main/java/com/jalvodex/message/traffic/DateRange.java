/*
 * Value holder for the two ends of a traffic period; FragmentTraffic passes one to the
 * repository's daily-traffic query.
 */
package com.jalvodex.message.traffic;

import java.util.Date;

/**
 * A period of traffic statistics, both ends included.
 */
public class DateRange {
    private final Date dateFrom;
    private final Date dateTo;

    public DateRange(Date dateFrom, Date dateTo) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }
}
