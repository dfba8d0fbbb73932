// Stand-in for the RecyclerTreeView library (not served by the registries here): a RecyclerView
// adapter showing the roots and the children of expanded nodes; a tap on a node with children
// expands or collapses it.
package tellh.com.recyclertreeview_lib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<? extends TreeViewBinder> viewBinders;
    private List<TreeNode> roots = new ArrayList<>();
    private final List<TreeNode> displayNodes = new ArrayList<>();

    public TreeViewAdapter(List<TreeNode> nodes, List<? extends TreeViewBinder> viewBinders) {
        this.viewBinders = viewBinders;
        if (nodes != null) {
            refresh(nodes);
        }
    }

    /** Shows a new tree; the expanded state is the nodes' own. */
    public void refresh(List<TreeNode> treeNodes) {
        roots = treeNodes == null ? new ArrayList<>() : treeNodes;
        rebuild();
    }

    public void collapseAll() {
        for (TreeNode root : roots) {
            collapse(root);
        }
        rebuild();
    }

    private void collapse(TreeNode node) {
        node.collapse();
        for (Object child : node.getChildList()) {
            collapse((TreeNode) child);
        }
    }

    private void rebuild() {
        displayNodes.clear();
        for (TreeNode root : roots) {
            addVisible(root);
        }
        notifyDataSetChanged();
    }

    private void addVisible(TreeNode node) {
        displayNodes.add(node);
        if (node.isExpand()) {
            for (Object child : node.getChildList()) {
                addVisible((TreeNode) child);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return displayNodes.get(position).getContent().getLayoutId();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return binderFor(viewType).provideViewHolder(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TreeNode node = displayNodes.get(position);
        holder.itemView.setPaddingRelative(node.getHeight() * 48, holder.itemView.getPaddingTop(),
                holder.itemView.getPaddingEnd(), holder.itemView.getPaddingBottom());
        // A tap on a node with children always toggles it and rebuilds the whole list; the library
        // first offers the tap to its node listener and notifies only the inserted or removed
        // rows.
        holder.itemView.setOnClickListener(v -> {
            if (!node.isLeaf()) {
                if (node.isExpand()) {
                    node.collapse();
                } else {
                    node.expand();
                }
                rebuild();
            }
        });
        binderFor(getItemViewType(position)).bindView(holder, position, node);
    }

    private TreeViewBinder binderFor(int layoutId) {
        for (TreeViewBinder binder : viewBinders) {
            if (binder.getLayoutId() == layoutId) {
                return binder;
            }
        }
        throw new IllegalStateException("No binder for layout " + layoutId);
    }

    @Override
    public int getItemCount() {
        return displayNodes.size();
    }
}
