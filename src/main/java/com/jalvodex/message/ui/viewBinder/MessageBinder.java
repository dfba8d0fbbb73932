/*
 * Fills info-message rows in the board's tree list from an InfoMessage node content and sends the
 * row's clicks back through InfoMessageListener. bindView stores the bound message on the holder.
 * The click handlers, set once when the holder is made, read that field, so they always report the
 * message the row shows now. Each bind of a message flagged new also reports it as shown. The file
 * part of the row is shown only when the message has a URL, and its icon follows the file's state.
 */
package com.jalvodex.message.ui.viewBinder;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvodex.message.R;
import com.jalvodex.message.databinding.ItemInfoMessageBinding;
import com.jalvodex.message.repository.db.entity.InfoMessage;
import com.jalvodex.message.util.Tools;

import org.apache.commons.lang3.StringUtils;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

/**
 * Binds an info message of the board: its text, its file with the icon of the file's state, and
 * the new mark.
 */
public class MessageBinder extends TreeViewBinder<MessageBinder.ViewHolder> {

    public interface InfoMessageListener {
        void onFileClick(InfoMessage infoMessage);

        void onFileIconClick(InfoMessage infoMessage);

        void onTextLongClick(InfoMessage infoMessage);

        void onShowNewInfoMessage(InfoMessage infoMessage);
    }

    private final Context ctx;
    private final InfoMessageListener listener;

    public MessageBinder(Context context, InfoMessageListener listener) {
        ctx = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(ItemInfoMessageBinding.bind(itemView));
    }

    @Override
    public void bindView(ViewHolder holder, int position, TreeNode node) {
        InfoMessage message = (InfoMessage) node.getContent();
        // Holders are recycled across rows, so this field must be updated before any click can
        // arrive for the new row.
        holder.message = message;
        ItemInfoMessageBinding binding = holder.binding;
        binding.text.setVisibility(StringUtils.isEmpty(message.getText()) ? View.GONE : View.VISIBLE);
        binding.text.setText(message.getText());
        binding.isNew.setVisibility(message.isNew() ? View.VISIBLE : View.GONE);
        if (message.isNew()) {
            // This runs on every bind, so scrolling a new message off screen and back reports it
            // again; the receiver has to accept repeats.
            listener.onShowNewInfoMessage(message);
        }
        if (StringUtils.isEmpty(message.getUrl())) {
            binding.file.getRoot().setVisibility(View.GONE);
            // The early return leaves the file views as they were, but they are hidden, so stale
            // icons from a reused row never show.
            return;
        }
        binding.file.getRoot().setVisibility(View.VISIBLE);
        binding.file.name.setText(message.getName());
        // The spinner is reset to hidden first because a reused holder may still show it from an
        // IS_DOWNLOADING row; only that case turns it back on.
        binding.file.progress.setVisibility(View.GONE);
        switch (message.getState()) {
            case NEED_DOWNLOAD:
                Tools.setImageResource(ctx, binding.file.icon, R.drawable.ic_download);
                break;
            case IS_DOWNLOADING:
                binding.file.progress.setVisibility(View.VISIBLE);
                binding.file.progress.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.rotate));
                Tools.setImageResource(ctx, binding.file.icon, R.drawable.ic_cancel);
                break;
            // Any state other than the two named ones gets the plain file icon.
            default:
                Tools.setImageResource(ctx, binding.file.icon, R.drawable.ic_file);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_info_message;
    }

    /**
     * An inner (non-static) class so the click lambdas can reach the binder's listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ItemInfoMessageBinding binding;
        private InfoMessage message;

        ViewHolder(ItemInfoMessageBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.file.getRoot().setOnClickListener(v -> listener.onFileClick(message));
            binding.file.icon.setOnClickListener(v -> listener.onFileIconClick(message));
            binding.text.setOnLongClickListener(v -> {
                listener.onTextLongClick(message);
                return true;
            });
        }
    }
}
