/*
 * Carries a photo's path and name between screens through a Parcel. writeToParcel writes the two
 * strings, and the Parcel constructor reads them back in the same order.
 */
package com.jalvodex.btsphotolibrary;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo file handed between the camera, save and caller screens: its path and the name the user
 * gave it.
 */
public class FileInfo implements Parcelable {

    private String imagePath;
    private String name;

    public FileInfo(String imagePath, String name) {
        this.imagePath = imagePath;
        this.name = name;
    }

    /**
     * Reads in the order writeToParcel writes: imagePath first, then name. Swapping either side
     * swaps the two values.
     */
    protected FileInfo(Parcel in) {
        imagePath = in.readString();
        name = in.readString();
    }

    /**
     * Android calls this when it rebuilds a FileInfo from an Intent extra or saved state.
     */
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    public String getImagePath() {
        return imagePath;
    }

    public void setPath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        // Zero because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(name);
    }
}
