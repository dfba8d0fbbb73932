/*
 * Runs ActivityNewStatus against the stub server after a driver login and checks the status picker
 * end to end. setUp waits until the list shows seven rows. rows() lays out the RecyclerView in a
 * fixed 480 by 4000 box and reads each child either as a status name or as an indented action.
 * current() reads the saved status-action straight from preferences. One test filters the list,
 * picks an action and saves it; the other clears the choice.
 */
package com.jalvodex.message.status;

import static com.jalvodex.message.repository.ServerTestSupport.await;
import static com.jalvodex.message.repository.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvodex.message.R;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.ServerTestSupport;
import com.jalvodex.message.repository.db.entity.StatusAction;
import com.jalvodex.message.repository.net.retrofit.Resource;
import com.jalvodex.message.repository.prefs.AccountUtils;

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
public class ActivityNewStatusTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private DataRepository repository;
    private ActivityController<ActivityNewStatus> controller;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer(context);
        repository = DataRepository.getInstance(context);
        assertEquals(Resource.Status.SUCCESS, await(repository.login("driver", "driver1", "")).status);
        // setup() drives the activity through create, start and resume, so its views and observers
        // exist before the wait below.
        controller = Robolectric.buildActivity(ActivityNewStatus.class).setup();
        list = controller.get().findViewById(R.id.rvStatuses);
        // The rows come from data the login brought in and load asynchronously, hence the polling.
        waitUntil(() -> rows().size() == 7);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<String> rows() {
        // The list is measured and laid out by hand on each call, so the child views reflect the
        // adapter's latest data.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.statusName);
            TextView action = list.getChildAt(i).findViewById(R.id.actionName);
            // Action rows have no statusName view; they are prefixed with two spaces to tell them
            // apart from status rows.
            rows.add(name != null ? name.getText().toString() : "  " + action.getText());
        }
        return rows;
    }

    private StatusAction current() {
        // Read directly from preferences rather than from an observed value, so a save shows up at
        // once; null when nothing is stored.
        return repository.getCurrentStatusActionLiveData()
                .getValueFromPreferences(AccountUtils.KEY_CURRENT_STATUS_ACTION_JSON, null);
    }

    @Test
    public void aChosenStatusIsSaved() {
        TextView header = controller.get().findViewById(R.id.statusAction);
        // Before any change, the header shows the current status and action on two lines.
        assertEquals("Рабочий день\nНа линии", header.getText().toString());

        ((EditText) controller.get().findViewById(R.id.search)).setText("ремонт");
        // Filtering by "ремонт" leaves one status and its single matching action.
        assertEquals(List.of("Техника", "  В ремонте"), rows());
        // Child 1 is the action row, and clicking it moves the header to that choice.
        list.getChildAt(1).performClick();
        assertEquals("Техника\nВ ремонте", header.getText().toString());
        controller.get().findViewById(R.id.save).performClick();

        // Saving finishes the activity and stores status 2 with action 5.
        assertTrue(controller.get().isFinishing());
        StatusAction saved = current();
        assertEquals("2", saved.getStatusId());
        assertEquals("5", saved.getActionId());
    }

    @Test
    public void aClearedStatusIsGone() {
        // Delete resets the header to the not-chosen text and leaves nothing stored.
        controller.get().findViewById(R.id.delete).performClick();
        assertEquals(context.getString(R.string.status_not_chosen),
                ((TextView) controller.get().findViewById(R.id.statusAction)).getText().toString());
        assertNull(current());
    }
}
