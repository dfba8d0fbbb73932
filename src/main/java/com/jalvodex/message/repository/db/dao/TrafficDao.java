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
}
