/*
 * Abstract contract for items whose picture is found by folder, path or file name, or fetched from
 * an icon url.
 */
package com.tencent.zebra.util.data.database;

/**
 * An item that names a picture: getFolder()/getPath() and getFolder()/getFileName() in the
 * assets, or the same names under the download folder.
 */
public abstract class DatabaseItem {

    public abstract String getPath();

    public abstract String getFolder();

    public abstract String getFileName();

    public abstract String getIconUrl();
}
