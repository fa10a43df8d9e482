package com.tech.custom;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the node lists of TreeListViewAdapter from a list of TreeBeans.
 */
public class TreeHelper
{
	/**
	 * Id of the nodes below which nothing hangs (devices, accounts): many nodes share it, so it
	 * never links a child.
	 */
	private static final int ID_NO_CHILDREN = -1;

	/**
	 * Links the beans into nodes by id and parent id and returns every node in display order:
	 * each root (a node whose parent id matches no node) followed depth-first by its
	 * descendants, siblings in the order of the data. Nodes of a level below s32DefaultExpandLevel
	 * start expanded (roots are level 0).
	 *
	 * @throws IllegalArgumentException if an element of listDatas is not a TreeBean
	 */
	public static <T> List<TreeNode> getSortedNodes(List<T> listDatas, int s32DefaultExpandLevel)
	{
		List<TreeNode> listNodes = new ArrayList<TreeNode>();
		for (T data : listDatas)
		{
			if (!(data instanceof TreeBean))
			{
				throw new IllegalArgumentException("not a TreeBean: " + data);
			}
			listNodes.add(new TreeNode((TreeBean) data));
		}

		for (TreeNode node : listNodes)
		{
			for (TreeNode parent : listNodes)
			{
				if (parent != node && parent.getId() != ID_NO_CHILDREN && parent.getId() == node.getParentId())
				{
					node.setParent(parent);
					parent.getChildren().add(node);
					break;
				}
			}
		}

		List<TreeNode> listSorted = new ArrayList<TreeNode>();
		for (TreeNode node : listNodes)
		{
			if (node.getParent() == null)
			{
				addNode(listSorted, node, s32DefaultExpandLevel);
			}
		}
		return listSorted;
	}

	/**
	 * The nodes whose ancestors are all expanded, in the order of listNodes.
	 */
	public static List<TreeNode> filterVisibleNode(List<TreeNode> listNodes)
	{
		List<TreeNode> listVisible = new ArrayList<TreeNode>();
		for (TreeNode node : listNodes)
		{
			boolean bIsVisible = true;
			for (TreeNode parent = node.getParent(); parent != null; parent = parent.getParent())
			{
				if (!parent.isExpand())
				{
					bIsVisible = false;
					break;
				}
			}
			if (bIsVisible)
			{
				listVisible.add(node);
			}
		}
		return listVisible;
	}

	private static void addNode(List<TreeNode> listSorted, TreeNode node, int s32DefaultExpandLevel)
	{
		node.setExpand(node.getLevel() < s32DefaultExpandLevel);
		listSorted.add(node);
		for (TreeNode child : node.getChildren())
		{
			addNode(listSorted, child, s32DefaultExpandLevel);
		}
	}
}
