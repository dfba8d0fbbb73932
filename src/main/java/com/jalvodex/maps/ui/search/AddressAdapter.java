/*
 * Shows autocomplete address suggestions in a RecyclerView, one row per AddressItem with a main
 * and a secondary line, and reports a tapped row to a listener. The list is held by reference, not
 * copied, so its owner changes it in place and then calls notifyDataSetChanged.
 */
package com.jalvodex.maps.ui.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvodex.maps.R;
import com.jalvodex.maps.services.search.model.AddressItem;

import java.util.ArrayList;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {


    /**
     * Shared with the caller. The adapter never changes it, and getItemCount and onBindViewHolder
     * read it live.
     */
    private final ArrayList<AddressItem> addressItems;
    private final AddressAdapterListener listener;

    public AddressAdapter(AddressAdapterListener listener, ArrayList<AddressItem> addressItems) {
        this.addressItems = addressItems;
        this.listener = listener;
    }

    @Override
    public AddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_autocomplete,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressAdapter.ViewHolder holder, int position) {

        // Captured as final so the click handler sends the item bound at this moment. Rebinding
        // the holder replaces the listener.
        final AddressItem addressItem = addressItems.get(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener leaves the rows inert.
                if (listener != null) listener.onAddressClick(addressItem);
            }
        });

        // Reads the nested structured_formatting fields directly, so every item must carry that
        // object for binding to succeed.
        holder.txtMain.setText(addressItem.structured_formatting.main_text);
        holder.txtSecondary.setText(addressItem.structured_formatting.secondary_text);
    }

    @Override
    public int getItemCount() {
        return addressItems.size();
    }

    /**
     * Looks up the three child views once per inflated row so that each bind only sets text and a
     * listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View container;
        TextView txtMain, txtSecondary;

        ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            txtMain = itemView.findViewById(R.id.txtMain);
            txtSecondary = itemView.findViewById(R.id.txtSecondary);
        }
    }

    public interface AddressAdapterListener {
        void onAddressClick(AddressItem addressItem);
    }
}
