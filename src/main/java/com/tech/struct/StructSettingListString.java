package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list of single values from a panel (Host/&lt;list&gt;: Total, Offset, L0 … Ln-1, Err),
 * with whether more pages follow and the offset to ask for next.
 */
public class StructSettingListString {

    private int m_s32Total;
    private int m_s32Offset;
    private boolean m_bReqContinue;
    private int m_s32ErrNum;
    private List<String> m_list = new ArrayList<String>();

    public int getTotal() {
        return m_s32Total;
    }

    public void setTotal(int s32Total) {
        m_s32Total = s32Total;
    }

    /** After parsing: the offset of the next page when one follows. */
    public int getOffset() {
        return m_s32Offset;
    }

    public void setOffset(int s32Offset) {
        m_s32Offset = s32Offset;
    }

    public boolean isM_bReqContinue() {
        return m_bReqContinue;
    }

    public void setM_bReqContinue(boolean bReqContinue) {
        m_bReqContinue = bReqContinue;
    }

    public void setErrNum(int s32ErrNum) {
        m_s32ErrNum = s32ErrNum;
    }

    /** The values themselves, in order. */
    public List<String> getList() {
        return m_list;
    }
}
