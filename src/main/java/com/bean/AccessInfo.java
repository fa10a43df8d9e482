package com.bean;

import java.io.Serializable;

/**
 * One row of the door access list: a door access device (type TYPE_DEV of the list adapter) or
 * one of its doors (TYPE_DOOR), which also carries its device's id and name. Handed to the door
 * screens through Bundle.putSerializable.
 */
public class AccessInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int type;
    /** Device id, or door id for a door. */
    public String id;
    public String name;
    /** "1" when the device is enabled. */
    public String status;
    public String unitId;
    /** For a door: the id and name of its device. */
    public String devId;
    public String devName;
    public String enable;
    /** For a door: the authorised period. */
    public String beginTime;
    public String endTime;
}
