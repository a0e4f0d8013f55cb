/*
 * Width and height pair, serializable so it can travel with an Image in an Intent.
 */
package com.sollario.feedapp.models;

import java.io.Serializable;

public class Size implements Serializable {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
