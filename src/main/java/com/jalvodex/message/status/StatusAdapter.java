/*
 * RecyclerView adapter over one flat list that mixes String status-name headers with StatusAction
 * rows; the row's class picks its view type and binding. setStatusActions rebuilds the list and
 * setSelected marks one action as activated, and both rebind every row. Clicks only go out through
 * ClickListener; the adapter changes no selection itself.
 */
package com.jalvodex.message.status;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvodex.message.databinding.ItemStatusActionBinding;
import com.jalvodex.message.databinding.ItemStatusNameBinding;
import com.jalvodex.message.repository.db.entity.StatusAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Each status's name followed by its actions; a tap on an action chooses it.
 */
public class StatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_STATUS = 0;
    private static final int TYPE_ACTION = 1;

    public interface ClickListener {
        void onActionClick(StatusAction statusAction);
    }

    /** A status name (String) or one of its actions (StatusAction). */
    private final List<Object> rows = new ArrayList<>();
    private final ClickListener clickListener;
    private StatusAction selected;

    public StatusAdapter(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * statusActions come grouped by status; a status name row starts each group.
     */
    public void setStatusActions(List<StatusAction> statusActions) {
        rows.clear();
        // A header is inserted wherever the status id differs from the previous action's. For
        // example, (s1,a1),(s1,a2),(s2,a3) gives "S1", a1, a2, "S2", a3. The first action always
        // gets one since statusId starts null, and a status split into two runs gets two headers.
        String statusId = null;
        for (StatusAction statusAction : statusActions) {
            if (!statusAction.getStatusId().equals(statusId)) {
                statusId = statusAction.getStatusId();
                rows.add(statusAction.getStatusName());
            }
            rows.add(statusAction);
        }
        notifyDataSetChanged();
    }

    public void setSelected(StatusAction selected) {
        this.selected = selected;
        // Rebinds every row so the previous selection loses its activated state too.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a StatusAction is treated as a String header.
        return rows.get(position) instanceof StatusAction ? TYPE_ACTION : TYPE_STATUS;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_STATUS) {
            ItemStatusNameBinding binding = ItemStatusNameBinding.inflate(inflater, parent, false);
            // ViewHolder is abstract, hence the empty anonymous subclasses.
            return new RecyclerView.ViewHolder(binding.getRoot()) {
            };
        }
        ItemStatusActionBinding binding = ItemStatusActionBinding.inflate(inflater, parent, false);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(binding.getRoot()) {
        };
        // The listener is set once per holder, and the position is looked up at click time, so a
        // recycled holder reports the row it shows now.
        binding.getRoot().setOnClickListener(v ->
                clickListener.onActionClick((StatusAction) rows.get(holder.getAdapterPosition())));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof StatusAction) {
            StatusAction statusAction = (StatusAction) row;
            ItemStatusActionBinding.bind(holder.itemView).actionName.setText(statusAction.getActionName());
            // Compared by status id and action id, not identity, so a selection from the
            // repository matches the row built from another list.
            holder.itemView.setActivated(selected != null
                    && selected.getStatusId().equals(statusAction.getStatusId())
                    && selected.getActionId().equals(statusAction.getActionId()));
        } else {
            ItemStatusNameBinding.bind(holder.itemView).statusName.setText((String) row);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
