package com.sollario.feedapp.models;

import java.io.Serializable;

/** A gallery image; it travels to GalleryActivity in an Intent. */
public class Image implements Serializable {
    public String image;
    public Size properties;
}
