package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A paged list reply whose rows have several labels (Total, Offset, L0 … Ln-1, Err): one map of
 * label to value per row. A screen keeps one of these for all pages received and appends each
 * page's rows to it.
 */
public class StructMutilList {

    private int m_s32Total;
    private int m_s32Offset;
    private String m_strErrNo;
    private List<HashMap<String, String>> m_list = new ArrayList<HashMap<String, String>>();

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

    public void setErrNo(String strErrNo) {
        m_strErrNo = strErrNo;
    }

    /** The rows themselves (empty, never null, until set). */
    public List<HashMap<String, String>> getList() {
        return m_list;
    }

    public void setList(List<HashMap<String, String>> list) {
        m_list = list;
    }
}
