/*
 * Immutable record of a tid, a name and an icon url, exposed through the DatabaseItem picture
 * contract.
 */
package com.tencent.zebra.util.data.database;

/**
 * A named entry of a list the camera offers: a watermark type (tid) or a recent place.
 */
public class AlbumRecord extends DatabaseItem {

    private String tid;
    private String name;
    private String iconUrl;

    public AlbumRecord(String tid, String name, String iconUrl) {
        this.tid = tid;
        this.name = name;
        this.iconUrl = iconUrl;
    }

    public String getTid() {
        return tid;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return null;
    }

    /**
     * The tid serves as the folder while path and file name are null, so only folder-based lookups
     * find a picture for this record.
     */
    @Override
    public String getFolder() {
        return tid;
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }
}
