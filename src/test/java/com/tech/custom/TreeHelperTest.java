package com.tech.custom;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TreeHelperTest {

    /** Areas first, then devices (id -1) hanging on their area's id, as the area list adds them. */
    private static List<TreeBean> areaTree() {
        List<TreeBean> listData = new ArrayList<TreeBean>();
        listData.add(new TreeBean(1, 0, "Home", null));
        listData.add(new TreeBean(2, 1, "Floor", null));
        listData.add(new TreeBean(-1, 2, "DEV-A", new HashMap<String, Object>()));
        listData.add(new TreeBean(-1, 1, "DEV-B", new HashMap<String, Object>()));
        return listData;
    }

    private static String names(List<TreeNode> listNodes) {
        StringBuilder sb = new StringBuilder();
        for (TreeNode node : listNodes) {
            sb.append(node.getName()).append(':').append(node.getLevel()).append(' ');
        }
        return sb.toString().trim();
    }

    /** Each node is listed right under its parent, indented one level deeper. */
    @Test
    public void nodesFollowTheirParentsDepthFirst() {
        List<TreeNode> listNodes = TreeHelper.getSortedNodes(areaTree(), 10);

        assertEquals("Home:0 Floor:1 DEV-A:2 DEV-B:1", names(listNodes));
        assertEquals("Floor", listNodes.get(2).getParent().getName());
    }

    /** Collapsing a node hides everything below it; the default level decides what starts open. */
    @Test
    public void visibleListFollowsExpandState() {
        List<TreeNode> listNodes = TreeHelper.getSortedNodes(areaTree(), 10);
        listNodes.get(1).setExpand(false);
        assertEquals("Home:0 Floor:1 DEV-B:1", names(TreeHelper.filterVisibleNode(listNodes)));
        listNodes.get(0).setExpand(false);
        assertEquals("Home:0", names(TreeHelper.filterVisibleNode(listNodes)));

        assertEquals("Home:0 Floor:1 DEV-B:1", names(TreeHelper.filterVisibleNode(TreeHelper.getSortedNodes(areaTree(), 1))));
    }
}
