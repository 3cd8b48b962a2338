/*
 * A search item that can travel in an Intent: writeToParcel and the Parcel constructor carry all
 * four fields, selected as 1 or 0, so ticks made in the search screen come back with the result.
 */
package helper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of a SearchCustomActivity list: id, name, details and whether it is ticked.
 */
public class SearchResultsModel implements Parcelable
{
    private String id;
    private String name;
    private String details;
    private boolean selected;

    public SearchResultsModel(String id, String name)
    {
        // details defaults to "" and selected to false.
        this(id, name, "");
    }

    public SearchResultsModel(String id, String name, boolean selected)
    {
        this(id, name, "");
        // Set after delegating, because the three-string constructor leaves selected false.
        this.selected = selected;
    }

    public SearchResultsModel(String id, String name, String details)
    {
        this.id = id;
        this.name = name;
        this.details = details;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order must match the read order in SearchResultsModel(Parcel).
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(details);
        // The boolean goes as an int; the reader treats only 1 as true.
        dest.writeInt(selected ? 1 : 0);
    }

    public static final Creator<SearchResultsModel> CREATOR = new Creator<SearchResultsModel>() {
        @Override
        public SearchResultsModel createFromParcel(Parcel in) {
            return new SearchResultsModel(in);
        }

        @Override
        public SearchResultsModel[] newArray(int size) {
            return new SearchResultsModel[size];
        }
    };

    public SearchResultsModel(Parcel in)
    {
        // Java evaluates arguments left to right, so the three reads give id, name and details in
        // the order they were written.
        this(in.readString(), in.readString(), in.readString());
        this.selected = in.readInt() == 1;
    }
}
