/*
 * Plain data record for one player whose constructor copies each argument into its public field;
 * image comes before name in the argument list, unlike the field order.
 */
package attribute;

public class Player {
    public int mId;
    public String mName, mImage, mPosition, mNumber;
    public boolean mIsMain;

    public Player(int id, String image, String name, String position, String number, boolean is_main) {
        mId = id;
        mImage = image;
        mName = name;
        mPosition = position;
        mNumber = number;
        mIsMain = is_main;
    }
}
