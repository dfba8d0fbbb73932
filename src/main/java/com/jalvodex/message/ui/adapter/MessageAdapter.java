/*
 * Shows a paged chat history in a RecyclerView, one card per message, with list diffs keyed on the
 * send id. onBindViewHolder compares each item with the item at the next position to decide
 * whether to show a day header and a new-messages marker. It also collects the ids of new messages
 * and reschedules a SendIsReadTask, then MessageVh.bind fills the card. Holders reuse the child
 * views already inflated into their location and files containers, so each setter must set
 * visibility both ways. Clicks go to the optional MessageAdapterListener, which receives whatever
 * message the holder holds at click time.
 */
package com.jalvodex.message.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvodex.btsphotolibrary.utils.FileUtils;
import com.jalvodex.message.R;
import com.jalvodex.message.constant.UserType;
import com.jalvodex.message.databinding.ItemMessageBinding;
import com.jalvodex.message.databinding.MessageFileViewBinding;
import com.jalvodex.message.databinding.MessageLocationViewBinding;
import com.jalvodex.message.repository.db.entity.File;
import com.jalvodex.message.repository.db.entity.MessageWithFiles;
import com.jalvodex.message.repository.prefs.AccountUtils;
import com.jalvodex.message.util.DateUtils;
import com.jalvodex.message.util.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Timer;

import org.apache.commons.lang3.StringUtils;

public class MessageAdapter extends PagedListAdapter<MessageWithFiles, MessageAdapter.MessageVh> {

    /**
     * Ids of new messages, added as they are bound; the same list object is passed to every
     * scheduled SendIsReadTask, and a new message bound twice adds its id twice.
     */
    ArrayList<String> isReadArray = new ArrayList<>();

    private static final DiffUtil.ItemCallback<MessageWithFiles> DIFF_CALLBACK = new DiffUtil.ItemCallback<MessageWithFiles>() {

        @Override
        public boolean areItemsTheSame(MessageWithFiles messageOld, MessageWithFiles messageNew) {
            // Identity is the send id, so a message whose other fields change is rebound in place
            // rather than removed and reinserted.
            return messageOld.getSendId().equals(messageNew.getSendId());
        }

        @Override
        public boolean areContentsTheSame(MessageWithFiles messageOld, MessageWithFiles messageNew) {
            // Uses MessageWithFiles.equals, so any field change it compares triggers a rebind.
            return messageOld.equals(messageNew);
        }

    };

    private final AppCompatActivity ctx;
    private final MessageAdapterListener messageAdapterListener;
    private final LayoutInflater inflater;
    private final String currUserId;
    /**
     * Side margin in pixels, put on the side away from the bubble's alignment so outgoing and
     * incoming bubbles keep a gap from the far edge.
     */
    private final int msgMargin;

    /**
     * Replaced every time a new message is bound; cancelling it drops any task that has not yet
     * run.
     */
    Timer mTimer;

    public interface MessageAdapterListener {
        void onFileClick(MessageWithFiles message, int position);

        void onFileIconClick(MessageWithFiles message, int position);

        void onLocationClick(MessageWithFiles message);

        void onTextLongClick(MessageWithFiles message);

        void onShowNewMessage(MessageWithFiles message);
    }

    public MessageAdapter(AppCompatActivity context, MessageAdapterListener messageAdapterListener) {
        super(DIFF_CALLBACK);
        ctx = context;
        this.messageAdapterListener = messageAdapterListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read once, so whether a message counts as outgoing is decided against the user at
        // construction time.
        currUserId = AccountUtils.getUserId(context);
        msgMargin = (int) context.getResources().getDimension(R.dimen.msg_item_margin_side);
        mTimer = new Timer();

    }

    @NonNull
    @Override
    public MessageVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageVh(ItemMessageBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageVh holder, int position) {
        // getItem returns null for a placeholder that has not loaded yet; such rows are left as
        // they were.
        MessageWithFiles message = getItem(position);
        if (message != null) {
            MessageWithFiles prevMessage = null;
            try {
                // At the last position this throws IndexOutOfBoundsException, which leaves
                // prevMessage null, so the last row always shows its date and never the new
                // marker.
                prevMessage = getItem(position + 1);
            } catch (IndexOutOfBoundsException ignored) {
            }

            // Each bind of a new message restarts a 5000 ms countdown; for example, three new
            // messages bound one second apart give one task, about 5 s after the third.
            if (getItem(position).isNew()) {
                isReadArray.add(getItem(position).getMessage_id());

                // restart the delay so read marks are sent in one batch
                mTimer.cancel();

                // A cancelled java.util.Timer cannot schedule again, so a fresh one is needed.
                mTimer = new Timer();

                mTimer.schedule(new SendIsReadTask(isReadArray, ctx) , 5000);
            }

            holder.bind(message,  needShowDate(message, prevMessage), needShowNew(message, prevMessage));
        }
    }

    /**
     * The header shows when there is no next item or the next item is on another day; for example,
     * a message from day 2 followed by one from day 1 gets a header.
     */
    private boolean needShowDate(MessageWithFiles currMessage, MessageWithFiles nextMessage) {
        if (nextMessage == null) {
            return true;
        }
        if (currMessage == null) {
            return false;
        }
        return !DateUtils.hasSameDay(currMessage.getReceivedDateTimestamp(), nextMessage.getReceivedDateTimestamp());
    }

    /**
     * The marker goes on a new message whose neighbour at position + 1 is not new, which is the
     * boundary between read and new messages.
     */
    private boolean needShowNew(MessageWithFiles currMessage, MessageWithFiles nextMessage) {
        if (currMessage == null || nextMessage == null) {
            return false;
        }
        return currMessage.isNew() && !nextMessage.isNew();
    }

    class MessageVh extends RecyclerView.ViewHolder {

        ItemMessageBinding binding;
        MessageWithFiles message;
        boolean showDate;
        boolean showNew;

        MessageVh(ItemMessageBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Registered once per holder; the lambda reads the message field when clicked, so it
            // follows whatever bind stored last.
            if (messageAdapterListener != null) {
                binding.text.setOnLongClickListener(view -> {
                    messageAdapterListener.onTextLongClick(message);
                    return true;
                });
            }
        }

        void bind(MessageWithFiles message, boolean showDate, boolean showNew) {
            this.message = message;
            this.showDate = showDate;
            this.showNew = showNew;
            // Order matters: setInOutStyle runs after setIsDelivered, and setRoute takes over
            // text, location and files for route messages.
            setIsNew();
            setDate();
            setTime();
            setIsSent();
            setIsDelivered();
            setInOutStyle();
            if (!setRoute()) {
                setText();
                setLocation();
                setFiles();
            }
        }

        private void setInOutStyle() {
            // A message counts as outgoing when its sender id equals the current user id; anything
            // else, including another id for the same person, is styled as incoming.
            if (currUserId.equals(message.getFromUserId())) {
                //outcome
                binding.parent.setGravity(Gravity.END);
                binding.background.setBackgroundResource(R.drawable.msg_background_out);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.background.getLayoutParams();
                // The start margin pushes an outgoing bubble away from the left edge.
                params.setMargins(msgMargin, 0, 0, 0);
                binding.background.setLayoutParams(params);
                binding.receiverName.setVisibility(View.GONE);
            } else {
                //income
                binding.parent.setGravity(Gravity.START);
                // This runs after setIsDelivered, so incoming cards never show the delivered mark,
                // whatever isSend returns.
                binding.isDelivered.setVisibility(View.GONE);
                binding.background.setBackgroundResource(R.drawable.msg_background_in);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.background.getLayoutParams();
                params.setMargins(0, 0, msgMargin, 0);
                binding.background.setLayoutParams(params);
                setReceiver(message.getFromUserName());
            }
        }

        private void setReceiver(String receiverName) {
            // An empty or null name hides the label; office and mechanic sender types show a fixed
            // label in place of the name.
            if (StringUtils.isEmpty(receiverName)) {
                binding.receiverName.setVisibility(View.GONE);
            } else {
                binding.receiverName.setVisibility(View.VISIBLE);
                if (UserType.OFFICE.getId().equals(message.getSenderType())) {
                    binding.receiverName.setText("ОФИС");
                } else if (UserType.MECHANIC.getId().equals(message.getSenderType())) {
                    binding.receiverName.setText("Механик");
                } else {
                    binding.receiverName.setText(receiverName);
                }
            }
        }

        private void setIsNew() {
            binding.isNew.setVisibility(showNew ? View.VISIBLE : View.GONE);
            // Fires on every bind of a new message, whether or not the marker itself is shown.
            if(message.isNew() && messageAdapterListener != null) {
                messageAdapterListener.onShowNewMessage(message);
            }
        }

        private void setDate() {
            if (showDate) {
                binding.date.setVisibility(View.VISIBLE);
                binding.date.setText(DateUtils.getMessageDate(message.getReceivedDateTimestamp()));
            } else {
                binding.date.setVisibility(View.GONE);
            }
        }

        private boolean setRoute() {
            // Route messages with at least one file rename the first File object from the
            // description. A description that is exactly "bts_plan" after trimming gets the
            // open-route string; otherwise the first "bts_plan" is removed, so "bts_plan Day 1"
            // becomes " Day 1". Returning true makes bind skip text, location and the second files
            // pass.
            if (message.isRoute() && !message.getFiles().isEmpty()) {
                File routeFile = message.getFiles().get(0);
                if(message.getDescription().trim().equals("bts_plan")){
                    routeFile.setName(ctx.getString(R.string.string_open_route));
                }else{
                    routeFile.setName(message.getDescription().replaceFirst("bts_plan", ""));
                }
                // Called after the rename so the card shows the new name.
                setFiles();
                binding.text.setVisibility(View.GONE);
                binding.location.setVisibility(View.GONE);
                return true;
            }
            return false;
        }

        private void setTime() {
            binding.time.setText(DateUtils.millisecondsToHM(message.getReceivedDateTimestamp()));
            binding.time.getCompoundDrawables();
        }

        private void setIsDelivered() {
            // isDelivered and isSent are opposite sides of isSend, so exactly one of them is set
            // visible here.
            binding.isDelivered.setVisibility(message.isSend() ? View.VISIBLE : View.GONE);
        }

        private void setIsSent() {
            binding.isSent.setVisibility(!message.isSend() ? View.VISIBLE : View.GONE);
        }

        private void setText() {
            // StringUtils.isEmpty treats null and "" the same, so both hide the text view.
            if (StringUtils.isEmpty(message.getDescription())) {
                binding.text.setVisibility(View.GONE);
            } else {
                binding.text.setVisibility(View.VISIBLE);
                binding.text.setText(message.getDescription());
            }
        }

        private void setLocation() {
            // A latitude of exactly 0 counts as no location, whatever the longitude.
            if (message.getLatitude() != 0){
                binding.location.setVisibility(View.VISIBLE);
                // The location view is inflated once per holder and reused; its click listener is
                // attached only at inflate time and reads the current message when clicked.
                View existingView = binding.location.getChildAt(0);
                MessageLocationViewBinding viewBinding;
                if (existingView != null) {
                    viewBinding = MessageLocationViewBinding.bind(existingView);
                } else {
                    viewBinding = MessageLocationViewBinding.inflate(inflater);
                    if (messageAdapterListener != null) {
                        viewBinding.getRoot().setOnClickListener(view -> messageAdapterListener.onLocationClick(message));
                    }
                    binding.location.addView(viewBinding.getRoot());
                }
                viewBinding.coordinates.setText(ctx.getString(R.string.string_location_text,
                        String.valueOf(message.getLatitude()), String.valueOf(message.getLongitude())));
            } else {
                binding.location.setVisibility(View.GONE);
            }
        }

        private void setFiles() {
            if (message.getFiles() != null && !message.getFiles().isEmpty()) {
                binding.files.setVisibility(View.VISIBLE);
                for (int i = 0; i < message.getFiles().size(); i++) {
                    // File i reuses child i of the container, or inflates it when getChildAt
                    // returns null past the end.
                    setFile(message.getFiles().get(i), i, binding.files.getChildAt(i));
                }
                // Children left from an earlier message with more files are hidden; for example, a
                // holder that showed 3 files and now binds 1 hides children 1 and 2.
                if (binding.files.getChildCount() > message.getFiles().size()) {
                    for (int i = message.getFiles().size(); i < binding.files.getChildCount(); i++) {
                        View child = binding.files.getChildAt(i);
                        if (child != null) {
                            child.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                binding.files.setVisibility(View.GONE);
            }
        }

        private void setFile(File file, int fileIdx, View fileView) {
            MessageFileViewBinding viewBinding;
            if (fileView != null) {
                viewBinding = MessageFileViewBinding.bind(fileView);
            } else {
                // Inflated only when no child exists at this index; the click lambdas capture
                // fileIdx, which stays correct because child i is always reused for file i.
                viewBinding = MessageFileViewBinding.inflate(inflater);
                if (messageAdapterListener != null) {
                    viewBinding.getRoot().setOnClickListener(view -> messageAdapterListener.onFileClick(message, fileIdx));
                    viewBinding.icon.setOnClickListener(view -> messageAdapterListener.onFileIconClick(message, fileIdx));
                }
                binding.files.addView(viewBinding.getRoot());
            }
            // Needed because setFiles may have hidden this child for an earlier message with fewer
            // files.
            viewBinding.getRoot().setVisibility(View.VISIBLE);
            viewBinding.name.setText(file.getName());
            viewBinding.size.setText(FileUtils.getFormattedSizeOfValue(file.getSize()));
            // Loads the file path as a circular thumbnail with memory and disk caching off, so new
            // content at the same path is fetched again.
            Glide.with(ctx)
                    .load(file.getPath())
                    .placeholder(R.drawable.ic_file_placeholder)
                    .centerCrop()
                    .apply(RequestOptions.circleCropTransform())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(viewBinding.iconBackground);
            switch (file.getState()) {
                case IS_UPLOADING:
                case NEED_UPLOAD:
                case UPLOADED:
                case DOWNLOADED:
                        viewBinding.progress.setVisibility(View.GONE);
                    // The check uses contains on the whole path, so "png" anywhere in the path
                    // hides the icon and lets the thumbnail show.
                    if (file.getPath() != null && (file.getPath().contains("jpg") || file.getPath().contains("jpeg") ||
                            file.getPath().contains("webp") || file.getPath().contains("png"))) {
                        viewBinding.icon.setVisibility(View.GONE);
                    } else {
                        if (message.isRoute()) {
                            Tools.setImageResource(ctx, viewBinding.icon, R.drawable.ic_route);
                        } else {
                            Tools.setImageResource(ctx, viewBinding.icon, R.drawable.ic_file);
                        }
                    }
                    break;
                // Files still to download show the download icon instead of a thumbnail hint.
                case NEED_DOWNLOAD:
                    viewBinding.progress.setVisibility(View.GONE);
                    Tools.setImageResource(ctx, viewBinding.icon, R.drawable.ic_download);
                    break;
                case IS_DOWNLOADING:
                    // While downloading, a rotating progress view and a cancel icon are shown.
                    viewBinding.progress.setVisibility(View.VISIBLE);
                    viewBinding.progress.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.rotate));
                    Tools.setImageResource(ctx, viewBinding.icon, R.drawable.ic_cancel);
                    break;
            }
        }
    }
}
