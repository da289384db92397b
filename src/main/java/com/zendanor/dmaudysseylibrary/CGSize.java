package com.zendanor.dmaudysseylibrary;

public class CGSize {
    /**
     * The width dimension.
     */
    public float width;

    /**
     * The height dimension.
     */
    public float height;

    /**
     * Set width, height
     * @param w
     * @param h
     */
    void CGSize(float w, float h) {
        // Declared void, so this is a plain method, not a constructor.
        this.width = w;
        this.height = h;
    }
}
