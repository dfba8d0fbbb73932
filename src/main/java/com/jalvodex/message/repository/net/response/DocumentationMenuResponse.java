package com.jalvodex.message.repository.net.response;

import com.jalvodex.message.documentation.entities.Children;

/**
 * The documentation menu: a tree of modules, categories, pages and page elements.
 */
public class DocumentationMenuResponse extends BaseResponse {
    private Children data;

    public Children getData() {
        return data;
    }
}
