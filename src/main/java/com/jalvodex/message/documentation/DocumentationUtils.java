/*
 * Finds the documentation module in a menu response, builds a comma-separated list from its tree,
 * merges a content response into that tree, and stores it as JSON in the default
 * SharedPreferences. saveAppDocs and getAppDocs share one preference key from
 * R.string.pr_app_docs, so the tree read back by getAppDocs is the last one saved, already sorted
 * and filled with content. The Children tree passed around is modified in place by saveAppDocs.
 */
package com.jalvodex.message.documentation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.jalvodex.message.R;
import com.jalvodex.message.documentation.entities.Children;
import com.jalvodex.message.documentation.entities.Content;
import com.jalvodex.message.repository.net.response.DocumentationContentResponse;
import com.jalvodex.message.repository.net.response.DocumentationMenuResponse;
import com.google.gson.Gson;

import java.util.Collections;

public class DocumentationUtils {

    private static final String BTS_LOCATION_DOCS_ID = "164";
    private static final String BTS_DOCUMENTATION_DOCS_ID = "165";

    // в ответе меню документации ищется модуль с идентификатором 165
    // метод возвращает этот модуль в виде объекта Children
    public static Children findAppDocs(Context context, DocumentationMenuResponse response) {
        // Searches only two levels deep, the modules under the root and then their direct
        // children, and the first match wins.
        for (Children modules : response.getData().children) {
            for (Children module : modules.children) {
                if (module.itemId.equals(BTS_LOCATION_DOCS_ID)) {
                } else if (module.itemId.equals(BTS_DOCUMENTATION_DOCS_ID)) { // если нашли, возвращаем
                    return module;
                }
            }
        }
        return null; // если не нашли -> null
    }

    // получить через запятую идентификаторы категорий модуля, их страниц и вложенных в страницы элементов
    public static String getIds(Children appDocsModule) {
        String ids = "";
        // TextUtils.join writes each element's toString, so the result holds whatever
        // Children.toString produces.
        ids += TextUtils.join(",", appDocsModule.children); // идентификаторы категорий
        // For categories A and B, where A has page p1 with elements x and y plus an empty page p2,
        // the text grows from A,B to A,B,x,y,p1,p2 before B's parts; empty lists add nothing, so
        // no stray commas appear, and a module with no categories gives an empty string.
        for (Children category : appDocsModule.children) {
            for (Children page : category.children) { // идентификаторы элементов страниц
                ids += page.children.size() != 0 ? "," + TextUtils.join(",", page.children) : "";
            }
            ids += category.children.size() != 0 ? "," + TextUtils.join(",", category.children) : "";
        }
        return ids;
    }

    // прочитать сохраненный модуль документации из sharedPreferences
    public static Children getAppDocs(Context context) {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The key must match the one saveAppDocs writes under, otherwise the saved tree is not
        // found.
        String json = sPref.getString(context.getString(R.string.pr_app_docs), "");
        Gson gson = new Gson();
        return gson.fromJson(json, Children.class);
    }

    // заполнить разделы содержимым, отсортировать и сохранить в настройки
    public static void saveAppDocs(Context context, DocumentationContentResponse response, Children appDocs) {
        for (Children category : appDocs.children) {
            // Each category and page gets the content of the last response entry with the same
            // itemId; items with no match keep their previous content, and elements below pages
            // are not filled.
            for (Content content : response.getData()) {
                if (content.itemId.equals(category.itemId)) {
                    category.content = content.content;
                }
            }
            for (Children page : category.children) {
                for (Content content : response.getData()) {
                    if (content.itemId.equals(page.itemId)) {
                        page.content = content.content;
                    }
                }
            }
        }

        // Sorting uses the natural ordering of Children: first the categories, then the pages
        // inside each category, so the saved JSON keeps that order.
        if (appDocs.children.size() != 0) {
            Collections.sort(appDocs.children);
        }
        for (Children category : appDocs.children) {
            Collections.sort(category.children);
        }

        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);

        Gson gson = new Gson();
        String json = gson.toJson(appDocs, Children.class);
        // apply writes to disk in the background, while the in-memory preferences see the new
        // value at once.
        sPref.edit().putString(context.getString(R.string.pr_app_docs), json).apply();
    }
}
