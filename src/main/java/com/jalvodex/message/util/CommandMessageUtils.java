package com.jalvodex.message.util;

import com.jalvodex.message.libraryListener.LibraryListenerWrapper;
import com.jalvodex.message.repository.db.entity.Message;

public class CommandMessageUtils {

    /**
     * Tracker commands for the location library carry this marker in the text
     * (the app's own commands use "btsdoc_" and are handled in DataRepository).
     */
    private static final String BTS_LOCATION_COMMAND = "btsloc_";

    /**
     * Rule: a message whose text contains "btsloc_" is a tracker command; it goes to the host app
     * through the library listener and true is returned, so it is not flagged new.
     */
    public static boolean handleBTSLocationCommand(Message message) {
        String text = message.getDescription();
        if (text == null || !text.contains(BTS_LOCATION_COMMAND)) {
            return false;
        }
        LibraryListenerWrapper.getInstance().onTrackerCommandMessage(message);
        return true;
    }
}
