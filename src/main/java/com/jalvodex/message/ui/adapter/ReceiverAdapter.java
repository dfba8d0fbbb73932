/*
 * Shows the receivers from each submitted list, with DiffUtil matching rows by id and redrawing
 * them when the name, photo or favourite flag changes. Each holder keeps the receiver it was last
 * bound to. Its click listeners are set once, when the holder is created, and read that field at
 * click time.
 */
package com.jalvodex.message.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvodex.message.databinding.ItemReceiverBinding;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.db.entity.Receiver;
import com.jalvodex.message.util.Tools;

import java.util.Objects;

/**
 * Shows one row per receiver with its avatar and name; the star marks a favourite and toggles it.
 */
public class ReceiverAdapter extends ListAdapter<Receiver, ReceiverAdapter.ReceiverVh> {

    private static final DiffUtil.ItemCallback<Receiver> DIFF_CALLBACK = new DiffUtil.ItemCallback<Receiver>() {

        @Override
        public boolean areItemsTheSame(Receiver oldItem, Receiver newItem) {
            // Rows are the same receiver when their ids are equal; getId on the old item must not
            // return null.
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(Receiver oldItem, Receiver newItem) {
            // Receiver.equals compares the id only.
            return Objects.equals(oldItem.getName(), newItem.getName())
                    && Objects.equals(oldItem.getPhotoId(), newItem.getPhotoId())
                    && oldItem.isFavorite() == newItem.isFavorite();
        }
    };

    private final Context ctx;
    private final ClickListener clickListener;
    /**
     * Built once from the constructor context and reused for every row.
     */
    private final LayoutInflater inflater;

    public interface ClickListener {
        void onItemClick(Receiver item);
    }

    public ReceiverAdapter(Context context, ClickListener clickListener) {
        super(DIFF_CALLBACK);
        ctx = context;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ReceiverVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReceiverVh(ItemReceiverBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReceiverVh holder, int position) {
        holder.bind(getItem(position));
    }

    class ReceiverVh extends RecyclerView.ViewHolder {

        private final ItemReceiverBinding binding;
        private Receiver receiver;

        ReceiverVh(ItemReceiverBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Set once per holder; receiver is read at click time, so a recycled holder reports
            // the receiver it now shows.
            binding.getRoot().setOnClickListener(v -> clickListener.onItemClick(receiver));
            // Passes the favourite flag as last bound, together with the id. The star itself
            // changes only when a newly submitted list carries a different flag and bind runs
            // again.
            binding.imageStar.setOnClickListener(v -> DataRepository.getInstance(ctx)
                    .updateReceiverIsFavorite(receiver.isFavorite(), receiver.getId()));
        }

        void bind(Receiver receiver) {
            this.receiver = receiver;
            binding.receiverName.setText(receiver.getName());
            // Filled star for a favourite, empty star otherwise.
            binding.imageStar.setImageResource(receiver.isFavorite()
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
            Tools.displayRoundAvatar(ctx, binding.receiverPhoto, binding.receiverShortName,
                    receiver.getPhotoId(), receiver.getName());
        }
    }
}
