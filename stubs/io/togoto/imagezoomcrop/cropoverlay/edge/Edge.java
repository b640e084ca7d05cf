// Stand-in for the image zoom-crop library's crop edges (no registry here serves it): one shared coordinate per side.
package io.togoto.imagezoomcrop.cropoverlay.edge;

public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    private float mCoordinate;

    public void setCoordinate(float coordinate) {
        mCoordinate = coordinate;
    }

    public float getCoordinate() {
        return mCoordinate;
    }
}
