package com.zendanor.dmaudysseylibrary;

public class CGPoint {
    /**
     * The x coordinate.
     */
    public float x;

    /**
     * The y coordinate.
     */
    public float y;

    public CGPoint() {
    }

    /**
     * Set x, y
     * @param x
     * @param y
     */
    public CGPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
