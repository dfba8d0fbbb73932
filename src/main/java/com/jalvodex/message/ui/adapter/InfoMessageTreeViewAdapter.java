package com.jalvodex.message.ui.adapter;

import android.content.Context;

import com.jalvodex.message.repository.db.entity.InfoMessage;
import com.jalvodex.message.ui.viewBinder.DirBinder;
import com.jalvodex.message.ui.viewBinder.MessageBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewAdapter;

/**
 * The info-message board as a tree of folders and messages.
 */
public class InfoMessageTreeViewAdapter extends TreeViewAdapter {

    public InfoMessageTreeViewAdapter(Context context, MessageBinder.InfoMessageListener listener,
                                      List<TreeNode> nodes) {
        super(nodes, Arrays.asList(new MessageBinder(context, listener), new DirBinder()));
    }

    /**
     * One node per message; folders come open, so whatever a search leaves in them is seen.
     * Nothing is delivered yet while messages is null.
     */
    public static List<TreeNode> getTree(List<InfoMessage> messages, Context context) {
        List<TreeNode> nodes = new ArrayList<>();
        if (messages != null) {
            for (InfoMessage message : messages) {
                nodes.add(toNode(message));
            }
        }
        return nodes;
    }

    private static TreeNode toNode(InfoMessage message) {
        if (!message.isFolder()) {
            return new TreeNode<>(message);
        }
        TreeNode<DirBinder.Dir> node = new TreeNode<>(new DirBinder.Dir(message.getName()));
        if (message.getData() != null) {
            for (InfoMessage child : message.getData()) {
                node.addChild(toNode(child));
            }
        }
        node.expand();
        return node;
    }
}
