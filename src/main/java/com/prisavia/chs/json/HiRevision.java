/*
 * Describes one revision period: a description, an active flag, from and to dates, and a publish
 * date. The values are stored as given, and nothing here checks that the from date comes before
 * the to date.
 */
package com.prisavia.chs.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HiRevision extends TrackEntity {

    private boolean isActive;
    private String description;
    /**
     * java.util.Date is mutable, and the getters return the stored instance itself, so changing a
     * returned date also changes this object.
     */
    private Date revisionFromDate;
    private Date revisionToDate;
    private Date publishDate;

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getRevisionFromDate() {
        return revisionFromDate;
    }

    public void setRevisionFromDate(Date revisionFromDate) {
        this.revisionFromDate = revisionFromDate;
    }

    public Date getRevisionToDate() {
        return revisionToDate;
    }

    public void setRevisionToDate(Date revisionToDate) {
        this.revisionToDate = revisionToDate;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }
}
