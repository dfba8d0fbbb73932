package com.jalvodex.message.repository.db.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvodex.message.repository.db.entity.InfoMessage;

import java.util.List;

/**
 * Stores a folder's children as JSON, so the board's tree can be rebuilt from its rows; null stays
 * null both ways.
 */
public class InfoMessageListConverter {

    @TypeConverter
    public List<InfoMessage> toInfoMessageList(String value) {
        return value == null ? null : new Gson().fromJson(value, new TypeToken<List<InfoMessage>>() {
        }.getType());
    }

    @TypeConverter
    public String fromInfoMessageList(List<InfoMessage> list) {
        return list == null ? null : new Gson().toJson(list);
    }
}
