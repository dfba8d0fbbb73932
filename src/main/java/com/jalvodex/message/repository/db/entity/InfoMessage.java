/*
 * Room entity for the info_message table that is also a node of a recycler tree view, through
 * LayoutItemType. Child nodes live in data, which InfoMessageListConverter stores in a single
 * column. A node counts as a folder when it has a data list, or when it has neither text nor url.
 * copy builds an independent tree, while containsInSub prunes data in place, so searching a copy
 * leaves the original tree whole. equals and hashCode look only at content fields, not at id,
 * boardId, data or isInFolder.
 */
package com.jalvodex.message.repository.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.jalvodex.message.R;
import com.jalvodex.message.constant.FileState;
import com.jalvodex.message.repository.db.converter.InfoMessageListConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import tellh.com.recyclertreeview_lib.LayoutItemType;

@Entity(tableName = "info_message")
public class InfoMessage implements LayoutItemType {
    /**
     * Room needs a non-null key, which is why setId ignores null rather than clearing it.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private String boardId;
    private String text;
    private String url;
    private String name;
    private String filePath;
    private FileState state;
    private boolean isNew;
    /**
     * A null list and an empty list are kept apart by the copy constructor, which stores an empty
     * list as null.
     */
    @TypeConverters(InfoMessageListConverter.class)
    private List<InfoMessage> data;
    private boolean isInFolder;

    public InfoMessage() {
    }

    public InfoMessage(String id, String boardId, String text, String url, String name, String filePath, FileState state, boolean isNew, List<InfoMessage> data, boolean isInFolder) {
        this.id = id;
        this.boardId = boardId;
        this.text = text;
        this.url = url;
        this.name = name;
        this.filePath = filePath;
        this.state = state;
        this.isNew = isNew;
        this.data = data;
        this.isInFolder = isInFolder;
    }

    /**
     * The scalar fields come from other, and the given list is used as it is, without copying. An
     * empty list becomes null, so a copied leaf with text or url stays a non-folder under
     * isFolder.
     */
    public InfoMessage(InfoMessage other, List<InfoMessage> data) {
        this.id = other.id;
        this.boardId = other.boardId;
        this.text = other.text;
        this.url = other.url;
        this.name = other.name;
        this.filePath = other.filePath;
        this.state = other.state;
        this.isNew = other.isNew;
        this.data = data.isEmpty() ? null : data;
        this.isInFolder = other.isInFolder;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        if (id != null) {
            this.id = id;
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public FileState getState() {
        return state;
    }

    public void setState(FileState state) {
        this.state = state;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public List<InfoMessage> getData() {
        return data;
    }

    public void setData(List<InfoMessage> data) {
        this.data = data;
    }

    public boolean isInFolder() {
        return isInFolder;
    }

    public void setInFolder(boolean inFolder) {
        isInFolder = inFolder;
    }

    /**
     * Two nodes with different ids or children but the same isNew, text, url, name, filePath and
     * state are equal, which matters for diffing and for hashed collections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        InfoMessage that = (InfoMessage) o;
        if (isNew != that.isNew) {
            return false;
        }
        if (!Objects.equals(text, that.text)) {
            return false;
        }
        if (!Objects.equals(url, that.url)) {
            return false;
        }
        if (!Objects.equals(name, that.name)) {
            return false;
        }
        if (!Objects.equals(filePath, that.filePath)) {
            return false;
        }
        return state == that.state;
    }

    /**
     * Combines the same fields as equals with the multiplier 31, so equal objects get equal
     * hashes.
     */
    @Override
    public int hashCode() {
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (filePath != null ? filePath.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (isNew ? 1 : 0);
        return result;
    }

    /**
     * Matches name first, then text, ignoring case. Failing both, it removes in place each child
     * whose subtree has no match and returns true if any child is left. For key "INV", a folder
     * "Docs" with children text "invoice" and text "x" keeps only the first child and returns
     * true. A node that matches by name keeps all its children unfiltered. searchKey must not be
     * null.
     */
    public boolean containsInSub(String searchKey) {
        if (name != null && name.toLowerCase().contains(searchKey.toLowerCase())) {
            return true;
        } else if (text != null && text.toLowerCase().contains(searchKey.toLowerCase())) {
            return true;
        } else if (data != null && !data.isEmpty()) {
            data.removeIf(message -> !message.containsInSub(searchKey));
            return !data.isEmpty();
        } else {
            return false;
        }
    }

    /**
     * Recurses through the whole tree. A leaf with null data passes an empty list, which the
     * constructor turns back into null.
     */
    public InfoMessage copy() {
        List<InfoMessage> children = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            for (InfoMessage child :
                    data) {
                children.add(child.copy());
            }
        }
        return new InfoMessage(this, children);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_info_message;
    }

    /**
     * A non-null but empty data list still makes the node a folder here.
     */
    public boolean isFolder() {
        return this.getData() != null || (this.getData() == null && this.getText() == null && this.getUrl() == null);
    }

    @NonNull
    @Override
    public String toString() {
        // Only the id is returned, so two distinct nodes with the same id print the same.
        return id;
    }
}
