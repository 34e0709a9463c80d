/*
 * Holds three links for one media item, a banner, an emag and a video, each stored by its setter
 * exactly as given.
 */
package com.prisavia.chs.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown keys in the input JSON are ignored instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaResource extends TrackEntity {

    private String bannerUrl;
    private String emagUrl;
    private String videoUrl;

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getEmagUrl() {
        return emagUrl;
    }

    public void setEmagUrl(String emagUrl) {
        this.emagUrl = emagUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
