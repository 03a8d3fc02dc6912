/*
 * Holds one advertisement as an ORMLite row in the Advertising table: its ordering number, the
 * version name it belongs to, a title, an image address, an optional link and the link's type. The
 * full constructor fills every column, and the empty one is there for ORMLite, which creates
 * objects by reflection before it sets their fields.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Advertising")
public class Advertising {
    /**
     * Primary key supplied by the caller, not generated, so two ads with the same id map to one
     * row.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField(canBeNull = false)
    private int displayOder;
    @DatabaseField(canBeNull = false)
    private String versionName;//广告所属版本名称
    @DatabaseField(canBeNull = false)
    private String title;
    @DatabaseField(canBeNull = false)
    private String imageUrl;
    /**
     * The only nullable column, so an ad may have no link at all.
     */
    @DatabaseField(canBeNull = true)
    private String link;
    /**
     * The default of 0 is part of the table schema; an object made with the empty constructor also
     * starts at 0 because it is a Java int.
     */
    @DatabaseField(canBeNull = false, defaultValue = "0")
    private int linkType;

    public Advertising() {
    }

    public Advertising(String id, int displayOder, String versionName, String title, String imageUrl, String link, int linkType) {
        this.id = id;
        this.displayOder = displayOder;
        this.versionName = versionName;
        this.title = title;
        this.imageUrl = imageUrl;
        this.link = link;
        this.linkType = linkType;
    }

    /**
     * Each field is preceded by a newline, so the result starts with a line break, e.g. a line
     * break, then "id = a1", a line break, then "displayoder = 2".
     */
    public String toString() {
        String value = "";
        value += "\nid = " + this.id;
        value += "\ndisplayoder = " + this.displayOder;
        value += "\nversionname = " + this.versionName;
        value += "\ntitle = " + this.title;
        value += "\nimageUrl = " + this.imageUrl;
        value += "\nlink = " + this.link;
        value += "\nlinkType = " + this.linkType;

        return value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDisplayOder() {
        return displayOder;
    }

    public void setDisplayOder(int displayOder) {
        this.displayOder = displayOder;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }
}
