/*
 * Lets the user type an address, shows suggestions, and returns the chosen place to the calling
 * activity. Typing more than two characters sends the text to SearchService as an intent. The
 * service answers with broadcasts on SEARCH_NOTIFICATION, and the inner receiver turns them into
 * list updates, toasts or a finished selection. addressItems is shared with the adapter, so the
 * receiver and the reset clear and refill it in place. Tapping a suggestion without coordinates
 * asks the service for details, and that reply loops back through onAddressClick before the
 * activity finishes with RESULT_OK.
 */
package com.jalvodex.maps.ui.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvodex.maps.R;
import com.jalvodex.maps.services.search.SearchService;
import com.jalvodex.maps.services.search.model.AddressItem;
import com.jalvodex.maps.ui.map.MapActivity;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity implements AddressAdapter.AddressAdapterListener,
        View.OnClickListener {

    public static final String THEME_EXTRA = "theme_extra";
    /**
     * Final so the same list object stays bound to the adapter; only its contents change.
     */
    private final ArrayList<AddressItem> addressItems = new ArrayList<>();
    /**
     * Key under which finishOk puts the chosen AddressItem in the result intent.
     */
    public static String EXTRA_ADDRESS = "extra_string";
    private SearchResponseReceiver searchResponseReceiver;
    private EditText etSearch;
    private View ivClose;
    private RecyclerView rvAddresses;
    private AddressAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the inflated layout uses the map screen's current theme.
        setTheme(MapActivity.mainTheme);

        setContentView(R.layout.activity_search);

        searchResponseReceiver = new SearchResponseReceiver();

        IntentFilter intentFilter = new IntentFilter(SearchService.SEARCH_NOTIFICATION);
        // Registered for the activity's whole life and unregistered in onDestroy. Because it is
        // not exported, broadcasts from other apps are not delivered.
        ContextCompat.registerReceiver(this, searchResponseReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        View ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);

        rvAddresses = findViewById(R.id.rvAddresses);
        rvAddresses.setLayoutManager(new LinearLayoutManager(this));
        rvAddresses.scrollToPosition(0);
        rvAddresses.addItemDecoration(dividerItemDecoration);

        adapter = new AddressAdapter(this, addressItems);
        rvAddresses.setAdapter(adapter);

        etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "ab" sends nothing. The third character, as in "abc", starts a request,
                // and each later change sends another.
                if (s.length() > 2) getSuggestionList(s.toString());
                // ivClose is assigned below, after the watcher is attached; the watcher only runs
                // on later edits.
                ivClose.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
    }

    public void hideKeyboard() {
        // Check if no view has focus:
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // Falls back to a new View when nothing has focus, so getWindowToken is never called on
        // null.
        if (view == null) view = new View(this);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(searchResponseReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finishCanceled();
                break;
            case R.id.ivClose:
                onResetInput();
                break;
        }
    }

    private void getSuggestionList(String s) {
        Intent intent = new Intent(SearchActivity.this, SearchService.class);
        intent.setAction(SearchService.ACTION_GET_SUGGESTION_LIST);
        intent.putExtra(SearchService.EXTRA_TEXT_INPUT, s);
        // No result comes back here; the answer arrives later through SearchResponseReceiver.
        startService(intent);
    }

    private void getAddressDetail(AddressItem item) {
        Intent intent = new Intent(SearchActivity.this, SearchService.class);
        intent.setAction(SearchService.ACTION_GET_ADDRESS_DETAIL);
        // The item goes to the service as an extra and comes back filled in under
        // RESPONSE_ADDRESS_ITEM.
        intent.putExtra(SearchService.EXTRA_ADDRESS_ITEM, item);
        startService(intent);
    }

    private void onResetInput() {
        // Setting empty text also fires the watcher, which hides ivClose because the length is 0
        // and sends no request.
        etSearch.setText("");
        addressItems.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAddressClick(AddressItem addressItem) {
        // A zero in either coordinate counts as unresolved. For example, latitude 53.9 with
        // longitude 0 still triggers a detail request.
        if (addressItem.latitude == 0
                || addressItem.longitude == 0) {
            getAddressDetail(addressItem);
        } else {
            finishOk(addressItem);
        }
    }

    private void finishCanceled() {
        setResult(RESULT_CANCELED);
        finish();
        // Applied right after finish so the screen closes with a fade instead of the default
        // transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void finishOk(AddressItem addressItem) {

        Intent intent = new Intent();
        intent.putExtra(EXTRA_ADDRESS, addressItem);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private class SearchResponseReceiver extends BroadcastReceiver {
        private SearchResponseReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops intents without an action before the equals call.
            if (intent.getAction() == null) return;
            if (intent.getAction().equals(SearchService.SEARCH_NOTIFICATION)) {
                SearchService.AlertType alertType = (SearchService.AlertType)
                        intent.getSerializableExtra(SearchService.SEARCH_NOTIFICATION_TYPE);
                switch (alertType) {
                    case successAutocomplete:
                        // Each autocomplete reply replaces the whole list rather than appending to
                        // it.
                        addressItems.clear();
                        ArrayList<AddressItem> list = intent.getParcelableArrayListExtra(SearchService.RESPONSE_ADDRESS_ITEMS);
                        addressItems.addAll(list);
                        // onCreate always sets adapter, so this normally just notifies it. The
                        // else branch only covers a null adapter.
                        if (adapter != null) adapter.notifyDataSetChanged();
                        else {
                            adapter = new AddressAdapter(SearchActivity.this, addressItems);
                            rvAddresses.setAdapter(adapter);
                        }
                        break;
                    case successGetPlace:
                        AddressItem addressItem = intent.getParcelableExtra(SearchService.RESPONSE_ADDRESS_ITEM);
                        // Re-enters the click path with the filled-in item, which now finishes the
                        // activity if both coordinates are non-zero.
                        onAddressClick(addressItem);
                        break;
                    case errorNoConnection:
                        Toast.makeText(SearchActivity.this, getString(R.string.string_network_off),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case error:
                        Toast.makeText(SearchActivity.this, getString(R.string.toast_error),
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

}
