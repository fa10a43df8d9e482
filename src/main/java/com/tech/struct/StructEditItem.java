package com.tech.struct;

/**
 * One row of the simple setting lists (AdapterSimpleEdit, MaSimpleEditAdapter): a title, an
 * optional content text shown with it, an optional sub title the screen keeps for the row, and
 * the row type the screens use, e.g. 1 text row, 2 check box, 7 entry that opens another screen,
 * 8 single choice, 9 alarm event, 10 wireless switch.
 * Check box rows and single choice rows keep one checked state: setEnable/isEnable and
 * setSelected/isSelected both read and write it.
 */
public class StructEditItem {

    private String m_strTitle;
    private String m_strContent;
    private String m_strTitleSub;
    private int m_s32Type;
    private boolean m_bIsChecked;
    private boolean m_bIsEdit = true;

    public StructEditItem(String strTitle, int s32Type) {
        this(strTitle, null, s32Type);
    }

    public StructEditItem(String strTitle, String strContent, int s32Type) {
        m_strTitle = strTitle;
        m_strContent = strContent;
        m_s32Type = s32Type;
    }

    public String getTitle() {
        return m_strTitle;
    }

    public String getContent() {
        return m_strContent;
    }

    public void setContent(String strContent) {
        m_strContent = strContent;
    }

    public String getTitleSub() {
        return m_strTitleSub;
    }

    public void setTitleSub(String strTitleSub) {
        m_strTitleSub = strTitleSub;
    }

    public int getType() {
        return m_s32Type;
    }

    public boolean isEnable() {
        return m_bIsChecked;
    }

    public void setEnable(boolean bIsEnable) {
        m_bIsChecked = bIsEnable;
    }

    public boolean isSelected() {
        return m_bIsChecked;
    }

    public void setSelected(boolean bIsSelected) {
        m_bIsChecked = bIsSelected;
    }

    /** false: the row only shows its content and can't be changed. */
    public boolean isEdit() {
        return m_bIsEdit;
    }

    public void setEdit(boolean bIsEdit) {
        m_bIsEdit = bIsEdit;
    }
}
