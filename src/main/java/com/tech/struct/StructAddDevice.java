package com.tech.struct;

import java.util.HashMap;

/**
 * One device found while searching for peripherals: its reply labels and whether it has been
 * added since.
 */
public class StructAddDevice {

    private HashMap<String, String> m_mapData;
    private boolean m_bIsAdd;

    public HashMap<String, String> getMapData() {
        return m_mapData;
    }

    public void setMapData(HashMap<String, String> mapData) {
        m_mapData = mapData;
    }

    public boolean isAdd() {
        return m_bIsAdd;
    }

    public void setAdd(boolean bIsAdd) {
        m_bIsAdd = bIsAdd;
    }
}
