/*
 * Tests the conversation screen, MessageListActivity, against a stub server account that holds
 * four seeded messages. setUp logs in and waits until the login's sync has stored those messages.
 * messages reads the stored rows straight from Room's paged source, while texts and row force a
 * layout and read rows by adapter position, with position 0 being the newest row at the bottom.
 * The tests cover history order, loading older pages, sending text, files and locations, read
 * marks, file downloads, and the route screen opened from a route file, including its life cycle
 * while the file is read. Every opened activity is recorded so that tearDown can cancel its
 * adapter's read-mark timer before the server stops.
 */
package com.jalvodex.message.ui.activity;

import static com.jalvodex.message.repository.ServerTestSupport.await;
import static com.jalvodex.message.repository.ServerTestSupport.onDisk;
import static com.jalvodex.message.repository.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;


import androidx.recyclerview.widget.RecyclerView;
import androidx.room.paging.LimitOffsetDataSource;

import com.jalvodex.maps.ui.map.MapActivity;
import com.jalvodex.maps.ui.map.MapBaseActivity;
import com.jalvodex.maps.ui.map.mapviewmanager.IMapViewManager;
import com.jalvodex.message.R;
import com.jalvodex.message.constant.FileState;
import com.jalvodex.message.databinding.ItemMessageBinding;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.ServerTestSupport;
import com.jalvodex.message.repository.db.AppDatabase;
import com.jalvodex.message.repository.db.entity.File;
import com.jalvodex.message.repository.db.entity.Message;
import com.jalvodex.message.repository.db.entity.MessageWithFiles;
import com.jalvodex.message.repository.net.retrofit.Resource;
import com.jalvodex.message.route.RouteActivity;
import com.jalvodex.message.ui.adapter.AttachmentAdapter;
import com.jalvodex.message.ui.adapter.MessageAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private DataRepository repository;
    private AppDatabase db;
    /**
     * Each activity built by open, so that tearDown can reach every adapter's timer.
     */
    private final List<MessageListActivity> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer(context);
        repository = DataRepository.getInstance(context);
        db = repository.getDatabase();
        assertEquals(Resource.Status.SUCCESS, await(repository.login("driver", "driver1", "")).status);
        // the login starts a sync, which brings all four messages of the account
        waitUntil(() -> messages().size() == 4);
    }

    /**
     * Builds the DAO's paged data source and loads its first 20 rows on the disk thread through
     * onDisk, so tests can inspect stored messages without any screen.
     */
    private List<MessageWithFiles> messages() {
        return onDisk(repository, () -> ((LimitOffsetDataSource<MessageWithFiles>)
                db.messageDao().getMessageFileListAll().create()).loadRange(0, 20));
    }

    @After
    public void tearDown() throws Exception {
        // A read-mark batch still pending would go out during the next test, to its server.
        Field timer = MessageAdapter.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        for (MessageListActivity activity : opened) {
            ((Timer) timer.get(list(activity).getAdapter())).cancel();
        }
        server.stop();
    }

    /**
     * Builds the activity through setup from the intent that newInstance makes for the given
     * receiver id, and records it for tearDown.
     */
    private ActivityController<MessageListActivity> open(String receiverId) {
        ActivityController<MessageListActivity> controller = Robolectric.buildActivity(MessageListActivity.class,
                MessageListActivity.newInstance(context, receiverId, "")).setup();
        opened.add(controller.get());
        return controller;
    }

    private static RecyclerView list(MessageListActivity activity) {
        return activity.findViewById(R.id.rvMessageList);
    }

    /** The texts of the rows, newest (the bottom one) first. */
    private static List<String> texts(MessageListActivity activity) {
        RecyclerView list = list(activity);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        // Loops over adapter positions rather than children, so each list index equals the adapter
        // position. A position that has no laid-out holder gives null.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            texts.add(holder == null ? null : ItemMessageBinding.bind(holder.itemView).text.getText().toString());
        }
        return texts;
    }

    private static ItemMessageBinding row(MessageListActivity activity, int position) {
        // Called for its layout pass, which makes a holder exist for the position before it is
        // bound.
        texts(activity);
        return ItemMessageBinding.bind(list(activity).findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * Returns the first server message whose description matches exactly, or null, so tests can
     * poll until a send arrives.
     */
    private StubServer.Msg onServer(String description) {
        for (StubServer.Msg message : server.getMessages("driver")) {
            if (description.equals(message.description)) return message;
        }
        return null;
    }

    @Test
    public void aConversationShowsTheServersHistoryInOrder() {
        MessageListActivity activity = open("102").get();

        waitUntil(() -> list(activity).getAdapter().getItemCount() == 4);
        // newest at the bottom (position 0); the route message shows its file, not its text
        List<String> texts = texts(activity);
        assertEquals("Напоминание: сдать путевой лист до 18:00", texts.get(0));
        assertEquals("Принято. Инструкция во вложении", texts.get(1));
        assertEquals("Доброе утро, выехал на маршрут", texts.get(2));
        // Position 3, the oldest message, is the route message: its text view is hidden and its
        // files view is shown.
        assertEquals(View.GONE, row(activity, 3).text.getVisibility());
        assertEquals(View.VISIBLE, row(activity, 3).files.getVisibility());
        // The screen's receiverName view shows the name of receiver "102".
        assertEquals("Ольга Смирнова",
                ((android.widget.TextView) activity.findViewById(R.id.receiverName)).getText().toString());
    }

    @Test
    public void olderHistoryLoadsAtTheEndOfTheList() {
        // only the newest message of the conversation with the user is held locally
        // (repeated until no late answer of the login's sync brings the others back)
        waitUntil(() -> {
            // Keeps only seed-102-1 with raw SQL, then pauses half a second so that a late sync
            // answer has time to land before the count is checked.
            onDisk(repository, () -> {
                db.getOpenHelper().getWritableDatabase().execSQL(
                        "delete from message where sendId != 'seed-102-1'");
                return null;
            });
            Thread.sleep(500);
            return messages().size() == 1;
        });

        MessageListActivity activity = open("102").get();

        // the end of the list asks the server for what came before it
        waitUntil(() -> list(activity).getAdapter().getItemCount() == 3);
        // The older page puts the morning message at position 1 and the route message, with its
        // files shown, at position 2.
        assertEquals("Доброе утро, выехал на маршрут", texts(activity).get(1));
        assertEquals(View.VISIBLE, row(activity, 2).files.getVisibility());
    }

    @Test
    public void aTypedTextIsSentToTheReceiver() {
        MessageListActivity activity = open("102").get();

        ((android.widget.EditText) activity.findViewById(R.id.messageText)).setText("Буду через час");
        // The send goes to the server asynchronously, so the checks below wait until the text
        // arrives there.
        activity.findViewById(R.id.sendMessage).performClick();

        waitUntil(() -> onServer("Буду через час") != null);
        // Once the message has arrived, it must be addressed to "102", the input must be cleared,
        // and the not-sent list must end up empty.
        assertEquals("102", onServer("Буду через час").toUserId);
        assertEquals("", ((android.widget.EditText) activity.findViewById(R.id.messageText)).getText().toString());
        waitUntil(() -> onDisk(repository, () -> db.messageDao().getNotSendMessageList().isEmpty()));
    }

    @Test
    public void aPickedFileIsSentWithTheMessage() throws Exception {
        // A three-byte file in the cache directory is what the pick returns, so the upload can be
        // compared with it byte for byte.
        java.io.File picked = new java.io.File(context.getCacheDir(), "act.pdf");
        Files.write(picked.toPath(), new byte[]{7, 8, 9});
        MessageListActivity activity = open("102").get();

        activity.findViewById(R.id.addAttachment).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The attachment button opens a popup menu. Its listener is called directly with the
        // attach_file item, which must start an ACTION_GET_CONTENT pick.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.attach_file));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answering the pick with the file's Uri adds exactly one attachment. Its local path is
        // kept so it can be compared with the stored file row later.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        RecyclerView attachments = activity.findViewById(R.id.attachments);
        assertEquals(1, attachments.getAdapter().getItemCount());
        String localPath = ((AttachmentAdapter) attachments.getAdapter()).getFiles().get(0).getPath();
        ((android.widget.EditText) activity.findViewById(R.id.messageText)).setText("Акт");
        activity.findViewById(R.id.sendMessage).performClick();

        waitUntil(() -> onServer("Акт") != null && onServer("Акт").files.size() == 1);
        StubServer.FileRef sent = onServer("Акт").files.get(0);
        assertArrayEquals(new byte[]{7, 8, 9}, server.getFileBytes(sent.url));
        // After sending, the attachment list is empty again.
        assertEquals(0, attachments.getAdapter().getItemCount());
        // the sender's row takes the server's id and its path as url, and keeps its own file
        waitUntil(() -> onDisk(repository, () -> db.fileDao().getFileById(sent.id)) != null);
        File row = onDisk(repository, () -> db.fileDao().getFileById(sent.id));
        assertEquals(localPath, row.getPath());
        assertEquals(sent.url, row.getUrl());
    }

    @Test
    public void aShownNewMessageIsMarkedReadOnTheServerAndLocally() {
        ActivityController<MessageListActivity> controller = open("102");
        waitUntil(() -> list(controller.get()).getAdapter().getItemCount() == 4);
        // The layout pass is what puts the rows on screen, so the new message counts as shown.
        texts(controller.get());

        // the read marks go out in one batch a few seconds after the last new message is shown
        waitUntil(() -> {
            for (StubServer.Msg message : server.getMessages("driver")) {
                // Polls until the server's copy of seed-102-1 has status 2, and returns false
                // while it is missing or has any other status.
                if ("seed-102-1".equals(message.send_id)) return message.status == 2;
            }
            return false;
        });
        // The local new mark is still set while the screen is shown. It clears only after the
        // activity pauses.
        assertTrue(isNew("seed-102-1"));

        controller.pause();
        waitUntil(() -> !isNew("seed-102-1"));
    }

    /**
     * Reads the DAO's new-message list on the disk thread and reports whether any entry has the
     * given send id.
     */
    private boolean isNew(String sendId) {
        for (Message message : onDisk(repository, () -> db.messageDao().getNewMessageList())) {
            if (sendId.equals(message.getSendId())) return true;
        }
        return false;
    }

    @Test
    public void aTappedFileDownloadsAndThenOpens() {
        MessageListActivity activity = open("102").get();
        waitUntil(() -> list(activity).getAdapter().getItemCount() == 4);

        // Tapping the first file of the message at position 1, while it is not yet downloaded,
        // starts its download. This is file id 1 in the database.
        row(activity, 1).files.getChildAt(0).performClick();

        waitUntil(() -> onDisk(repository, () -> db.fileDao().getFileById(1)).getState() == FileState.DOWNLOADED);
        // the row shows the new state, and a tap now opens the file
        waitUntil(() -> row(activity, 1).files.getChildAt(0).findViewById(R.id.progress).getVisibility() == View.GONE
                && shadowOf(((android.widget.ImageView) row(activity, 1).files.getChildAt(0).findViewById(R.id.icon))
                .getDrawable()).getCreatedFromResId() == R.drawable.ic_file);
        // A second tap on the downloaded file starts ACTION_VIEW with the type text/plain.
        row(activity, 1).files.getChildAt(0).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("text/plain", opened.getType());
        assertTrue(opened.getData().toString().endsWith("instruction.txt"));
    }

    @Test
    public void aRouteFileListsItsPointsAndOpensAPointsDetails() {
        MessageListActivity activity = open("102").get();
        waitUntil(() -> list(activity).getAdapter().getItemCount() == 4);
        // The route message's file is id 2. Once it is downloaded, its icon becomes ic_route, and
        // a tap starts RouteActivity instead of a viewer.
        row(activity, 3).files.getChildAt(0).performClick();
        waitUntil(() -> onDisk(repository, () -> db.fileDao().getFileById(2)).getState() == FileState.DOWNLOADED);
        waitUntil(() -> row(activity, 3).files.getChildAt(0).findViewById(R.id.progress).getVisibility() == View.GONE
                && shadowOf(((android.widget.ImageView) row(activity, 3).files.getChildAt(0).findViewById(R.id.icon))
                .getDrawable()).getCreatedFromResId() == R.drawable.ic_route);
        row(activity, 3).files.getChildAt(0).performClick();
        Intent routeIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), routeIntent.getComponent().getClassName());

        // The route screen is built from the intent the conversation started. Its list fills with
        // two points, and its stat container holds two views.
        RouteActivity route = Robolectric.buildActivity(RouteActivity.class, routeIntent).setup().get();
        ListView points = route.findViewById(android.R.id.list);
        waitUntil(() -> points.getAdapter() != null && points.getAdapter().getCount() == 2);
        assertEquals(2, ((LinearLayout) route.findViewById(R.id.llStatContainer)).getChildCount());
        // the first point's address names the route in the conversation
        waitUntil(() -> "bts_plan Склад, ул. Заводская 1".equals(description("seed-102-2")));

        // Clicking the point at position 1 shows its details under the same android.R.id.list id.
        // The wait looks the list up afresh each time until its first item is the coordinate
        // string.
        points.performItemClick(null, 1, 0);
        waitUntil(() -> {
            ListView details = route.findViewById(android.R.id.list);
            return details != null && details.getAdapter() != null && details.getAdapter().getCount() > 0
                    && details.getAdapter().getItem(0).equals("53.92,27.60");
        });
        ListView details = route.findViewById(android.R.id.list);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < details.getAdapter().getCount(); i++) rows.add(details.getAdapter().getItem(i));
        assertTrue(rows.contains("Точка 1, пр. Победителей 5"));
        assertTrue(rows.contains("Масса:1.5 т"));
    }

    @Test
    public void aRouteScreenLeftOrTurnedBeforeItsFileIsReadKeepsTheRoute() throws Exception {
        // The route file is copied from the server's bytes into the cache, so RouteActivity can be
        // started directly through newInstance without any download.
        java.io.File file = new java.io.File(context.getCacheDir(), "route.txt");
        Files.write(file.toPath(), server.getFileBytes("files/2/route.txt"));
        Intent intent = RouteActivity.newInstance(context, file.getPath(), "seed-102-2");
        List<Runnable> reads = new ArrayList<>();
        // Overriding the AsyncTask executor collects each file read in reads instead of running
        // it, so the test decides when each read happens relative to the activity's life cycle.
        ShadowPausedAsyncTask.overrideExecutor(reads::add);

        // left before the file is read: the route still names the message
        Robolectric.buildActivity(RouteActivity.class, intent).setup().pause().stop().destroy();
        // The destroyed screen's read runs only now. Idling the main looper delivers its result,
        // which must still set the message's description.
        reads.remove(0).run();
        ShadowLooper.idleMainLooper();
        waitUntil(() -> "bts_plan Склад, ул. Заводская 1".equals(description("seed-102-2")));

        // turned after the file is read but before it is shown: each stat shows once
        ActivityController<RouteActivity> route = Robolectric.buildActivity(RouteActivity.class, intent).setup();
        // The second screen's read runs, and the screen is recreated before the main looper
        // delivers the result. Even so, the stats and points must each appear only once, giving
        // counts of 2 and 2.
        reads.remove(0).run();
        route.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((LinearLayout) route.get().findViewById(R.id.llStatContainer)).getChildCount());
        assertEquals(2, ((ListView) route.get().findViewById(android.R.id.list)).getAdapter().getCount());
    }

    /**
     * Returns the stored description for the send id, or null when no stored message has that id.
     */
    private String description(String sendId) {
        for (MessageWithFiles message : messages()) {
            if (sendId.equals(message.getSendId())) return message.getDescription();
        }
        return null;
    }

    @Test
    public void aPickedLocationIsSentAsAMessageAndOpensOnTheMap() {
        MessageListActivity activity = open("102").get();

        activity.findViewById(R.id.addAttachment).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Choosing attach_location must start MapActivity for a result, with ACTION_GET_LOCATION.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.attach_location));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MapActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(MapBaseActivity.ACTION_GET_LOCATION, pick.getAction());
        // The result carries the coordinates 53.9 and 27.56. The server is polled for a message to
        // "102" with exactly those values.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra(MapBaseActivity.RESULT_LOCATION, new IMapViewManager.LocationCoord(53.9, 27.56)));

        waitUntil(() -> {
            for (StubServer.Msg message : server.getMessages("driver")) {
                if (message.latitude == 53.9 && message.longitude == 27.56 && "102".equals(message.toUserId)) return true;
            }
            return false;
        });
        // the sent location shows its coordinates, and a tap opens them on a map
        waitUntil(() -> list(activity).getAdapter().getItemCount() == 5 && row(activity, 0).location.getVisibility() == View.VISIBLE);
        row(activity, 0).location.getChildAt(0).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getData().toString().startsWith("geo:53.9,27.56"));
    }
}
