package com.my.banana.bl.bizinterface.model;

import android.graphics.Bitmap;

/** One piece of a split cover, in cover order. */
public class ImagePiece {
    public int index;
    public Bitmap bitmap;

    public ImagePiece(int index, Bitmap bitmap) {
        this.index = index;
        this.bitmap = bitmap;
    }
}
