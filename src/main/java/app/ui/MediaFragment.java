/*
 * Shows one page made of an optional title, optional body text and either an image or a video, all
 * chosen by the file extension of imagePath. The setters fill the fields before the view exists,
 * and onSaveInstanceState and onCreateView carry them across recreation under matching keys.
 * onCreateView inflates the page and drops the views a page does not need, nulling their fields,
 * so the methods after it skip those views. onStart then fills the remaining views through
 * updateViews, and setUserVisibleHint starts or stops the video when a video view is left.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import app.billing2.ViewIds;
import app.billing2.LayoutIds;
import app.billing2.FileUtils;
import app.billing2.TextUtils2;

/**
 * Fragment für Anzeige des Inhalts und Zwischenseiten.
 */
public class MediaFragment extends Fragment {
    /**
     * Forms the host part of the android.resource URI for video playback.
     */
    private String packageName;
    private String text;
    private String title;
    /**
     * A file name with its extension. PNG files load from assets/img, and other names go through
     * the raw resource URI.
     */
    private String imagePath;
    private TextView bodyView;
    private ImageView imageView;
    private TextView titleView;
    private VideoView videoView;

    /**
     * With true, plays the raw resource named by imagePath; with false, stops playback. Both only
     * act while videoView exists, and onCreateView drops it for png images.
     */
    @Override
    public void setUserVisibleHint(boolean z) {
        super.setUserVisibleHint(z);
        if (z) {
            if (videoView != null) {
                String str = "android.resource://" + getPackageName()
                        + "/raw/" + imagePath;
                str = TextUtils2.removeExtension(str);
                videoView.setVideoURI(Uri.parse(str));
                videoView.start();
                return;
            }
            return;
        }
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Keys must match those read in onCreateView; the title is stored under "titel" on both sides.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("text", text);
        bundle.putString("titel", title);
        bundle.putString("image", imagePath);
        bundle.putString("package", packageName);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views exist by now, so values given through the setters reach the views here.
        updateViews();
    }

    public String getPackageName() {
        return packageName;
    }

    public void setImagePath(String str) {
        imagePath = str;
    }

    public void setPackageName(String str) {
        packageName = str;
    }

    public void setText(String str) {
        text = str;
    }

    public void setTitle(String str) {
        title = str;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                   Bundle bundle) {
        // Restores the fields before the extension check below, so a recreated fragment picks the
        // same image or video layout.
        if (bundle != null) {
            text = bundle.getString("text");
            title = bundle.getString("titel");
            imagePath = bundle.getString("image");
            packageName = bundle.getString("package");
        }
        ViewGroup pageView = (ViewGroup) layoutInflater.inflate(LayoutIds.mediaPage,
                viewGroup, false);
        imageView = (ImageView) pageView
                .findViewById(ViewIds.pageImage);
        videoView = (VideoView) pageView
                .findViewById(ViewIds.pageVideo);
        bodyView = (TextView) pageView.findViewById(ViewIds.pageText);
        titleView = (TextView) pageView.findViewById(ViewIds.pageTitle);
        imageView.setVisibility(View.VISIBLE);
        String extension = TextUtils2.getExtension(imagePath);
        // For png the video view is taken out and nulled, so setUserVisibleHint never plays
        // anything on an image page.
        if (extension.equals("png")) {
            if (videoView != null) {
                videoView.setVisibility(View.INVISIBLE);
                pageView.removeView(videoView);
                videoView = null;
            }
            Drawable drawable = FileUtils
                    .loadDrawableFromAssets(getActivity(), "img/" + imagePath);
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            }
        } else if (extension.equals("mp4")) {
            imageView.setVisibility(View.VISIBLE);
            pageView.removeView(imageView);
            imageView = null;
        }
        // A null text or title removes its view from its own parent, and the null field makes
        // updateViews skip it.
        if (text == null && bodyView != null) {
            ((ViewGroup) bodyView.getParent()).removeView(bodyView);
            bodyView = null;
        }
        if (title == null && titleView != null) {
            ((ViewGroup) titleView.getParent()).removeView(titleView);
            titleView = null;
        }
        return pageView;
    }

    /**
     * Runs only while isAdded() holds. The image is reloaded from assets/img on each call, and views
     * removed in onCreateView stay untouched.
     */
    public void updateViews() {
        if (isAdded()) {
            if (bodyView != null) {
                bodyView.setText(text);
            }
            if (titleView != null) {
                titleView.setText(title);
            }
            Drawable drawable = FileUtils.loadDrawableFromAssets(
                    getActivity(), "img/" + imagePath);
            if (drawable != null && imageView != null) {
                imageView.setImageDrawable(drawable);
                imageView.invalidate();
            }
        }
    }

}
