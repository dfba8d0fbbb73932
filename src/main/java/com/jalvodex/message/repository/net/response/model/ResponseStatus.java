package com.jalvodex.message.repository.net.response.model;

/**
 * The "status" every server answer carries.
 */
public enum ResponseStatus {
    OK,
    ERROR,
    AUTHORIZATION_FAILED
}
