/*
 * Carries the virtual card between components through a Parcel. writeToParcel writes the first
 * name, last name, sex and QR bytes, and the private Parcel constructor reads them back in that
 * same order. CREATOR uses that constructor to rebuild instances. Fields are final, but the byte
 * array is shared as is.
 */
package com.bralevo.unified.dialogs.virtualcard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the virtual card shows: the player's name and sex and the QR code image bytes.
 */
public class VirtualCardData implements Parcelable {

    /**
     * Android looks up this static CREATOR field to unparcel instances.
     */
    public static final Creator<VirtualCardData> CREATOR = new Creator<VirtualCardData>() {
        @Override
        public VirtualCardData createFromParcel(Parcel in) {
            return new VirtualCardData(in);
        }

        @Override
        public VirtualCardData[] newArray(int size) {
            return new VirtualCardData[size];
        }
    };

    private final String firstName;
    private final String lastName;
    private final String sex;
    private final byte[] qrCodeBytes;

    public VirtualCardData(String firstName, String lastName, String sex, byte[] qrCodeBytes) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.sex = sex;
        this.qrCodeBytes = qrCodeBytes;
    }

    /**
     * Must read in exactly the order writeToParcel writes; changing one without the other mixes
     * the fields up.
     */
    private VirtualCardData(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        sex = in.readString();
        qrCodeBytes = in.createByteArray();
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Returns the stored array itself, so changes by a caller show in this object.
     */
    public byte[] getQrCodeBytes() {
        return qrCodeBytes;
    }

    @Override
    public int describeContents() {
        // No file descriptors in the contents, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(sex);
        dest.writeByteArray(qrCodeBytes);
    }
}
