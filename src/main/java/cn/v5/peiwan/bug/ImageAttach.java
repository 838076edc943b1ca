/*
 * Immutable pair of a file path and an add-cell flag, both fixed in the constructor and read
 * through plain getters.
 */
package cn.v5.peiwan.bug;

/**
 * An image attached to a bug report, or (isAdd) the cell that adds one.
 */
public class ImageAttach {
    private final String path;
    private final boolean isAdd;

    public ImageAttach(String path, boolean isAdd) {
        this.path = path;
        this.isAdd = isAdd;
    }

    public String getPath() {
        return path;
    }

    public boolean isAdd() {
        return isAdd;
    }
}
