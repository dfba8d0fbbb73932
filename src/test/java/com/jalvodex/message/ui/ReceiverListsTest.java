/*
 * Tests the receiver lists, namely the contacts list and the conversation list, each shown as a
 * fragment in a bare BaseAppActivity against a stub server after a login. show swaps the fragment
 * into the activity's content view and keeps the host and its RecyclerView in fields. names, text
 * and unread then read those fields after a forced layout, so show must run before any of them.
 * The tests cover favourites ordering and name search, unread counts and last-message texts,
 * opening a conversation or the quick photo screen, refilling deleted receivers with the menu's
 * sync, and how a reused row rebinds its description.
 */
package com.jalvodex.message.ui;

import static com.jalvodex.message.repository.ServerTestSupport.await;
import static com.jalvodex.message.repository.ServerTestSupport.onDisk;
import static com.jalvodex.message.repository.ServerTestSupport.settle;
import static com.jalvodex.message.repository.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvodex.message.R;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.ServerTestSupport;
import com.jalvodex.message.repository.db.entity.ReceiverMessage;
import com.jalvodex.message.repository.net.retrofit.Resource;
import com.jalvodex.message.ui.activity.ActivityNewPhotos;
import com.jalvodex.message.ui.activity.BaseAppActivity;
import com.jalvodex.message.ui.activity.MessageListActivity;
import com.jalvodex.message.ui.fragment.ReceiverListFragment;
import com.jalvodex.message.ui.fragment.ReceiverMessageListFragment;
import com.jalvodex.message.ui.viewmodel.ReceiverListViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReceiverListsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Set by show, and null until a test calls it.
     */
    private BaseAppActivity host;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer(context);
        assertEquals(Resource.Status.SUCCESS,
                await(DataRepository.getInstance(context).login("driver", "driver1", "")).status);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * commitNow creates the fragment's view before findViewById runs, so the list is found within
     * the same call.
     */
    private void show(Fragment fragment) {
        host = Robolectric.buildActivity(BaseAppActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        list = host.findViewById(R.id.recyclerView);
    }

    /** The receiver names of the rows shown, in order. */
    private List<String> names() {
        // Forcing measure and layout at 480 by 4000 makes the RecyclerView create its row views.
        // Each row's receiverName text is then read in child order.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.receiverName)).getText().toString());
        }
        return names;
    }

    @Test
    public void contactsFilterByNameWithFavouritesFirstAndOpenAConversation() {
        // The MESSENGER data type lists the contacts. The four seeded receivers appear in name
        // order while none of them is starred.
        show(ReceiverListFragment.newInstance(ReceiverListViewModel.DataType.MESSENGER));
        waitUntil(() -> names().size() == 4);
        assertEquals(List.of("Механики", "Ольга Смирнова", "Офис", "Сергей Кузнецов"), names());

        // Starring the fourth row moves that receiver to the top, and the other three keep their
        // order below it.
        list.getChildAt(3).findViewById(R.id.image_star).performClick();
        waitUntil(() -> names().get(0).equals("Сергей Кузнецов"));
        assertEquals(List.of("Сергей Кузнецов", "Механики", "Ольга Смирнова", "Офис"), names());

        SearchView search = host.findViewById(R.id.searchView);
        // The query leaves only the receiver whose name contains it. Filtering is asynchronous,
        // which is why the test waits.
        search.setQuery("Смирнова", false);
        waitUntil(() -> names().equals(List.of("Ольга Смирнова")));

        // Tapping a contact starts MessageListActivity. Comparing the extras as strings with those
        // that newInstance builds for id "102" checks that the right conversation opens, without
        // relying on the extras' keys.
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MessageListActivity.newInstance(context, "102", "").getExtras().toString(),
                intent.getExtras().toString());
    }

    @Test
    public void conversationsShowTheLastMessagesWithUnreadCountsAndOpenOne() {
        DataRepository repository = DataRepository.getInstance(context);
        // New messages are fetched before the fragment is shown, so the conversation list has last
        // messages and unread counts to display.
        repository.getNewMessages();
        show(ReceiverMessageListFragment.newInstance());
        // The wait also covers the second row's unread count, because rows can appear before their
        // counts do.
        waitUntil(() -> names().size() == 4 && unread(1).equals("1"));
        // Ольга's group message to the office is the last one of both conversations.
        assertEquals(List.of("Ольга Смирнова", "Офис", "Механики", "Сергей Кузнецов"), names());
        // unread gives "" for a hidden count view, so the last two conversations have no unread
        // messages.
        assertEquals(List.of("2", "1", "", ""), List.of(unread(0), unread(1), unread(2), unread(3)));
        assertEquals("Напоминание: сдать путевой лист до 18:00", text(1, R.id.description));

        // Tapping the second row opens the conversation with id "1".
        list.getChildAt(1).performClick();
        assertEquals(MessageListActivity.newInstance(context, "1", "").getExtras().toString(),
                shadowOf(host).getNextStartedActivity().getExtras().toString());
        // The floating quick photo button starts ActivityNewPhotos.
        host.findViewById(R.id.fabQuickPhoto).performClick();
        assertEquals(ActivityNewPhotos.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // The menu's sync brings the contacts back from the server.
        ServerTestSupport.onDisk(repository, () -> {
            // Empties the receiver table on the disk thread. The observed list empties in turn and
            // shows the noData view.
            repository.getDatabase().receiverDao().deleteAll();
            return null;
        });
        waitUntil(() -> names().isEmpty());
        assertEquals(View.VISIBLE, host.findViewById(R.id.noData).getVisibility());
        shadowOf(host).clickMenuItem(R.id.sync);
        waitUntil(() -> names().size() == 4);
    }

    @Test
    public void aReusedRowShowsItsNewReceiversLastMessageAsItIs() {
        DataRepository repository = DataRepository.getInstance(context);
        show(ReceiverMessageListFragment.newInstance());
        // a bare document from Сергей is shown as the document label, in the accent colour
        server.postMessage("mech1", "101", "");
        // Fetching new messages and then starting the menu's sync brings in the posted message.
        // This makes its sender's conversation the newest and therefore the first row.
        repository.getNewMessages();
        shadowOf(host).clickMenuItem(R.id.sync);
        // The wait also requires the first row to show the string_document label, which is what an
        // empty message from that sender displays.
        waitUntil(() -> names().size() == 4 && names().get(0).equals("Сергей Кузнецов")
                && text(0, R.id.description).equals(context.getString(R.string.string_document)));
        assertEquals(List.of("Сергей Кузнецов", "Офис", "Ольга Смирнова", "Механики"), names());
        // the office's last message loses its description (once no sync can bring it back)
        settle(repository);
        // The description of seed-1-1 is nulled with raw SQL inside a Room transaction. The
        // adapter below is then expected to receive a new list containing the change.
        onDisk(repository, () -> {
            repository.getDatabase().runInTransaction(() -> repository.getDatabase().getOpenHelper()
                    .getWritableDatabase().execSQL("update message set description = null where sendId = 'seed-1-1'"));
            return null;
        });
        // The adapter's current list is read directly, because the office's last message must have
        // lost its description before the rebinding below is meaningful.
        ListAdapter<ReceiverMessage, ?> adapter = (ListAdapter<ReceiverMessage, ?>) list.getAdapter();
        waitUntil(() -> adapter.getCurrentList().get(1).getLastMessage().getDescription() == null);

        // Сергей's row, reused for Ольга's plain message, takes the normal colour again
        RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(0));
        TextView description = holder.itemView.findViewById(R.id.description);
        ((RecyclerView.Adapter) adapter).onBindViewHolder(holder, 2);
        assertEquals("Принято. Инструкция во вложении", description.getText().toString());
        // The colour has to be text_secondary, not the accent colour from the document row.
        assertEquals(ContextCompat.getColor(context, R.color.text_secondary), description.getCurrentTextColor());
        // and reused for the office's, it shows no text
        ((RecyclerView.Adapter) adapter).onBindViewHolder(holder, 1);
        assertEquals("", description.getText().toString());
    }

    /**
     * Returns "" for a hidden view, so a hidden field and an empty one read the same.
     */
    private String text(int row, int id) {
        TextView view = list.getChildAt(row).findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private String unread(int row) {
        return text(row, R.id.unreadCount);
    }
}
