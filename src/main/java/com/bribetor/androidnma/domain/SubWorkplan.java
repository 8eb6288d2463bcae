/*
 * Serializable plan entry holding an id, the main work content, target completion text and a
 * property flag. It is built like SubReport, with plain accessors.
 */
package com.bribetor.androidnma.domain;

import java.io.Serializable;

/**
 * @ClassName: SubWorkplan
 * @Description: 计划信息
 */
public class SubWorkplan implements Serializable {

    /**
     * Shares its value with SubMission and SubReport; it only has to stay stable for this class.
     */
    private static final long serialVersionUID = 552000558589250696L;
    //计划id
    private String id;
    //工作主要内容
    private String workplanDetail;
    //目标完成情况
    private String workplanTarget;
    //会议是否属性
    private Boolean bIfProperty;


    /**
     * Sets only the flag, to false; id, workplanDetail and workplanTarget stay null.
     */
    public SubWorkplan() {
        this.bIfProperty = false;
    }

    /**
     * Stores each argument as given. A null flag is kept, and getbIfProperty then returns null.
     */
    public SubWorkplan(String id, String workplanDetail, String workplanTarget, Boolean bIfProperty) {
        this.id = id;
        this.workplanDetail = workplanDetail;
        this.workplanTarget = workplanTarget;
        this.bIfProperty = bIfProperty;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWorkplanDetail() {
        return workplanDetail;
    }

    public void setWorkplanDetail(String workplanDetail) {
        this.workplanDetail = workplanDetail;
    }

    public String getWorkplanTarget() {
        return workplanTarget;
    }

    public void setWorkplanTarget(String workplanTarget) {
        this.workplanTarget = workplanTarget;
    }

    public Boolean getbIfProperty() {
        return bIfProperty;
    }

    public void setbIfProperty(Boolean bIfProperty) {
        this.bIfProperty = bIfProperty;
    }

}
