package com.tech.custom;

import java.util.HashMap;

/**
 * One entry of the data list handed to TreeListViewAdapter: the node's own id, the id of the
 * node it hangs below, the text shown and, for device rows, the device's data map (null for
 * area titles and accounts). TreeHelper turns these into linked TreeNodes.
 */
public class TreeBean
{
	int m_s32Id;
	int m_s32ParentId;
	String m_strName;
	HashMap<String, Object> m_hmData;

	public TreeBean(int s32Id, int s32ParentId, String strName, HashMap<String, Object> hmData)
	{
		m_s32Id = s32Id;
		m_s32ParentId = s32ParentId;
		m_strName = strName;
		m_hmData = hmData;
	}
}
