/*
 * Holds the data of one advertisement: a banner image link, a mobile banner link and an external
 * link, each stored by its setter exactly as given, with no checks.
 */
package com.prisavia.chs.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson skips input keys that have no matching property instead of failing, so extra fields in
 * the JSON are dropped silently.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Advertisement extends TrackEntity {

    private String bannerUrl;
    private String mobileBannerUrl;
    private String externalUrl;

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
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
}
