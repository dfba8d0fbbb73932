/*
 * Shows folder rows in the board's tree list: Dir carries a folder name as a node's content, and
 * the binder writes that name into the row and turns the arrow to match the node's expanded state.
 */
package com.jalvodex.message.ui.viewBinder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvodex.message.R;
import com.jalvodex.message.databinding.ItemDirBinding;

import tellh.com.recyclertreeview_lib.LayoutItemType;
import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

/**
 * Binds a folder of the board: its name and an arrow that points down while it is open.
 */
public class DirBinder extends TreeViewBinder<DirBinder.ViewHolder> {

    /**
     * A folder row's content.
     */
    public static class Dir implements LayoutItemType {
        private final String name;

        public Dir(String name) {
            this.name = name;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_dir;
        }
    }

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(ItemDirBinding.bind(itemView));
    }

    @Override
    public void bindView(ViewHolder holder, int position, TreeNode node) {
        // The content is cast to Dir, so every node laid out with item_dir must hold a Dir.
        holder.binding.tvName.setText(((Dir) node.getContent()).name);
        // Rows are reused, so the rotation is set on every bind: 0 for an expanded node and -90
        // for a collapsed one.
        holder.binding.ivArrow.setRotation(node.isExpand() ? 0 : -90);
    }

    @Override
    public int getLayoutId() {
        // Kept equal to Dir.getLayoutId so that folder nodes and this binder use the same layout.
        return R.layout.item_dir;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ItemDirBinding binding;

        ViewHolder(ItemDirBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
