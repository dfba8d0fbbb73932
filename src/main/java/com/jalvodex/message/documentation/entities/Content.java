package com.jalvodex.message.documentation.entities;

/**
 * The content (HTML) of one documentation item.
 */
public class Content {
    public String itemId;
    public String content;
}
