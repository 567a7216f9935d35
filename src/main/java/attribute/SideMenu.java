/*
 * One side menu entry: a drawable resource id for its icon and its title text.
 */
package attribute;

public class SideMenu {
    public int mIcon;
    public String mTitle;

    public SideMenu(int icon, String title) {
        mIcon = icon;
        mTitle = title;
    }
}
