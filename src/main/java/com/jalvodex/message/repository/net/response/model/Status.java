package com.jalvodex.message.repository.net.response.model;

import java.util.List;

/**
 * A status the user can be in, of one type, with the actions that can be taken in it.
 */
public class Status {
    private String id;
    private String name;
    private String type;
    private List<Action> actions;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<Action> getActions() {
        return actions;
    }
}
