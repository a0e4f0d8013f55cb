/*
 * Pager adapter that makes one ImageFragment per gallery image, passing the image address in the
 * fragment's arguments.
 */
package com.sollario.feedapp.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sollario.feedapp.models.Image;
import com.sollario.feedapp.utils.Utils;

import java.util.List;

/** One page per gallery image. */
public class GalleryAdapter extends FragmentStatePagerAdapter {
    private final List<Image> gallery;

    public GalleryAdapter(FragmentManager fragmentManager, List<Image> gallery) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed; the others
        // stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.gallery = gallery;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        // Held in the arguments bundle, so a fragment that Android recreates from saved state
        // still has its address.
        args.putString("image", gallery.get(position).image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return gallery.size();
    }

    /**
     * Public, static and with the default constructor, so Android can recreate it by reflection.
     */
    public static class ImageFragment extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView image = new ImageView(inflater.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // loadImage returns at once and the image appears later; a blank address leaves the
            // view empty.
            Utils.loadImage(image, requireArguments().getString("image"));
            return image;
        }
    }
}
