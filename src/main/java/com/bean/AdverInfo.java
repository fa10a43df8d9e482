package com.bean;

import java.util.ArrayList;

/**
 * One advertisement of the advertising list reply (its ListData entry).
 */
public class AdverInfo {
    private int m_s32ModelType;
    private String m_strPublisher;
    private String m_strAdverType;
    private String m_strTitle;
    private String m_strPushTime;
    private String m_strContent;
    private ArrayList<String> m_listPicUrl;
    private ArrayList<String> m_listClickPicUrl;

    public AdverInfo(int s32ModelType, String strPublisher, String strAdverType, String strTitle,
                     String strPushTime, String strContent, ArrayList<String> listPicUrl,
                     ArrayList<String> listClickPicUrl) {
        m_s32ModelType = s32ModelType;
        m_strPublisher = strPublisher;
        m_strAdverType = strAdverType;
        m_strTitle = strTitle;
        m_strPushTime = strPushTime;
        m_strContent = strContent;
        m_listPicUrl = listPicUrl;
        m_listClickPicUrl = listClickPicUrl;
    }

    /** The reply's Model: the layout the advertisement is shown in. */
    public int getModelType() {
        return m_s32ModelType;
    }

    public String getPublisher() {
        return m_strPublisher;
    }

    public String getAdverType() {
        return m_strAdverType;
    }

    public String getTitle() {
        return m_strTitle;
    }

    public String getPushTime() {
        return m_strPushTime;
    }

    public String getContent() {
        return m_strContent;
    }

    /** The non-empty PicUrl entries. */
    public ArrayList<String> getPicUrl() {
        return m_listPicUrl;
    }

    /** The non-empty LinkUrl entries; they need not line up with getPicUrl by index. */
    public ArrayList<String> getClickPicUrl() {
        return m_listClickPicUrl;
    }
}
