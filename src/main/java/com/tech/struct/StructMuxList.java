package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A paged list reply in any of the forms XmlDevice parses: single values (L0 … as strings, with
 * names where rows carry Flag and Name), rows of labels (one map per row), and the reply's own
 * third-level labels. A screen keeps one of these for all pages received and appends to its lists.
 */
public class StructMuxList {

    private int m_s32Total;
    private int m_s32Offset;
    private String m_strErrNum;
    private HashMap<String, String> m_mapLabel;
    private List<String> m_listStringData = new ArrayList<String>();
    private List<String> m_listStringName = new ArrayList<String>();
    private List<HashMap<String, String>> m_listLabelData = new ArrayList<HashMap<String, String>>();

    public int getTotal() {
        return m_s32Total;
    }

    public void setTotal(int s32Total) {
        m_s32Total = s32Total;
    }

    public int getOffset() {
        return m_s32Offset;
    }

    public void setOffset(int s32Offset) {
        m_s32Offset = s32Offset;
    }

    public void setErrNum(String strErrNum) {
        m_strErrNum = strErrNum;
    }

    /** The third-level labels of the reply with their values. */
    public HashMap<String, String> getMapLabel() {
        return m_mapLabel;
    }

    public void setMapLabel(HashMap<String, String> mapLabel) {
        m_mapLabel = mapLabel;
    }

    /** Single values, one per row (the Flag of rows that carry Flag and Name). */
    public List<String> getStringData() {
        return m_listStringData;
    }

    /** The Name of rows that carry Flag and Name. */
    public List<String> getStringName() {
        return m_listStringName;
    }

    /** Rows of labels, one map per row. */
    public List<HashMap<String, String>> getLabelData() {
        return m_listLabelData;
    }

    public void setLabelData(List<HashMap<String, String>> listLabelData) {
        m_listLabelData = listLabelData;
    }
}
