/*
 * Serializable record with an objectId, a problemObjectId, an uberCard text and an operaterTime
 * date.
 */
package com.uber.driver.model;

import java.io.Serializable;
import java.util.Date;

public class UProblem implements Serializable {
    /**
     * A fixed version id keeps serialized forms compatible while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
    private String objectId;
    private String problemObjectId;
    private String uberCard;
    /**
     * Date is mutable and the accessors pass the same object, so changing a returned date changes
     * this record.
     */
    private Date operaterTime;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getProblemObjectId() {
        return problemObjectId;
    }

    public void setProblemObjectId(String problemObjectId) {
        this.problemObjectId = problemObjectId;
    }

    public String getUberCard() {
        return uberCard;
    }

    public void setUberCard(String uberCard) {
        this.uberCard = uberCard;
    }

    public Date getOperaterTime() {
        return operaterTime;
    }

    public void setOperaterTime(Date operaterTime) {
        this.operaterTime = operaterTime;
    }
}
