/*
 * Plain data record for one invite: public mutable fields, each set once by the constructor from
 * its matching argument, with a single-character status.
 */
package attribute;

public class Invites {
    public int mId;
    public String mTitle, mMobile;
    public char mStatus;
    public String mPosition;
    public boolean mIsMain;
    public String mDate;

    public Invites(int id, String title, String mobile, char status, String position, boolean is_main, String date) {
        mId = id;
        mTitle = title;
        mMobile = mobile;
        mStatus = status;
        mPosition = position;
        mIsMain = is_main;
        mDate = date;
    }
}
