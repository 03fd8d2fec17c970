/*
 * Holds one news item as five strings: name, image link, video URL, page URL and description. It
 * implements Serializable so it can travel inside an Intent bundle between activities. The
 * three-argument constructor sets the video URL and description to empty strings rather than null.
 * toString joins all five fields with " - " in declaration order.
 */
package com.belvofen.hust.bantinthoitiet;

import java.io.Serializable;

public class MyNew implements Serializable {
    private String nameNew;
    private String linkImage;
    private String urlVideo;
    private String urlPage;
    private String description;

    public MyNew(String nameNew, String linkImage, String urlVideo, String urlPage, String description) {
        this.nameNew = nameNew;
        this.linkImage = linkImage;
        this.urlVideo = urlVideo;
        this.urlPage = urlPage;
        this.description = description;
    }

    public MyNew(String nameNew, String linkImage, String urlPage){
        this.nameNew = nameNew;
        this.linkImage = linkImage;
        this.urlPage = urlPage;
        this.urlVideo = "";
        this.description = "";
    }

    public String getNameNew() {
        return nameNew;
    }

    public String getLinkImage() {
        return linkImage;
    }

    public String getUrlVideo() {
        return urlVideo;
    }

    public String getUrlPage() {
        return urlPage;
    }

    public String getDescription() {
        return description;
    }

    public void setNameNew(String nameNew) {
        this.nameNew = nameNew;
    }

    public void setLinkImage(String linkImage) {
        this.linkImage = linkImage;
    }

    public void setUrlVideo(String urlVideo) {
        this.urlVideo = urlVideo;
    }

    public void setUrlPage(String urlPage) {
        this.urlPage = urlPage;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return nameNew + " - " + linkImage + " - " + urlVideo + " - " + urlPage + " - " + description;
    }
}
