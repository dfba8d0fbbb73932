package com.jalvodex.message.constant;

/**
 * Kind of a receiver. The id is the sender type the server gives its messages: "0" for an
 * ordinary user, the group's own id for the office and the mechanics. CURRENT marks the row of the
 * logged-in user.
 */
public enum UserType {
    USER("0"),
    OFFICE("1"),
    MECHANIC("2"),
    CURRENT("-1");

    private final String id;

    UserType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
