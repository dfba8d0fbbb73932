/*
 * Small UI helpers shared by the screens: setting drawables, copying text with a toast, and
 * showing a round avatar. The avatar loads a portal photo with Glide and falls back to initials
 * drawn from the name.
 */
package com.jalvodex.message.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jalvodex.message.R;
import com.jalvodex.message.repository.prefs.AccountUtils;

import org.apache.commons.lang3.StringUtils;

public class Tools {

    private static final String PHOTO_URL = "https://portal.example/info/drv_get_data.php?requestType=getPhoto&photoId=";

    /**
     * Makes the view visible as well: a file row may have hidden the icon for an image before.
     */
    public static void setImageResource(Context context, ImageView imageView, int resId) {
        imageView.setVisibility(View.VISIBLE);
        // AppCompatResources is used so vector drawables load on all supported versions.
        imageView.setImageDrawable(AppCompatResources.getDrawable(context, resId));
    }

    public static void copyText(Context context, String text) {
        // With null text nothing is copied and no toast is shown.
        if (text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text also serves as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        Toast.makeText(context, R.string.util_text_copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Without a photo id the initials are shown; otherwise the portal photo is loaded as a circle,
     * and the initials come back if it fails to load.
     */
    public static void displayRoundAvatar(Context context, ImageView photoView, TextView shortNameView,
                                          String photoId, String name) {
        // The initials are always set first, so the fallback is ready if the photo fails to load
        // later.
        shortNameView.setText(getInitials(name));
        // Clears any earlier request on this view, so a recycled row cannot receive a late photo
        // meant for another person.
        Glide.with(context).clear(photoView);
        if (StringUtils.isEmpty(photoId)) {
            photoView.setVisibility(View.GONE);
            shortNameView.setVisibility(View.VISIBLE);
            return;
        }
        photoView.setVisibility(View.VISIBLE);
        shortNameView.setVisibility(View.GONE);
        Glide.with(context)
                .load(ServerSetting.apply(PHOTO_URL + photoId + "&token=" + AccountUtils.getToken(context)))
                .apply(RequestOptions.circleCropTransform())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        photoView.setVisibility(View.GONE);
                        shortNameView.setVisibility(View.VISIBLE);
                        // Returning false lets Glide go on with its normal failure handling after
                        // the views are switched.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the image into the view itself.
                        return false;
                    }
                })
                .into(photoView);
    }

    /**
     * First letters of the first two words, e.g. "Иван Петров" gives "ИП".
     */
    private static String getInitials(String name) {
        if (StringUtils.isBlank(name)) {
            return "";
        }
        StringBuilder initials = new StringBuilder();
        // The name is trimmed and split on runs of whitespace, so no word is empty and charAt(0)
        // is safe; "anna maria lopez" gives "am", then "AM".
        for (String word : name.trim().split("\\s+")) {
            initials.append(word.charAt(0));
            if (initials.length() == 2) {
                break;
            }
        }
        // Upper-cased with the default locale.
        return initials.toString().toUpperCase();
    }
}
