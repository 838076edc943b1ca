package me.torrenor.mobilecg.call;

/**
 * The type Line player.
 */
public class LinePlayer implements  Cloneable {
    String userId;
    int csrc;

    /**
     * Gets user id.
     *
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets user id.
     *
     * @param userId the userId to set
     *
     * @return the line player
     */
    public LinePlayer setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Gets csrc.
     *
     * @return the csrc
     */
    public int getCsrc() {
        return csrc;
    }

    /**
     * Sets csrc.
     *
     * @param csrc the csrc to set
     *
     * @return the line player
     */
    public LinePlayer setCsrc(int csrc) {
        this.csrc = csrc;
        return this;
    }

    /**
     * super.clone already copies both fields, so the setter calls repeat those values.
     */
    @Override
    protected Object clone() {
        LinePlayer linePlayer = null;
        try {
            linePlayer = (LinePlayer) super.clone();
            linePlayer.setUserId(userId);
            linePlayer.setCsrc(csrc);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return linePlayer;
    }
}
