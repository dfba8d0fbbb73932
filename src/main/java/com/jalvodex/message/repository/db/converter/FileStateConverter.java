package com.jalvodex.message.repository.db.converter;

import androidx.room.TypeConverter;

import com.jalvodex.message.constant.FileState;

/**
 * Stores a FileState as its name; null stays null both ways.
 */
public class FileStateConverter {

    @TypeConverter
    public FileState toFileState(String value) {
        return value == null ? null : FileState.valueOf(value);
    }

    @TypeConverter
    public String fromFileState(FileState state) {
        return state == null ? null : state.name();
    }
}
