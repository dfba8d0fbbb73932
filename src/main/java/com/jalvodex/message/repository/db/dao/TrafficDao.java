/*
 * Keeps per-day byte counters: insertDay makes sure a zero row exists for the day, then addTraffic
 * adds to it. The two lists read a day range with both ends included, in date order.
 */
package com.jalvodex.message.repository.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import com.jalvodex.message.repository.db.entity.TrafficDay;

import java.util.List;

@Dao
public interface TrafficDao {
    @Query("SELECT * FROM traffic_day WHERE day BETWEEN :dateFrom AND :dateTo ORDER BY day")
    LiveData<List<TrafficDay>> getTrafficDayListLiveData(long dateFrom, long dateTo);

    @Query("SELECT * FROM traffic_day WHERE day BETWEEN :dateFrom AND :dateTo ORDER BY day")
    List<TrafficDay> getTrafficDayList(long dateFrom, long dateTo);

    @Query("INSERT OR IGNORE INTO traffic_day (day, sentBytes, receivedBytes) VALUES (:day, 0, 0)")
    void insertDay(long day);

    /**
     * Updates nothing when the day's row is missing, so insertDay must run first.
     */
    @Query("UPDATE traffic_day SET sentBytes = sentBytes + :sent, "
            + "receivedBytes = receivedBytes + :received WHERE day = :day")
    void addTraffic(long day, long sent, long received);
}
