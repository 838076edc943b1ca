/*
 * A small immutable value pairing an action type code with the drawable id used to show that
 * action.
 */
package me.torrenor.uisdk.activity.view;

/**
 * An action cell of the group member grid: its type (1 add members, 2 remove members) and the
 * drawable shown for it.
 */
public class ContactActionItem {

    /**
     * Nothing in this class checks the value, so any int is stored as given.
     */
    private final int type;

    private final int avatar;

    public ContactActionItem(int type, int avatar) {
        this.type = type;
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    /**
     * A drawable resource id.
     */
    public int getAvatar() {
        return avatar;
    }
}
