/*
 * An address entry filled by Gson from the proxy JSON and carried between the search service and
 * its receivers as a Parcelable intent extra, with its coordinates added later by place lookup.
 */
package com.jalvodex.maps.services.search.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressItem implements Parcelable {
    public static final Creator<AddressItem> CREATOR = new Creator<AddressItem>() {
        @Override
        public AddressItem createFromParcel(Parcel in) {
            return new AddressItem(in);
        }

        @Override
        public AddressItem[] newArray(int size) {
            return new AddressItem[size];
        }
    };
    // полный выбранный адрес
    public String description;
    // уникальный идентификатор адреса
    public String place_id;
    // часть адреса
    public StructuredFormatting structured_formatting;
    // широта
    public float latitude;
    // долгота
    public float longitude;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * would shift every later value.
     */
    protected AddressItem(Parcel in) {
        description = in.readString();
        place_id = in.readString();
        // The class loader of StructuredFormatting lets the nested parcelable be rebuilt, and a
        // null written by writeToParcel reads back as null.
        structured_formatting = in.readParcelable(StructuredFormatting.class.getClassLoader());
        latitude = in.readFloat();
        longitude = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(place_id);
        dest.writeParcelable(structured_formatting, flags);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
    }
}
