/*
 * A plain mutable holder: every field starts null and changes only through its setter, and @Keep
 * stops code shrinking from renaming the fields, so the names survive for JSON mapping.
 */
package andes.oplus.transmitFileKit.pojo;

import androidx.annotation.Keep;

/**
 * A link kept in the dock and sent to the server as JSON: the link, its picture, title and
 * subtitle.
 */
@Keep
public class LinkInfo {
    private String link;
    private String imgUrl;
    private String title;
    private String subTitle;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    @Override
    public String toString() {
        // Prints every field, and unset ones appear as quoted nulls, for example link='null'.
        return "LinkInfo{link='" + link + "', imgUrl='" + imgUrl + "', title='" + title + "', subTitle='" + subTitle + "'}";
    }
}
