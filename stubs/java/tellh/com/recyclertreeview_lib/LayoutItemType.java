// Stand-in for the RecyclerTreeView library (not served by the registries here): the contract of
// an item that a tree row shows, naming the layout that the row inflates.
package tellh.com.recyclertreeview_lib;

public interface LayoutItemType {
    int getLayoutId();
}
