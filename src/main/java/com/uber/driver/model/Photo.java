/*
 * One cell of the photo grid: either a chosen picture's file path with its size and cover flag,
 * or, with no path, the view of the add button.
 */
package com.uber.driver.model;

import android.view.View;

public class Photo {
    private String photoPath;
    private int photoWidth;
    private int photoHeight;
    private boolean cover;
    /**
     * Used only when photoPath is empty; PhotoGridViewAdapter returns this view as is for that
     * cell.
     */
    private View addPhotoBtnView;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setPhotoWidth(int photoWidth) {
        this.photoWidth = photoWidth;
    }

    public void setPhotoHeight(int photoHeight) {
        this.photoHeight = photoHeight;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    public View getAddPhotoBtnView() {
        return addPhotoBtnView;
    }

    public void setAddPhotoBtnView(View addPhotoBtnView) {
        this.addPhotoBtnView = addPhotoBtnView;
    }
}
