/*
 * Holds one day's entry of a timesheet task: the worked time, date and day key. It can be written
 * to a Parcel and rebuilt from one. Elsewhere the hours are read as "H:mm" text, and the day is
 * matched against lowercase keys such as "mon".
 */
package oblelin.intranetandroid;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordListModel implements Parcelable
{
    private String workingHours;
    private String date;
    private String day;

    public RecordListModel(String workingHours, String date, String day)
    {
        this.workingHours = workingHours;
        this.date = date;
        this.day = day;
    }

    public String getWorkingHours() {
        return workingHours;
    }

    public void setWorkingHours(String workingHours) {
        this.workingHours = workingHours;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Fields are written in the same order the Parcel constructor reads them back, so
        // reordering either side would swap values between fields.
        dest.writeString(this.getWorkingHours());
        dest.writeString(this.getDate());
        dest.writeString(this.getDay());
    }

    public static final Creator<RecordListModel> CREATOR = new Creator<RecordListModel>() {
        @Override
        public RecordListModel createFromParcel(Parcel in) {
            return new RecordListModel(in);
        }

        @Override
        public RecordListModel[] newArray(int size) {
            return new RecordListModel[size];
        }
    };

    /**
     * Rebuilds an entry from a Parcel filled by writeToParcel, and CREATOR calls it for each
     * entry.
     */
    public RecordListModel(Parcel in)
    {
       this.workingHours = in.readString();
       this.date = in.readString();
       this.day = in.readString();
    }
}
