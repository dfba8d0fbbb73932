/*
 * Opens the documentation reader with no saved account against the stub server and checks that it
 * lists the server's five pages in order. A click on the third page hides the list and shows that
 * page's text, and back brings the list back. The server is started before the test and stopped
 * after it.
 */
package com.jalvodex.message.documentation;

import static com.jalvodex.message.repository.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvodex.message.R;
import com.jalvodex.message.documentation.activities.DocsListActivity;
import com.jalvodex.message.documentation.entities.Children;
import com.jalvodex.message.repository.ServerTestSupport;
import com.jalvodex.message.repository.prefs.AccountUtils;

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
public class DocsListActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void readerShowsTheServersPagesWithoutAnAccount() {
        // An empty token means no account is saved.
        assertEquals("", AccountUtils.getToken(context));
        DocsListActivity activity = Robolectric.buildActivity(DocsListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.docsList);
        // Pages load asynchronously, so the test waits until all five are in the adapter.
        waitUntil(() -> list.getAdapter().getCount() == 5);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Children) list.getAdapter().getItem(i)).title);
        }
        assertEquals(List.of("Начало работы", "Вход в приложение", "Сообщения", "Настройки", "Интервал обновления"), titles);

        // Position 2 is the third page, "Сообщения"; no view is passed because the listener only
        // needs the position.
        list.performItemClick(null, 2, 2);
        TextView content = activity.findViewById(R.id.docsContent);
        // While content is shown, the list is hidden; its text starts with the page title, a blank
        // line and the body.
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(content.getText().toString().startsWith("Сообщения\n\nВыберите получателя"));
        // Back returns to the list instead of closing the screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
