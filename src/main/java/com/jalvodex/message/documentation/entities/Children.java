package com.jalvodex.message.documentation.entities;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the documentation menu: module, category, page or page element. The content is
 * filled in from the content request (DocumentationUtils.saveAppDocs).
 */
public class Children implements Comparable<Children> {
    public String itemId;
    public String title;
    public String content;
    public List<Children> children = new ArrayList<>();

    /**
     * Natural order is the numeric item id (the order the items were created in); ids that are
     * not numbers sort after numeric ones, as text.
     */
    @Override
    public int compareTo(Children other) {
        Long id = parseId(itemId);
        Long otherId = parseId(other.itemId);
        if (id != null && otherId != null) {
            return id.compareTo(otherId);
        } else if (id != null) {
            return -1;
        } else if (otherId != null) {
            return 1;
        }
        return String.valueOf(itemId).compareTo(String.valueOf(other.itemId));
    }

    private static Long parseId(String id) {
        try {
            return id == null ? null : Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The id: DocumentationUtils joins lists of children into an id list with TextUtils.join.
     */
    @NonNull
    @Override
    public String toString() {
        return itemId;
    }
}
