/*
 * Mutable pair of CoachInfo values, left and right, with hand-written getters and setters; both
 * stay null until set.
 */
package cn.v5.peiwan.model;

public class CoupleCoachInfo {

    private CoachInfo left;
    private CoachInfo right;

    public CoachInfo getLeft() {
        return left;
    }

    public void setLeft(CoachInfo left) {
        this.left = left;
    }

    public CoachInfo getRight() {
        return right;
    }

    public void setRight(CoachInfo right) {
        this.right = right;
    }

}
