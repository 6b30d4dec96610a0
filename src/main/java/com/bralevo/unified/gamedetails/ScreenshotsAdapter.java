/*
 * A RecyclerView adapter that shows one item per screenshot URI. Each item has two stacked images.
 * The background gets the optional style and the placeholder drawable, and the front image is
 * loaded from the URI over it. Both are set again on every bind, because holders are recycled
 * between positions.
 */
package com.bralevo.unified.gamedetails;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.utils.GlideImageProvider;
import com.bralevo.unified.utils.StyleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's screenshots in a horizontal list. Each one shows the placeholder on the styled
 * background until its image has loaded.
 */
public class ScreenshotsAdapter extends RecyclerView.Adapter<ScreenshotsAdapter.ScreenshotViewHolder> {

    private final List<Uri> screenshots;
    private final String placeholderImage;
    private final Style backgroundStyle;

    /**
     * @param placeholderImage drawable name of the placeholder
     * @param backgroundStyle  style of the screenshot background, may be null
     */
    public ScreenshotsAdapter(List<Uri> screenshots, String placeholderImage, Style backgroundStyle) {
        // A null list is replaced by an empty one, so getItemCount returns 0 instead of failing.
        this.screenshots = screenshots != null ? screenshots : new ArrayList<Uri>();
        this.placeholderImage = placeholderImage;
        this.backgroundStyle = backgroundStyle;
    }

    @Override
    public ScreenshotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_details_screenshot, parent, false);
        return new ScreenshotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScreenshotViewHolder holder, int position) {
        // The style and the placeholder are each optional and are applied only when given.
        if (backgroundStyle != null) {
            StyleHelper.applyViewStyle(holder.background, backgroundStyle);
        }
        if (placeholderImage != null) {
            AndroidUtils.setPlaceholder(holder.background, placeholderImage);
        }
        // The front image is cleared before loading, so a recycled holder doesn't keep showing the
        // previous screenshot while the new one loads. The placeholder background shows through in
        // the meantime.
        holder.image.setImageDrawable(null);
        GlideImageProvider.ImageLoaderBuilder.forView(holder.image)
                .path(screenshots.get(position))
                .build();
    }

    @Override
    public int getItemCount() {
        return screenshots.size();
    }

    static class ScreenshotViewHolder extends RecyclerView.ViewHolder {

        final ImageView background;
        final ImageView image;

        ScreenshotViewHolder(View itemView) {
            super(itemView);
            // The background image view carries the style and the placeholder; the image view
            // holds the loaded screenshot.
            background = (ImageView) itemView.findViewById(R.id.screenshot_background);
            image = (ImageView) itemView.findViewById(R.id.screenshot_image);
        }
    }
}
