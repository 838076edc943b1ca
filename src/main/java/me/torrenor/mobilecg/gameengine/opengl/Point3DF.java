/*
 * Adds a z coordinate to PointF and extends equality, hashing, the text form and Parcel support to
 * all three fields. Parcel data is x, y, z in that order. readFromParcel relies on the superclass
 * reading x and y before it reads z. CREATOR builds an empty point and fills it the same way.
 */
package me.torrenor.mobilecg.gameengine.opengl;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

public class Point3DF extends PointF {
    public float z;

    public Point3DF(PointF pointF) {
        this.x = pointF.x;
        this.y = pointF.y;
        this.z = 0f;
    }

    public Point3DF(PointF pointF, float z) {
        this.x = pointF.x;
        this.y = pointF.y;
        this.z = z;
    }

    public Point3DF(Point3D point3D) {
        super(point3D);
        this.z = point3D.z;
    }

    public Point3DF() {
        super();
    }

    public Point3DF(float x, float y, float z) {
        super(x, y);
        this.z = z;
    }

    public void set(float x, float y, float z) {
        super.set(x, y);
        this.z = z;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            Point3DF point3F = (Point3DF) obj;
            // Uses float ==, so 0.0 matches -0.0 and NaN never matches itself.
            if (this.x != point3F.x) {
                return false;
            } else if (this.y != point3F.y) {
                return false;
            } else {
                return this.z == point3F.z;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Zero coordinates, including -0.0, hash as 0, which keeps hashCode consistent with equals
        // treating 0.0 and -0.0 as equal.
        int result = this.x != 0.0F ? Float.floatToIntBits(this.x) : 0;
        result = 31 * result + (this.y != 0.0F ? Float.floatToIntBits(this.y) : 0);
        result = 31 * result + (this.z != 0.0F ? Float.floatToIntBits(this.z) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Point3DF(" + this.x + ", " + this.y + ", " + this.z + ")";
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order x, y, z must match what readFromParcel reads.
        out.writeFloat(x);
        out.writeFloat(y);
        out.writeFloat(z);
    }


    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        z = in.readFloat();
    }

    public static final Parcelable.Creator<Point3DF> CREATOR = new Parcelable.Creator<Point3DF>() {
        @Override
        public Point3DF createFromParcel(Parcel in) {
            // Starts from the no-argument constructor, then reads all three fields from the
            // parcel.
            Point3DF r = new Point3DF();
            r.readFromParcel(in);
            return r;
        }

        @Override
        public Point3DF[] newArray(int size) {
            return new Point3DF[size];
        }
    };
}
