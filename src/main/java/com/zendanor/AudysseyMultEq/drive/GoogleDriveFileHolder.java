package com.zendanor.AudysseyMultEq.drive;

/**
 * The Drive file created by DriveServiceHelper.uploadFile: its Drive id and name.
 */
public class GoogleDriveFileHolder {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
