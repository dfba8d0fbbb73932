/*
 * Checks the traffic screen on top of the repository's traffic table. A day three days back is
 * seeded with 1024 and 2048 bytes, and the login's own requests add today's row. FragmentTraffic,
 * hosted in a bare BaseAppActivity, must then draw one bar per stored day and a total that matches
 * the stored rows.
 */
package com.jalvodex.message.traffic;

import static com.jalvodex.message.repository.ServerTestSupport.await;
import static com.jalvodex.message.repository.ServerTestSupport.onDisk;
import static com.jalvodex.message.repository.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.jalvodex.message.R;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.ServerTestSupport;
import com.jalvodex.message.repository.db.AppDatabase;
import com.jalvodex.message.repository.db.entity.TrafficDay;
import com.jalvodex.message.repository.net.retrofit.Resource;
import com.jalvodex.message.ui.activity.BaseAppActivity;
import com.jalvodex.message.util.DateUtils;

import org.eazegraph.lib.charts.BarChart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentTrafficTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Gives the test its own server, repository singleton, database and WorkManager.
        server = ServerTestSupport.startServer(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void trafficScreenShowsTheRecordedDays() {
        DataRepository repository = DataRepository.getInstance(context);
        AppDatabase db = repository.getDatabase();
        // Start of today minus 3 × 24 × 3600 × 1000 = 259,200,000 ms; the final long factor keeps
        // the product in long arithmetic.
        long threeDaysAgo = DateUtils.startOfToday().getTimeInMillis() - 3 * 24 * 3600 * 1000L;
        // Inserts go through the disk executor, so they are ordered with the repository's own
        // writes.
        onDisk(repository, () -> {
            db.trafficDao().insertDay(threeDaysAgo);
            // 1024 + 2048 = 3072 bytes, which is 3 KB, the value the first bar must show.
            db.trafficDao().addTraffic(threeDaysAgo, 1024, 2048);
            return null;
        });
        // Today's day is recorded by the requests themselves.
        assertEquals(Resource.Status.SUCCESS, await(repository.login("driver", "driver1", "")).status);
        // Two rows are expected: the seeded day plus today's, once the login's traffic is
        // recorded.
        waitUntil(() -> onDisk(repository, () -> db.trafficDao().getTrafficDayList(0, Long.MAX_VALUE).size()) == 2);

        BaseAppActivity host = Robolectric.buildActivity(BaseAppActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, FragmentTraffic.newInstance()).commitNow();
        BarChart chart = host.findViewById(R.id.barchart);
        // The chart fills asynchronously, so the test polls for one bar per day.
        waitUntil(() -> chart.getData().size() == 2);

        // The rows are reread after the chart is drawn, so the total includes today's traffic as
        // recorded by then.
        List<TrafficDay> days = onDisk(repository, () -> db.trafficDao().getTrafficDayList(0, Long.MAX_VALUE));
        assertEquals(3f, chart.getData().get(0).getValue(), 0.001f);
        long total = 0;
        for (TrafficDay day : days) {
            total += day.getSentBytes() + day.getReceivedBytes();
        }
        // The expected text divides the byte sum by 1024 to one decimal; the seed alone would give
        // 3072 / 1024 = 3.0 KB.
        assertEquals(String.format(Locale.getDefault(), "Итого: %.1f КБ", total / 1024.0),
                ((TextView) host.findViewById(R.id.totalKBytes)).getText().toString());
    }
}
