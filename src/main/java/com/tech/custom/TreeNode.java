package com.tech.custom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A node of the area/device tree, linked to its parent and children by TreeHelper.
 */
public class TreeNode
{
	private int m_s32Id;
	private int m_s32ParentId;
	private String m_strName;
	private HashMap<String, Object> m_hmData;
	private boolean m_bIsExpand;
	private TreeNode m_parent;
	private List<TreeNode> m_listChildren = new ArrayList<TreeNode>();

	TreeNode(TreeBean bean)
	{
		m_s32Id = bean.m_s32Id;
		m_s32ParentId = bean.m_s32ParentId;
		m_strName = bean.m_strName;
		m_hmData = bean.m_hmData;
	}

	public int getId()
	{
		return m_s32Id;
	}

	int getParentId()
	{
		return m_s32ParentId;
	}

	public String getName()
	{
		return m_strName;
	}

	public HashMap<String, Object> getHmData()
	{
		return m_hmData;
	}

	/**
	 * Null for a root node.
	 */
	public TreeNode getParent()
	{
		return m_parent;
	}

	void setParent(TreeNode parent)
	{
		m_parent = parent;
	}

	public List<TreeNode> getChildren()
	{
		return m_listChildren;
	}

	/**
	 * Roots are level 0, their children level 1, and so on.
	 */
	public int getLevel()
	{
		return m_parent == null ? 0 : m_parent.getLevel() + 1;
	}

	public boolean isLeaf()
	{
		return m_listChildren.isEmpty();
	}

	public boolean isExpand()
	{
		return m_bIsExpand;
	}

	/**
	 * Only this node's flag changes: its descendants keep their own flags and show again as they
	 * were when the node is expanded again.
	 */
	public void setExpand(boolean bIsExpand)
	{
		m_bIsExpand = bIsExpand;
	}

	/**
	 * The arrow shown before a title: up while expanded, down while collapsed, none (-1) for a
	 * leaf.
	 */
	public int getIcon()
	{
		if (isLeaf())
		{
			return -1;
		}
		return m_bIsExpand ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float;
	}
}
