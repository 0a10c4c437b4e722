package net.sydavik.wavesreport.navigationdrawer;

/**
 * One drawer entry: either a menu option, known by its menu id, or a favourite station, known by
 * its station id.
 */
public class NavigationItem {
    private String mText;
    private int mMenuID = -1;
    private String mPortTableID;

    public NavigationItem(String text, int menuID) {
        mText = text;
        mMenuID = menuID;
    }

    public NavigationItem(String text, String portTableID) {
        mText = text;
        mPortTableID = portTableID;
    }

    public String getText() {
        return mText;
    }

    public int getMenuID() {
        return mMenuID;
    }

    public boolean isPortTable() {
        return mPortTableID != null;
    }

    public String getPortTableID() {
        return mPortTableID;
    }

    /**
     * True if both items point to the same menu option or station. The text is not compared.
     */
    public boolean isSameAs(NavigationItem other) {
        if (other == null || isPortTable() != other.isPortTable()) {
            return false;
        }
        return isPortTable() ? mPortTableID.equals(other.mPortTableID) : mMenuID == other.mMenuID;
    }
}
