/*
 * Plain mutable record of a group id, a test id and a parameter, with a no-argument constructor
 * and a full one.
 */
package com.belvatia.activity.data.model.entity;

public class ABTestInfoData {
    /**
     * Boxed so it can be null before insert; the DAO then leaves the key unbound and fills it from
     * the new row id.
     */
    private Long groupId;
    private int testId;
    private int param;

    public ABTestInfoData() {
    }

    public ABTestInfoData(Long groupId, int testId, int param) {
        this.groupId = groupId;
        this.testId = testId;
        this.param = param;
    }

    public Long getGroupId() {
        return groupId;
    }

    public int getParam() {
        return param;
    }

    public int getTestId() {
        return testId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setParam(int param) {
        this.param = param;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }
}
