/*
 * Holds one advertisement row in memory, using boxed fields so that an unset value can be null. It
 * can also be built straight from a parsed Advertisement, which maps that object's own id onto
 * refId.
 */
package com.prisavia.chs.database.table;

import com.prisavia.chs.json.Advertisement;

public class AdvertisementTableModel {
    Long id;
    Long refId;
    String mobileBannerUrl;
    String externalUrl;
    Long dateUpdated;

    public AdvertisementTableModel() {
        super();
    }

    public AdvertisementTableModel(Long id, Long refId, String mobileBannerUrl, String externalUrl, Long dateUpdated) {
        this.id = id;
        this.refId = refId;
        this.mobileBannerUrl = mobileBannerUrl;
        this.externalUrl = externalUrl;
        this.dateUpdated = dateUpdated;
    }

    /**
     * id stays null because the row is not stored yet, and the Advertisement's id becomes refId.
     * The update date is stored as its getTime() number, so adv and its update date must be
     * non-null or this throws NullPointerException.
     */
    public AdvertisementTableModel(Advertisement adv){
        this(null, adv.getId(), adv.getBannerUrl(), adv.getExternalUrl(), adv.getDteUpdated().getTime());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRefId() {
        return refId;
    }

    public void setRefId(Long refId) {
        this.refId = refId;
    }

    public String getMobileBannerUrl() {
        return mobileBannerUrl;
    }

    public void setMobileBannerUrl(String mobileBannerUrl) {
        this.mobileBannerUrl = mobileBannerUrl;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    public Long getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(Long dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    @Override
    public String toString() {
        // The label text is fixed and differs from the class name. Only externalUrl is quoted in
        // the output.
        return "HiGolferTableModel{" +
                "id=" + id +
                ", refId=" + refId +
                ", mobileBannerUrl=" + mobileBannerUrl +
                ", externalUrl='" + externalUrl + '\'' +
                ", dateUpdated=" + dateUpdated +
                '}';
    }
}
