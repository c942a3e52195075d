package com.drararia.analytics.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A stored error message. State 0 is not sent yet.
 */
@Table(name = "errorReport")
public class ErrorReport {

    @Column(isId = true, name = "id")
    public int id;

    @Column(name = "errorMsg")
    public String errorMsg = "";

    @Column(name = "time")
    public long time;

    @Column(name = "errorCount")
    public int errorCount = 0;

    @Column(name = "state")
    public int state = 0;
}
