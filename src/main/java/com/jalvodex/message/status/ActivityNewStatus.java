/*
 * Screen built from repository LiveData. The status types are observed, each new type's actions
 * are observed in turn, and every emission or search edit rebuilds the filtered, flattened list
 * for StatusAdapter. A tap only records the pick in chosen, which AccountUtils stores when Save is
 * pressed, while the cross clears the stored status at once. Until the user picks, the display
 * follows the stored status.
 */
package com.jalvodex.message.status;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.lifecycle.LiveData;

import com.jalvodex.message.R;
import com.jalvodex.message.databinding.ActivityNewStatusBinding;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.db.entity.StatusAction;
import com.jalvodex.message.repository.prefs.AccountUtils;
import com.jalvodex.message.ui.activity.BaseAppActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Chooses the user's current status and action from the statuses the server gave, with a name
 * filter; the choice is saved on the device, and the cross clears it.
 */
public class ActivityNewStatus extends BaseAppActivity {

    private ActivityNewStatusBinding binding;
    private StatusAdapter adapter;
    private DataRepository repository;
    /** Status actions by status type, in type order. */
    private final Map<String, List<StatusAction>> statusActions = new TreeMap<>();
    /**
     * Types whose action list is already observed. getStatusTypeList may emit the same types
     * again, and without this set each emission would add another observer.
     */
    private final Set<String> observedTypes = new HashSet<>();
    /**
     * The pick made on this screen and not yet saved; it is null until a tap and again after the
     * cross.
     */
    private StatusAction chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNewStatusBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        repository = DataRepository.getInstance(getApplicationContext());

        adapter = new StatusAdapter(statusAction -> {
            chosen = statusAction;
            adapter.setSelected(chosen);
            showStatusAction(chosen);
        });
        binding.rvStatuses.setAdapter(adapter);

        repository.getCurrentStatusActionLiveData().observe(this, statusAction -> {
            // Once the user has picked, later emissions of the stored status no longer overwrite
            // the display.
            if (chosen == null) {
                adapter.setSelected(statusAction);
                showStatusAction(statusAction);
            }
        });
        repository.getStatusTypeList().observe(this, types -> {
            for (String type : types) {
                if (observedTypes.add(type)) {
                    LiveData<List<StatusAction>> list = repository.getStatusActionList(type);
                    list.observe(this, actions -> {
                        // The TreeMap keeps groups in type order whatever order the lists arrive
                        // in; a new emission replaces that type's list.
                        statusActions.put(type, actions);
                        showStatusActions();
                    });
                }
            }
        });

        binding.search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showStatusActions();
            }
        });

        binding.save.setOnClickListener(v -> {
            // Save without a pick leaves the stored status untouched and just closes the screen.
            if (chosen != null) {
                AccountUtils.setCurrentStatusAction(this, chosen);
            }
            finish();
        });
        binding.delete.setOnClickListener(v -> {
            AccountUtils.setCurrentStatusAction(this, null);
            // Clearing chosen lets the stored-status observer drive the display again.
            chosen = null;
            adapter.setSelected(null);
            showStatusAction(null);
        });
    }

    private void showStatusAction(StatusAction statusAction) {
        binding.statusAction.setText(statusAction != null
                ? statusAction.getStatusName() + "\n" + statusAction.getActionName()
                : getString(R.string.status_not_chosen));
    }

    /**
     * Keeps the actions whose own or whose status's name contains the search text.
     */
    private void showStatusActions() {
        // Example: typed " Lun " becomes "lun", which matches an action named "Lunch". An empty
        // filter matches every action with a non-null status or action name.
        String filter = binding.search.getText().toString().trim().toLowerCase(Locale.getDefault());
        List<StatusAction> shown = new ArrayList<>();
        for (List<StatusAction> actions : statusActions.values()) {
            for (StatusAction statusAction : actions) {
                if (contains(statusAction.getStatusName(), filter) || contains(statusAction.getActionName(), filter)) {
                    shown.add(statusAction);
                }
            }
        }
        adapter.setStatusActions(shown);
    }

    private static boolean contains(String text, String filter) {
        // A null name never matches, even for an empty filter.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(filter);
    }
}
