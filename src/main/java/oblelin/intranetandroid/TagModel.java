/*
 * A tag carried inside MasterModel parcels: writeToParcel and the Parcel constructor move all four
 * fields in the order id, projectId, tagName, userId.
 */
package oblelin.intranetandroid;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag of a project. Parcelable, since an entry's tags travel with its MasterModel.
 */
public class TagModel implements Parcelable
{
    private String id;
    private String projectId;
    private String tagName;
    private String userId;

    public TagModel(String id, String tagName)
    {
        // The short form sets projectId and userId to "", and those empty strings are what gets
        // written to a parcel.
        this(id, "", tagName, "");
    }

    public TagModel(String id, String projectId, String tagName, String userId)
    {
        this.id = id;
        this.projectId = projectId;
        this.tagName = tagName;
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public String getTagName() {
        return tagName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order must match the read order in TagModel(Parcel).
        dest.writeString(id);
        dest.writeString(projectId);
        dest.writeString(tagName);
        dest.writeString(userId);
    }

    public static final Creator<TagModel> CREATOR = new Creator<TagModel>() {
        @Override
        public TagModel createFromParcel(Parcel in) {
            return new TagModel(in);
        }

        @Override
        public TagModel[] newArray(int size) {
            return new TagModel[size];
        }
    };

    public TagModel(Parcel in)
    {
        // Reads run left to right in the write order, which matches the four-string constructor's
        // parameter order.
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }
}
