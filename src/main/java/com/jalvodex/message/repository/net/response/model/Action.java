/*
 * An id and display-name pair, one of a status's actions.
 */
package com.jalvodex.message.repository.net.response.model;

public class Action {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
