/*
 * Grid adapter over a Photo list owned by the caller. A Photo with an empty path stands for the
 * add button and returns its stored view. Any other Photo gets a new 80dp square ImageView showing
 * a downsampled bitmap decoded from its file. Views are not recycled, so every getView call
 * decodes the file again.
 */
package com.uber.driver.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.uber.driver.model.Photo;

import java.util.List;

/**
 * Shows a thumbnail for each chosen photo, and the add button for the placeholder with no path.
 */
public class PhotoGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<Photo> photos;

    public PhotoGridViewAdapter(Context context, List<Photo> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Photo getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Photo photo = photos.get(position);
        if (TextUtils.isEmpty(photo.getPhotoPath())) {
            return photo.getAddPhotoBtnView();
        }
        // Converts 80dp to pixels: at density 2.0 the thumbnail is 160 px square.
        int size = (int) (80 * context.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of each side, a sixteenth of the pixels, so a 4000x3000 photo
        // becomes 1000x750.
        options.inSampleSize = 4;
        // decodeFile returns null for a file it cannot read or decode, which leaves the image
        // empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(photo.getPhotoPath(), options));
        return imageView;
    }
}
