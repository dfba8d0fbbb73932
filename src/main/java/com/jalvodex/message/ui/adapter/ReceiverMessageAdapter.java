/*
 * Lists conversations, one row per receiver, with name, a preview of the last message, its time,
 * an unread badge and a round avatar. ListAdapter diffs rows by id and by equals. Each holder
 * registers one row click listener, which passes the currently bound ReceiverMessage to the
 * optional ClickListener.
 */
package com.jalvodex.message.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvodex.message.R;
import com.jalvodex.message.databinding.ItemReceiverMessageBinding;
import com.jalvodex.message.repository.db.entity.ReceiverMessage;
import com.jalvodex.message.util.DateUtils;
import com.jalvodex.message.util.Tools;
import com.google.android.material.color.MaterialColors;

public class ReceiverMessageAdapter extends ListAdapter<ReceiverMessage, ReceiverMessageAdapter.ReceiverMessageVh> {

    private static final DiffUtil.ItemCallback<ReceiverMessage> DIFF_CALLBACK = new DiffUtil.ItemCallback<ReceiverMessage>() {

        @Override
        public boolean areItemsTheSame(ReceiverMessage messageOld, ReceiverMessage messageNew) {
            // Identity is the receiver id, so new last messages or counts rebind the same row.
            return messageOld.getId().equals(messageNew.getId());
        }

        @Override
        public boolean areContentsTheSame(ReceiverMessage messageOld, ReceiverMessage messageNew) {
            return messageOld.equals(messageNew);
        }

    };

    private final Context ctx;
    private final ClickListener clickListener;
    private final LayoutInflater inflater;

    public interface ClickListener {
        void onItemClick(ReceiverMessage item);
    }

    public ReceiverMessageAdapter(Context context, ClickListener clickListener) {
        super(DIFF_CALLBACK);
        ctx = context;
        this.clickListener = clickListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public ReceiverMessageVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReceiverMessageVh(ItemReceiverMessageBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(ReceiverMessageVh holder, int position) {
        ReceiverMessage message = getItem(position);
        if (message != null) {
            holder.bind(message);
        }
    }

    class ReceiverMessageVh extends RecyclerView.ViewHolder {

        ItemReceiverMessageBinding binding;
        ReceiverMessage receiverMessage;

        ReceiverMessageVh(ItemReceiverMessageBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Registered once per holder; the null check runs at click time and the field holds
            // whatever bind stored last.
            this.binding.getRoot().setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onItemClick(receiverMessage);
                }
            });
        }

        void bind(ReceiverMessage receiverMessage) {
            this.receiverMessage = receiverMessage;
            binding.receiverName.setText(receiverMessage.getName());
            // With no last message both texts are cleared, so a recycled row does not keep an
            // earlier preview.
            if (receiverMessage.getLastMessage() != null) {
                // An empty description is shown as the document label in the primary colour,
                // falling back to black. A null description clears the text.
                if (receiverMessage.getLastMessage().getDescription() != null && receiverMessage.getLastMessage().getDescription().equals("")) {
                    binding.description.setTextColor(MaterialColors.getColor(ctx, R.attr.colorPrimary, Color.BLACK));
                    binding.description.setText(R.string.string_document);
                } else {
                    // The colour is reset here because a recycled row may still carry the primary
                    // colour from an empty-description item.
                    binding.description.setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary));
                    // String.replace swaps every "bts_plan", so "bts_plan A" becomes the route
                    // string followed by " A".
                    binding.description.setText(receiverMessage.getLastMessage().getDescription() == null ? ""
                            : receiverMessage.getLastMessage().getDescription().replace("bts_plan", ctx.getString(R.string.string_route)));
                }
                binding.messageTime.setText(DateUtils.getMessageDateTime(receiverMessage.getLastMessage().getReceivedDateTimestamp()));
            } else {
                binding.description.setText("");
                binding.messageTime.setText("");
            }
            // The badge shows only for a count above zero; zero or a negative count hides it.
            if (receiverMessage.getNewCount() > 0) {
                binding.unreadCount.setVisibility(View.VISIBLE);
                binding.unreadCount.setText(String.valueOf(receiverMessage.getNewCount()));
            } else {
                binding.unreadCount.setVisibility(View.GONE);
            }
            // The avatar is drawn from the photo id, with the name passed alongside for the
            // short-name view.
            Tools.displayRoundAvatar(ctx, binding.receiverPhoto, binding.receiverShortName,
                    receiverMessage.getPhotoId(), receiverMessage.getName());
        }
    }
}
