package com.bean;

/**
 * A peripheral device found by a host's search, not yet added to it.
 */
public class NewDevInfo {
    private String m_strId;
    private int m_s32Type;
    private boolean m_bIsAdded;

    public String getId() {
        return m_strId;
    }

    public void setId(String strId) {
        m_strId = strId;
    }

    public int getType() {
        return m_s32Type;
    }

    public void setType(int s32Type) {
        m_s32Type = s32Type;
    }

    /**
     * Whether the device is already on the host; a search result starts as not added.
     */
    public boolean isAdded() {
        return m_bIsAdded;
    }
}
