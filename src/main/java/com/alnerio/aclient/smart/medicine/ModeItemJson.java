/*
 * Builds a tree of ModeItem from a flat JSON array of records with id, name and pId. Items with
 * pId 0 become roots and are the only entries returned; every other item is attached with addItem
 * under a parent found relative to a cursor, parentModeItem, that moves as items are read. The
 * search only looks at the cursor, its last child and its ancestors, so the array must list items
 * depth-first, each after its parent, and an item whose parent is not found there is skipped.
 */
package com.alnerio.aclient.smart.medicine;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModeItemJson {

    public Vector<ModeItem> readJsonContent(final String jsonStr)
            throws JSONException
    {
        final JSONObject jsonObject = new JSONObject("{root:" + jsonStr + "}");
        final JSONArray jsonArray = jsonObject.getJSONArray("root");
        final int size = jsonArray.length();
        final Vector<ModeItem> datas = new Vector<ModeItem>();

        // Stays null until a pId 0 item is read, and the later branches read it, so the array has
        // to open with a root.
        ModeItem parentModeItem = null;
        for (int i=0; i<size; i++)
        {
            final JSONObject jsonParent = jsonArray.getJSONObject(i);
            ModeItem tempModeItem = new ModeItem();
            readJsonObject(jsonParent, tempModeItem);
            if (tempModeItem.getpId() == 0)
            {
                datas.add(tempModeItem);
                parentModeItem = tempModeItem;
            } else if (parentModeItem.getId() == tempModeItem.getpId())
            {
                parentModeItem.addItem(tempModeItem);
            } else if (parentModeItem.getpId() == tempModeItem.getpId())
            {
                // Sibling of the cursor: move up to the shared parent and attach there, e.g.
                // cursor id 5 with pId 2 and an item with pId 2 makes node 2 the cursor. The item
                // is skipped when the cursor has no parent.
                if (parentModeItem.getParentModeItem() != null)
                {
                    parentModeItem = parentModeItem.getParentModeItem();
                    parentModeItem.addItem(tempModeItem);
                }
            } else
            {
                // The item's parent is the cursor's last child or an ancestor of the cursor. Any other
                // position is dropped without error.
                Vector<ModeItem> childrenNodes = parentModeItem.getDatas();
                // Descends one level: if cursor 2 has children [5, 6] and the item has pId 6, node
                // 6 becomes the cursor and receives the item.
                int childItemIndex = containsKey(childrenNodes,
                        tempModeItem.getpId());
                if (childItemIndex != -1)
                {
                    parentModeItem = childrenNodes.get(childItemIndex);
                    parentModeItem.addItem(tempModeItem);
                } else
                {
                    // Climb until an ancestor owns the item, then make it the cursor.
                    ModeItem ancestor = parentModeItem.getParentModeItem();
                    while (ancestor != null && ancestor.getId() != tempModeItem.getpId())
                    {
                        ancestor = ancestor.getParentModeItem();
                    }
                    if (ancestor != null)
                    {
                        parentModeItem = ancestor;
                        ancestor.addItem(tempModeItem);
                    }
                }
            }
        }
        return datas;
    }

    // Only the last child is checked: items arrive in depth-first order
    private int containsKey(Vector<ModeItem> datas, int id)
    {
        // An empty Vector gives i = -1, so it returns -1 without reading any element.
        int i = datas.size() - 1;
        if (i > -1 && datas.get(i).getId() == id)
        {
            return i;
        }
        return -1;
    }

    /**
     * Only id, name and pId are read, matched after trimming; other keys are ignored.
     */
    public void readJsonObject(final JSONObject jsonObject, ModeItem modeItem)
            throws JSONException
    {
        Iterator<?> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String raw_key = (String) iter.next();
            final String temp_key = raw_key.trim();
            if ("id".equals(temp_key)) {
            	modeItem.setId(jsonObject.getInt(raw_key));
            } else if ("name".equals(temp_key)) {
            	modeItem.setName(jsonObject.getString(raw_key));
            } else if ("pId".equals(temp_key)) {
            	modeItem.setpId(jsonObject.getInt(raw_key));
            }        
        }
    }
}
