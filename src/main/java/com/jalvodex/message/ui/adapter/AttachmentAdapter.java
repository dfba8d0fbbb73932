/*
 * Keeps the pending files in one list that callers read and change through getFiles. addFile
 * appends a file and announces one inserted row, and the delete button removes its row and then
 * calls the optional listener. A row shows a picture preview when the file name's extension maps
 * to an image MIME type, and a generic icon otherwise.
 */
package com.jalvodex.message.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvodex.btsphotolibrary.utils.FileUtils;
import com.jalvodex.message.databinding.ItemAttachmentBinding;
import com.jalvodex.message.repository.db.entity.File;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Files attached to a message before it is sent (item_attachment): a preview for pictures, an icon
 * for other files, name and size, and a delete button that takes the file off the list.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentVh> {

    /**
     * Told about a file after it has left the list.
     */
    public interface OnRemoveListener {
        void onRemove(File file);
    }

    /**
     * getFiles returns this list itself, so a caller that changes it directly must notify the
     * adapter.
     */
    private final List<File> files = new ArrayList<>();
    private final OnRemoveListener onRemoveListener;

    public AttachmentAdapter(OnRemoveListener onRemoveListener) {
        this.onRemoveListener = onRemoveListener;
    }

    public List<File> getFiles() {
        return files;
    }

    public void addFile(File file) {
        files.add(file);
        // A new file is always the last row.
        notifyItemInserted(files.size() - 1);
    }

    @NonNull
    @Override
    public AttachmentVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AttachmentVh(ItemAttachmentBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentVh holder, int position) {
        File file = files.get(position);
        holder.binding.name.setText(file.getName());
        // The file's size, formatted for display.
        holder.binding.extraInfo.setText(FileUtils.getFormattedSizeOfValue(file.getSize()));
        // For example "photo.jpg" gives "image/jpeg", so the preview shows; "notes.pdf" gives
        // "application/pdf", so the icon shows.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(file.getName()));
        boolean isImage = type != null && type.startsWith("image");
        holder.binding.icon.setVisibility(isImage ? View.GONE : View.VISIBLE);
        holder.binding.icon.setImageResource(android.R.drawable.ic_menu_agenda);
        // Loading null for a file that is not a picture clears any image a recycled row still
        // showed.
        Glide.with(holder.binding.image).load(isImage ? file.getPath() : null).into(holder.binding.image);
        holder.binding.delete.setOnClickListener(v -> {
            // The position is read at click time, since earlier removals shift the rows.
            int current = holder.getAdapterPosition();
            if (current == RecyclerView.NO_POSITION) {
                return;
            }
            File removed = files.remove(current);
            notifyItemRemoved(current);
            if (onRemoveListener != null) {
                // Called only after the row is gone, with the removed file; a null listener is
                // skipped.
                onRemoveListener.onRemove(removed);
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class AttachmentVh extends RecyclerView.ViewHolder {
        final ItemAttachmentBinding binding;

        AttachmentVh(ItemAttachmentBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
