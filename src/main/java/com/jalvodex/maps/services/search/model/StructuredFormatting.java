/*
 * The two-part display text of an address, parcelled inside AddressItem.
 */
package com.jalvodex.maps.services.search.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StructuredFormatting implements Parcelable {
    public static final Creator<StructuredFormatting> CREATOR = new Creator<StructuredFormatting>() {
        @Override
        public StructuredFormatting createFromParcel(Parcel in) {
            return new StructuredFormatting(in);
        }

        @Override
        public StructuredFormatting[] newArray(int size) {
            return new StructuredFormatting[size];
        }
    };
    // главная часть адреса
    public String main_text;
    // вторая часть адреса
    public String secondary_text;

    /**
     * The read order must match writeToParcel: main_text first, then secondary_text.
     */
    protected StructuredFormatting(Parcel in) {
        main_text = in.readString();
        secondary_text = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(main_text);
        dest.writeString(secondary_text);
    }
}
