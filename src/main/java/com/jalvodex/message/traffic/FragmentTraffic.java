/*
 * Fragment that fixes the period from DateUtils.getPrevMonth to DateUtils.getEndCurrDay, shows it,
 * and observes the repository's per-day traffic rows for it. Each emission redraws the bar chart
 * from scratch and recomputes the total from the same rows.
 */
package com.jalvodex.message.traffic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalvodex.message.R;
import com.jalvodex.message.databinding.FragmentTrafficBinding;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.db.entity.TrafficDay;
import com.jalvodex.message.util.DateUtils;

import org.eazegraph.lib.models.BarModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's network traffic per day over the last month, as recorded for each request: one bar
 * per day in kilobytes, and the total.
 */
public class FragmentTraffic extends Fragment {
    private FragmentTrafficBinding binding;

    public static FragmentTraffic newInstance() {
        return new FragmentTraffic();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTrafficBinding.inflate(inflater, container, false);
        DateRange dateRange = new DateRange(DateUtils.getPrevMonth(), DateUtils.getEndCurrDay());
        binding.dateRange.setText(getString(R.string.traffic_date_range,
                formatDate(dateRange.getDateFrom(), "dd.MM.yyyy"), formatDate(dateRange.getDateTo(), "dd.MM.yyyy")));
        binding.legent.setText(R.string.traffic_legend);

        int barColor = ContextCompat.getColor(requireContext(), R.color.traffic_bar);
        // Observed with the view's lifecycle owner, so the observer stops with the view and never
        // touches a destroyed binding.
        DataRepository.getInstance(requireContext().getApplicationContext()).getTrafficDayListLiveData(dateRange)
                .observe(getViewLifecycleOwner(), days -> {
                    // The chart is cleared first; otherwise each emission would append its bars to
                    // the previous ones.
                    binding.barchart.clearChart();
                    long total = 0;
                    for (TrafficDay day : days) {
                        // Sent plus received bytes, shown in KB: 1536 + 512 bytes gives a bar of
                        // 2.0. Only days with a row get a bar.
                        long bytes = day.getSentBytes() + day.getReceivedBytes();
                        total += bytes;
                        binding.barchart.addBar(new BarModel(formatDate(new Date(day.getDay()), "dd.MM"),
                                bytes / 1024f, barColor));
                    }
                    // One decimal in the device locale: a total of 3584 bytes shows as 3.5, or 3,5
                    // where a comma is the separator.
                    binding.totalKBytes.setText(getString(R.string.traffic_total,
                            String.format(Locale.getDefault(), "%.1f", total / 1024.0)));
                });
        return binding.getRoot();
    }

    /**
     * A new SimpleDateFormat on each call, in the device locale and time zone.
     */
    private static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
