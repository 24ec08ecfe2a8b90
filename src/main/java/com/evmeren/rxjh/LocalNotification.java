package com.evmeren.rxjh;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A daily local notification at hour:min on the days set in the days bit mask (bit 0 Sunday to
 * bit 6 Saturday, so 127 is every day), posted by MessageService.
 */
public class LocalNotification implements Parcelable {
    public int hour;
    public int min;
    public int sec;
    public String title;
    public String msg;
    public int days;
    public int isSend = 0;

    public LocalNotification(int hour, int min, int sec, String title, String msg, int days) {
        this.hour = hour;
        this.min = min;
        this.sec = sec;
        this.title = title;
        this.msg = msg;
        this.days = days;
    }

    /**
     * dayOfWeek runs from 0 (Sunday) to 6 (Saturday).
     */
    public boolean checkWeekday(int dayOfWeek) {
        return (days & (1 << dayOfWeek)) != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hour);
        dest.writeInt(min);
        dest.writeInt(sec);
        dest.writeString(title);
        dest.writeString(msg);
        dest.writeInt(days);
        dest.writeInt(isSend);
    }

    public static final Parcelable.Creator<LocalNotification> CREATOR = new Parcelable.Creator<LocalNotification>() {
        @Override
        public LocalNotification createFromParcel(Parcel in) {
            LocalNotification n = new LocalNotification(in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readString(), in.readInt());
            n.isSend = in.readInt();
            return n;
        }

        @Override
        public LocalNotification[] newArray(int size) {
            return new LocalNotification[size];
        }
    };
}
