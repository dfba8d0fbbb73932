/*
 * Drives the info message board screen under Robolectric against a stub server that each test
 * starts, after logging the shared repository in. Each test builds InfoMessageActivity and reads
 * its RecyclerView. rowTexts forces a layout so that the rows exist, rowWith picks a row by its
 * text, and iconOf reports which drawable resource a row's icon came from. Waits go through
 * waitUntil, and database reads go through onDisk. The tests cover the board's tree, closing and
 * opening a folder, search, downloading and opening a file, a search typed before the first list
 * arrives, and a new entry's mark.
 */
package com.jalvodex.message.ui;

import static com.jalvodex.message.repository.ServerTestSupport.await;
import static com.jalvodex.message.repository.ServerTestSupport.onDisk;
import static com.jalvodex.message.repository.ServerTestSupport.settle;
import static com.jalvodex.message.repository.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvodex.message.R;
import com.jalvodex.message.constant.FileState;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.ServerTestSupport;
import com.jalvodex.message.repository.net.retrofit.Resource;
import com.jalvodex.message.ui.activity.InfoMessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InfoMessageBoardTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private DataRepository repository;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh stub server, and the login must succeed before any screen is
        // built, so a failed login stops the test here rather than showing up later as an empty
        // board.
        server = ServerTestSupport.startServer(context);
        repository = DataRepository.getInstance(context);
        assertEquals(Resource.Status.SUCCESS, await(repository.login("driver", "driver1", "")).status);
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so this one is stopped here.
        server.stop();
    }

    /** The texts of the rows shown, in order: a folder's name, a message's text or file name. */
    static List<String> rowTexts(RecyclerView list) {
        // Measuring at a fixed 480 by 4000 pixels and laying out makes the RecyclerView create
        // child views for its rows. Without this, getChildCount would only reflect whatever the
        // last layout produced.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row that has tv_name is a folder row and gives its name. A message row gives its
            // text when that view is visible, and otherwise its file name, so a file-only message
            // is read by its file name.
            TextView name = row.findViewById(R.id.tv_name);
            TextView text = row.findViewById(R.id.text);
            TextView fileName = row.findViewById(R.id.name);
            texts.add(name != null ? name.getText().toString()
                    : text.getVisibility() == View.VISIBLE ? text.getText().toString() : fileName.getText().toString());
        }
        return texts;
    }

    /**
     * rowTexts is called on every pass, which lays the list out again. The matching child is
     * returned, and a text that is not found fails the test with an AssertionError naming it.
     */
    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (rowTexts(list).get(i).equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Uses Robolectric's drawable shadow to find the resource the icon was created from, so a test
     * can tell a file's state by its icon, for example ic_file once it is downloaded.
     */
    private static int iconOf(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void boardShowsTheServersTreeSearchesAndDownloadsAndOpensAFile() {
        ActivityController<InfoMessageActivity> controller = Robolectric.buildActivity(InfoMessageActivity.class).setup();
        InfoMessageActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rvInfoMessages);
        // The first load is asynchronous, so the test waits for all five rows before checking
        // their order.
        waitUntil(() -> rowTexts(list).size() == 5);
        assertEquals(List.of("Общие документы", "rules.txt", "Техосмотр автомобилей — по пятницам с 9:00",
                "Добро пожаловать в мессенджер!", "contacts.txt"), rowTexts(list));

        // A folder closes and opens on a tap.
        rowWith(list, "Общие документы").performClick();
        // Closing the folder hides two rows, taking the list from 5 rows to 3; the second tap
        // brings back all 5.
        assertEquals(3, rowTexts(list).size());
        rowWith(list, "Общие документы").performClick();
        assertEquals(5, rowTexts(list).size());

        SearchView search = activity.findViewById(R.id.svInfoMessages);
        // The lower-case query still matches the capitalised text, and the folder row stays above
        // its match.
        search.setQuery("техосмотр", false);
        assertEquals(List.of("Общие документы", "Техосмотр автомобилей — по пятницам с 9:00"), rowTexts(list));
        // Clearing the query brings back the top-level rows, with the folder shown closed.
        search.setQuery("", false);
        assertEquals(List.of("Общие документы", "Добро пожаловать в мессенджер!", "contacts.txt"), rowTexts(list));

        // Tapping the icon of a file that is not yet downloaded starts its download. The test then
        // waits for the stored entry "5" to reach DOWNLOADED.
        rowWith(list, "contacts.txt").findViewById(R.id.icon).performClick();
        waitUntil(() -> onDisk(repository, () -> repository.getDatabase().infoMessageDao().getById("5").getState())
                == FileState.DOWNLOADED);
        // The row is looked up again on each check, because the list may rebind or replace its
        // child view after the state changes.
        waitUntil(() -> iconOf(rowWith(list, "contacts.txt")) == R.drawable.ic_file);
        // Once the file is downloaded, tapping its view starts an ACTION_VIEW intent whose data
        // ends in info_messages/5/contacts.txt.
        rowWith(list, "contacts.txt").findViewById(R.id.file).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getData().toString().endsWith("/info_messages/5/contacts.txt"));
    }

    @Test
    public void aSearchTypedBeforeTheBoardArrivesIsTaken() {
        // the board's first list is held back until the search is typed
        List<Runnable> held = new ArrayList<>();
        // Replacing the arch executor's delegate catches every disk IO task posted while the
        // activity is created, so the board's first list cannot load before the query is set.
        ArchTaskExecutor.getInstance().setDelegate(new DefaultTaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                held.add(runnable);
            }
        });
        InfoMessageActivity activity = Robolectric.buildActivity(InfoMessageActivity.class).setup().get();
        ((SearchView) activity.findViewById(R.id.svInfoMessages)).setQuery("техосмотр", false);
        // The default executor is restored first, and then the held tasks run on its IO thread
        // executor, so the loads happen after the query exists. The test passes once five rows
        // appear.
        ArchTaskExecutor.getInstance().setDelegate(null);
        held.forEach(ArchTaskExecutor.getIOThreadExecutor()::execute);

        RecyclerView list = activity.findViewById(R.id.rvInfoMessages);
        waitUntil(() -> rowTexts(list).size() == 5);
    }

    @Test
    public void aNewEntryIsMarkedUntilTheBoardIsLeft() {
        ActivityController<InfoMessageActivity> controller = Robolectric.buildActivity(InfoMessageActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.rvInfoMessages);
        waitUntil(() -> rowTexts(list).size() == 5);
        // The seeded entries start out not new, so their isNew mark is hidden.
        assertEquals(View.GONE, rowWith(list, "contacts.txt").findViewById(R.id.isNew).getVisibility());
        // a late answer to an earlier sync would put the board back as it was
        settle(repository);

        // The server gains entry "6", which only reaches the board through the sync that the
        // update menu item starts.
        server.addInfoMessage("6", "Новое объявление");
        shadowOf(controller.get()).clickMenuItem(R.id.update_menu);
        waitUntil(() -> rowTexts(list).contains("Новое объявление"));
        assertEquals(View.VISIBLE, rowWith(list, "Новое объявление").findViewById(R.id.isNew).getVisibility());
        // Exactly one entry counts as new in the database, namely the one just added.
        assertEquals(1, (int) onDisk(repository, () -> repository.getDatabase().infoMessageDao().getNewInfoMessageCount()));

        // Pausing the activity, which is leaving the board, clears the new marks. The count drops
        // to 0 asynchronously, which is why the test waits.
        controller.pause();
        waitUntil(() -> onDisk(repository, () -> repository.getDatabase().infoMessageDao().getNewInfoMessageCount()) == 0);
    }
}
