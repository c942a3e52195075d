package com.drararia.analytics.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A stored event: 0 open, 1 activity, 2 pager, 3 custom event. State 0 is not sent yet.
 */
@Table(name = "reportEvent")
public class ReportEvent {

    @Column(isId = true, name = "id")
    public int id;

    @Column(name = "type")
    public int type;

    @Column(name = "activityName")
    public String activityName = "";

    @Column(name = "duration")
    public long duration;

    @Column(name = "time")
    public long time;

    @Column(name = "eventId")
    public String eventId = "";

    @Column(name = "eventParams")
    public String eventParams = "";

    @Column(name = "eventDuration")
    public long eventDuration;

    @Column(name = "errorCount")
    public int errorCount = 0;

    @Column(name = "state")
    public int state = 0;
}
