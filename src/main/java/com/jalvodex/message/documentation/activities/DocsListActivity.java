/*
 * Shows the stored documentation as one flat list, each category followed by its pages, and swaps
 * that list for a page's HTML on tap. It registers a preference listener before asking
 * DataRepository to refresh, so when the stored documentation preference changes, the list is
 * rebuilt. The listener is removed in onDestroy. While a page is shown, Back restores the list
 * instead of closing the screen.
 */
package com.jalvodex.message.documentation.activities;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jalvodex.message.R;
import com.jalvodex.message.documentation.DocumentationUtils;
import com.jalvodex.message.documentation.entities.Children;
import com.jalvodex.message.repository.DataRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's documentation: its categories with their pages, and a page's content. It shows what is
 * stored and fetches the documentation again from the server; it needs no account.
 */
public class DocsListActivity extends AppCompatActivity {

    /**
     * items backs the adapter; categories holds the same category objects, so getView can tell
     * headers from pages.
     */
    private final List<Children> items = new ArrayList<>();
    private final List<Children> categories = new ArrayList<>();
    private ArrayAdapter<Children> adapter;
    private ListView docsList;
    private View docsContentScroll;
    private TextView docsContent;
    private TextView noData;

    // Kept in a field: the preferences hold their listeners weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener docsListener = (prefs, key) -> {
        if (getString(R.string.pr_app_docs).equals(key)) {
            showDocs();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_docs_list);
        docsList = findViewById(R.id.docsList);
        docsContentScroll = findViewById(R.id.docsContentScroll);
        docsContent = findViewById(R.id.docsContent);
        noData = findViewById(R.id.noData);

        adapter = new ArrayAdapter<Children>(this, android.R.layout.simple_list_item_1, items) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Rows are recycled, so typeface and padding are set on every call, not only for
                // category rows.
                TextView view = (TextView) super.getView(position, convertView, parent);
                Children item = getItem(position);
                // contains relies on equals, which Children does not override, so this is an
                // identity check against the objects from the last showDocs.
                boolean isCategory = categories.contains(item);
                view.setText(item.title);
                view.setTypeface(null, isCategory ? Typeface.BOLD : Typeface.NORMAL);
                int padding = getResources().getDimensionPixelSize(R.dimen.padding_large);
                // Categories start at padding_large and pages at twice that, and only the start
                // padding changes. If padding_large were 16 px, a page would start at 32 px.
                view.setPaddingRelative(isCategory ? padding : padding * 2, view.getPaddingTop(),
                        view.getPaddingEnd(), view.getPaddingBottom());
                return view;
            }
        };
        docsList.setAdapter(adapter);
        // Any row, whether category or page, opens its own content.
        docsList.setOnItemClickListener((parent, view, position, id) -> showContent(items.get(position)));

        // The listener is registered before the refresh starts, so a change written by that
        // refresh is not missed.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(docsListener);
        showDocs();
        DataRepository.getInstance(getApplicationContext()).updateDocumentation();
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(docsListener);
        super.onDestroy();
    }

    /**
     * Clears and refills both lists from storage. If nothing is stored, the list stays empty and
     * the noData view shows.
     */
    private void showDocs() {
        items.clear();
        categories.clear();
        Children appDocs = DocumentationUtils.getAppDocs(this);
        if (appDocs != null) {
            for (Children category : appDocs.children) {
                categories.add(category);
                items.add(category);
                // Only two levels are flattened; a page's own children are not listed.
                items.addAll(category.children);
            }
        }
        adapter.notifyDataSetChanged();
        noData.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showContent(Children item) {
        setTitle(item.title);
        // Html.fromHtml turns the stored HTML into styled text, and missing content shows as
        // blank.
        docsContent.setText(item.content == null ? "" : Html.fromHtml(item.content));
        docsList.setVisibility(View.GONE);
        docsContentScroll.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // From a page, back returns to the list.
        if (docsContentScroll.getVisibility() == View.VISIBLE) {
            docsContentScroll.setVisibility(View.GONE);
            docsList.setVisibility(View.VISIBLE);
            // Restores the list title, since showContent replaced it with the page's title.
            setTitle(R.string.docs_title);
        } else {
            super.onBackPressed();
        }
    }
}
