package com.tech.struct;

import org.w3c.dom.Document;

/**
 * An XML reply as the SDK callbacks hand it to the screens (Message.what 0x1234): the parsed
 * document and its label path {root, second label, third label …} from XmlDevice.getXmlLabel.
 */
public class StructDocument {

    private Document m_document;
    private String[] m_arrayLabels;

    public Document getDocument() {
        return m_document;
    }

    public void setDocument(Document document) {
        m_document = document;
    }

    public String[] getArrayLabels() {
        return m_arrayLabels;
    }

    public void setArrayLabels(String[] arrayLabels) {
        m_arrayLabels = arrayLabels;
    }
}
