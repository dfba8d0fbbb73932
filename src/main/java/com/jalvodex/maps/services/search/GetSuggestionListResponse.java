/*
 * Plain data holder for an address search reply, with public mutable fields and no logic; the
 * nested Response pairs a status text with the address predictions.
 */
package com.jalvodex.maps.services.search;

import com.jalvodex.maps.services.search.model.AddressItem;

import java.util.ArrayList;

/**
 * Ответ поиска адресов: exitCode и список подсказок.
 */
public class GetSuggestionListResponse {
    public int exitCode;
    public Response response;

    public static class Response {
        public String status;
        public ArrayList<AddressItem> predictions;
    }
}
