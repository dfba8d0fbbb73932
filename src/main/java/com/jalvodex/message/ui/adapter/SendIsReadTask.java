package com.jalvodex.message.ui.adapter;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvodex.message.repository.DataRepository;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Sends the read marks of the shown messages (server message ids) in one request. The adapter
 * keeps adding to the id list on the main thread, so it is read there too.
 */
public class SendIsReadTask extends TimerTask {

    private final ArrayList<String> messageIds;
    private final AppCompatActivity activity;

    public SendIsReadTask(ArrayList<String> messageIds, AppCompatActivity activity) {
        this.messageIds = messageIds;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(() -> DataRepository.getInstance(activity)
                .sendIsRead(messageIds.toArray(new String[0])));
    }
}
