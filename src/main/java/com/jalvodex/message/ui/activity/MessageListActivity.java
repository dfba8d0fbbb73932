/*
 * Shows one conversation and sends into it. The intent extras fix the receiver and task ids, and
 * onCreate ties the repository's live message list to the MessageAdapter and the receiver header.
 * Sent messages are stored with insertMessage and reach the screen through that observed data, not
 * by adding rows here. Text with attached files, and picked locations, are each built by
 * newMessage. Picker results come back through onActivityResult, told apart by the two request
 * codes. Send ids of new messages reported by the adapter gather in a set that onPause hands to
 * the repository in one batch.
 */
package com.jalvodex.message.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvodex.btsphotolibrary.utils.FileUtils;
import com.jalvodex.maps.ui.map.MapActivity;
import com.jalvodex.maps.ui.map.MapBaseActivity;
import com.jalvodex.maps.ui.map.mapviewmanager.IMapViewManager;
import com.jalvodex.message.R;
import com.jalvodex.message.constant.FileState;
import com.jalvodex.message.constant.UserType;
import com.jalvodex.message.databinding.ActivityMessageListBinding;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.db.entity.File;
import com.jalvodex.message.repository.db.entity.MessageWithFiles;
import com.jalvodex.message.repository.prefs.AccountUtils;
import com.jalvodex.message.route.RouteActivity;
import com.jalvodex.message.ui.adapter.AttachmentAdapter;
import com.jalvodex.message.ui.adapter.MessageAdapter;
import com.jalvodex.message.util.ConnectionUtils;
import com.jalvodex.message.util.Tools;
import com.jalvodex.message.worker.WorkManagerHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import static org.apache.commons.lang3.StringUtils.isEmpty;

/**
 * Conversation with one receiver (or, with an empty receiver id, all messages): the paged
 * messages newest at the bottom, sending text, and the files of the messages.
 */
public class MessageListActivity extends BaseAppActivity implements MessageAdapter.MessageAdapterListener {

    /**
     * Written by newInstance and read back in onCreate.
     */
    private static final String EXTRA_RECEIVER_ID = "extra_receiver_id";
    private static final String EXTRA_TASK_ID = "extra_task_id";
    /**
     * Tell the file picker and the map picker results apart in onActivityResult.
     */
    private static final int REQUEST_CODE_FILE = 1;
    private static final int REQUEST_CODE_LOCATION = 2;

    private ActivityMessageListBinding binding;
    private DataRepository repository;
    private String receiverId;
    private String taskId;
    /**
     * Files picked for the next message; sendMessage moves them into the message and then empties
     * this list.
     */
    private AttachmentAdapter attachmentAdapter;

    /**
     * Send ids of the new messages shown; they are reset to read when the screen is left.
     */
    private final Set<String> shownNewMessages = new HashSet<>();

    /**
     * With a null or empty receiverId, outgoing messages go to the parent user (see newMessage).
     */
    public static Intent newInstance(Context context, String receiverId, String taskId) {
        Intent intent = new Intent(context, MessageListActivity.class);
        intent.putExtra(EXTRA_RECEIVER_ID, receiverId);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMessageListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        receiverId = getIntent().getStringExtra(EXTRA_RECEIVER_ID);
        taskId = getIntent().getStringExtra(EXTRA_TASK_ID);
        repository = DataRepository.getInstance(this);

        MessageAdapter adapter = new MessageAdapter(this, this);
        binding.rvMessageList.setAdapter(adapter);
        // Every insert or change the repository makes reaches the adapter through this observer.
        repository.getMessageWithFiles(AccountUtils.getUserId(this), receiverId, taskId)
                .observe(this, adapter::submitList);

        repository.getReceiverById(receiverId).observe(this, receiver -> {
            // Null until the receiver is in the database; the header stays unfilled until then.
            if (receiver != null) {
                binding.receiverName.setText(receiver.getName());
                Tools.displayRoundAvatar(this, binding.receiverPhoto, binding.receiverShortName,
                        receiver.getPhotoId(), receiver.getName());
            }
        });

        binding.back.setOnClickListener(v -> finish());
        // Only asks the repository to fetch; any new messages arrive through the observer above.
        binding.update.setOnClickListener(v -> repository.getNewMessages());
        // With no remove listener, deleting a row only takes the file off the list; its copied
        // file stays on disk.
        attachmentAdapter = new AttachmentAdapter(null);
        binding.attachments.setAdapter(attachmentAdapter);
        binding.addAttachment.setOnClickListener(this::showAttachmentMenu);
        binding.sendMessage.setOnClickListener(v -> sendMessage());
        binding.fabScrollToBottom.setOnClickListener(v -> binding.rvMessageList.scrollToPosition(0));
        // The list is laid out from the bottom, so "down" is towards the newest message.
        binding.rvMessageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is true while newer messages lie below the view, so the
                // button shows only then.
                binding.fabScrollToBottom.setVisibility(
                        recyclerView.canScrollVertically(1) ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!shownNewMessages.isEmpty()) {
            // A copy is handed over before the set is cleared, so clearing does not empty what the
            // repository received.
            repository.resetMessageIsNew(new HashSet<>(shownNewMessages), receiverId, taskId);
            shownNewMessages.clear();
        }
    }

    private void sendMessage() {
        String text = binding.messageText.getText().toString().trim();
        // Nothing is sent when the trimmed text is empty and no file is attached; text of only
        // spaces counts as empty.
        if (text.isEmpty() && attachmentAdapter.getFiles().isEmpty()) {
            return;
        }
        MessageWithFiles message = newMessage();
        message.setDescription(text);
        for (File file : attachmentAdapter.getFiles()) {
            // Each file takes the message's send id so it is stored as part of this message.
            file.setSendId(message.getSendId());
            message.getFiles().add(file);
        }
        repository.insertMessage(message, message.getToUserId());
        binding.messageText.setText("");
        // The File objects now belong to the message; clearing only empties this list, and
        // notifyDataSetChanged redraws the empty row set.
        attachmentAdapter.getFiles().clear();
        attachmentAdapter.notifyDataSetChanged();
        binding.rvMessageList.scrollToPosition(0);
    }

    private void showAttachmentMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.inflate(R.menu.message_attachment_menu);
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.attach_file) {
                // Any MIME type, but only sources that can be opened as a stream, which
                // addAttachment needs.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                        .addCategory(Intent.CATEGORY_OPENABLE), REQUEST_CODE_FILE);
            } else if (item.getItemId() == R.id.attach_location) {
                startActivityForResult(new Intent(this, MapActivity.class)
                        .setAction(MapBaseActivity.ACTION_GET_LOCATION), REQUEST_CODE_LOCATION);
            }
            // The click counts as handled for any item, including one that neither branch matches.
            return true;
        });
        popup.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an empty result stops here.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_FILE && data.getData() != null) {
            addAttachment(data.getData());
        } else if (requestCode == REQUEST_CODE_LOCATION) {
            IMapViewManager.LocationCoord location = data.getParcelableExtra(MapBaseActivity.RESULT_LOCATION);
            if (location != null) {
                sendLocation(location);
            }
        }
    }

    /**
     * The picked place leaves as a message of its own with its coordinates.
     */
    private void sendLocation(IMapViewManager.LocationCoord location) {
        // Built like a text message, but with an empty description and the picked coordinates.
        MessageWithFiles message = newMessage();
        message.setDescription("");
        message.setLatitude(location.mLatitude);
        message.setLongitude(location.mLongitude);
        repository.insertMessage(message, message.getToUserId());
        binding.rvMessageList.scrollToPosition(0);
    }

    /**
     * The picked file is copied into the app's files folder, from where it is uploaded.
     */
    private void addAttachment(Uri uri) {
        // Fallback name when the provider gives no display name row.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        // new java.io.File(name).getName() keeps only the part after the last separator, so
        // "docs/a.pdf" becomes "a.pdf".
        java.io.File target = FileUtils.newNonDuplicatedFileFromName(new java.io.File(name).getName(), this);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            showErrorMessage(getString(R.string.toast_cant_open_file));
            return;
        }
        // Listed only after a complete copy, with the path in app storage rather than the content
        // Uri.
        attachmentAdapter.addFile(new File(null, target.getPath()));
    }

    /**
     * An outgoing message of this conversation: to the receiver, or to the parent user when there
     * is none. The office and the mechanics are addressed by their sender type, which is also how
     * their conversations are read back.
     */
    private MessageWithFiles newMessage() {
        MessageWithFiles message = new MessageWithFiles(AccountUtils.getUserId(this));
        // An empty or null receiverId means the general conversation, so the message goes to the
        // parent user saved in the account prefs.
        String to = isEmpty(receiverId) ? AccountUtils.getParentUserId(this) : receiverId;
        message.setToUserId(to);
        // When the address equals the OFFICE or MECHANIC id, the sender type is set to that same
        // id; for any other address the sender type is left as the constructor set it.
        if (UserType.OFFICE.getId().equals(to) || UserType.MECHANIC.getId().equals(to)) {
            message.setSenderType(to);
        }
        message.setTaskId(taskId);
        // Both stamps are the moment of sending, in milliseconds since the epoch.
        message.setDateTimestamp(new Date().getTime());
        message.setReceivedDateTimestamp(new Date().getTime());
        return message;
    }

    @Override
    public void onFileClick(MessageWithFiles message, int position) {
        File file = message.getFiles().get(position);
        // IS_DOWNLOADING has no case, so a tap on it does nothing; onFileIconClick handles that
        // state.
        switch (file.getState()) {
            case NEED_DOWNLOAD:
                downloadFile(file);
                break;
            case DOWNLOADED:
            case NEED_UPLOAD:
            case IS_UPLOADING:
            case UPLOADED:
                // A route message opens its file in the route screen, together with the message's
                // send id.
                if (message.isRoute()) {
                    startActivity(RouteActivity.newInstance(this, file.getPath(), message.getSendId()));
                } else {
                    openFile(file);
                }
                break;
        }
    }

    /**
     * Like a tap on the file, and while downloading the icon cancels the download.
     */
    @Override
    public void onFileIconClick(MessageWithFiles message, int position) {
        File file = message.getFiles().get(position);
        if (file.getState() == FileState.IS_DOWNLOADING) {
            // Cancels the running download and puts the file back to NEED_DOWNLOAD, so the next
            // tap starts a fresh one.
            WorkManagerHelper.cancelFileDownload(this, file);
            repository.updateFileState(file.getId(), FileState.NEED_DOWNLOAD);
        } else {
            onFileClick(message, position);
        }
    }

    private void downloadFile(File file) {
        // Being offline only shows a warning; the download is still handed to WorkManagerHelper.
        if (!ConnectionUtils.isNetworkActive(this)) {
            showErrorMessage(getString(R.string.string_network_off));
        }
        WorkManagerHelper.startFileDownload(this, file);
    }

    /**
     * A file gone from the disk is downloaded again on the next tap.
     */
    private void openFile(File file) {
        FileUtils.openFile(this, file.getPath(),
                () -> repository.updateFileState(file.getId(), FileState.NEED_DOWNLOAD));
    }

    @Override
    public void onLocationClick(MessageWithFiles message) {
        // For example 52.1 and 21.0 give "geo:52.1,21.0?q=52.1,21.0", which centres a map app on
        // the point and marks it.
        String coordinates = message.getLatitude() + "," + message.getLongitude();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coordinates + "?q=" + coordinates)));
        } catch (ActivityNotFoundException e) {
            showErrorMessage(getString(R.string.toast_cant_open_file));
        }
    }

    @Override
    public void onTextLongClick(MessageWithFiles message) {
        Tools.copyText(this, message.getDescription());
    }

    @Override
    public void onShowNewMessage(MessageWithFiles message) {
        // The set keeps each send id once, however often its row is rebound.
        shownNewMessages.add(message.getSendId());
    }
}
