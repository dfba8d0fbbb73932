/*
 * Server answer whose data is a list of documentation content entries, or null when the answer has
 * none.
 */
package com.jalvodex.message.repository.net.response;

import com.jalvodex.message.documentation.entities.Content;

import java.util.List;

public class DocumentationContentResponse extends BaseResponse {
    private List<Content> data;

    public List<Content> getData() {
        return data;
    }
}
