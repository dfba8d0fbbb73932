/*
 * Keeps the info-message board for the UI. The repository's flat list of rows is turned into a
 * tree whenever it changes, and the new messages the user has seen are collected so they can be
 * cleared together. The binder reports each shown new message to onShowNewInfoMessage. resetIsNew
 * then passes the gathered ids to the repository in one call. The other methods forward requests
 * to the repository.
 */
package com.jalvodex.message.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.jalvodex.message.constant.FileState;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.db.entity.InfoMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The info-message board as a tree, and the ids of the new messages the user has seen.
 */
public class InfoMessageViewModel extends AndroidViewModel {

    private final DataRepository mRepository;
    private final LiveData<List<InfoMessage>> infoMessageList;
    /**
     * Held in memory only; ids gathered but not passed on by resetIsNew are lost when the
     * ViewModel is cleared.
     */
    private final Set<String> shownNewIds = new HashSet<>();

    public InfoMessageViewModel(@NonNull Application application) {
        super(application);
        mRepository = DataRepository.getInstance(application.getApplicationContext());
        infoMessageList = Transformations.map(mRepository.getInfoMessageList(), InfoMessageViewModel::toTree);
    }

    /**
     * The table holds every entry as its own row and a folder's children as a stored copy; the
     * children are replaced by their current rows, and only the entries no folder holds stay on
     * top.
     */
    private static List<InfoMessage> toTree(List<InfoMessage> rows) {
        // Example: rows A(data=[B,C]), B, C, D(data=[X]) with no row X. byId gets A,B,C,D and
        // childIds gets B,C,X. A's children become the current rows B and C, D's become empty, and
        // roots are A and D in row order. With duplicate ids the later row wins in byId.
        Map<String, InfoMessage> byId = new HashMap<>();
        Set<String> childIds = new HashSet<>();
        for (InfoMessage row : rows) {
            byId.put(row.getId(), row);
            if (row.getData() != null) {
                for (InfoMessage child : row.getData()) {
                    childIds.add(child.getId());
                }
            }
        }
        List<InfoMessage> roots = new ArrayList<>();
        for (InfoMessage row : rows) {
            if (row.getData() != null) {
                List<InfoMessage> children = new ArrayList<>();
                for (InfoMessage child : row.getData()) {
                    if (byId.containsKey(child.getId())) {
                        children.add(byId.get(child.getId()));
                    }
                }
                // The row objects from the repository list are changed in place, not copied.
                row.setData(children);
            }
            // A row listed as a child of any folder is left off the top level, even if that folder
            // sits deeper in the tree.
            if (!childIds.contains(row.getId())) {
                roots.add(row);
            }
        }
        return roots;
    }

    public void getNewMessages() {
        mRepository.getNewMessages();
    }

    public LiveData<List<InfoMessage>> getInfoMessageListLiveData() {
        return infoMessageList;
    }

    public void onShowNewInfoMessage(InfoMessage infoMessage) {
        shownNewIds.add(infoMessage.getId());
    }

    public void resetIsNew() {
        if (!shownNewIds.isEmpty()) {
            // A copy is passed so that clearing the set next does not empty what the repository
            // received; an empty set makes no call.
            mRepository.resetInfoMessageIsNew(new HashSet<>(shownNewIds));
            shownNewIds.clear();
        }
    }

    public void updateInfoMessageFileState(InfoMessage infoMessage, FileState state) {
        mRepository.updateInfoMessageFileState(infoMessage, state);
    }
}
