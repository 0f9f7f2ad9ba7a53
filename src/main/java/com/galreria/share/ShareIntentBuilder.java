/*
 * Carries share data inside a neutral intent and later turns it into an intent a chosen app
 * understands. The builder stores text, url, mime type and image paths as extras under its own
 * keys, and the static getters read them back, returning null for a null intent. toTargetIntent
 * copies the component, picks single or multiple send by image count, turns paths into
 * FileProvider uris and merges content with the url into the standard text extra.
 */
package com.galreria.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.galreria.framework.AppContext;
import com.galreria.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class ShareIntentBuilder {
    /**
     * Extra keys shared by build and the getters; changing one stops intents built with the old
     * key from being read.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_MIME_TYPE = "mine_type";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_URL = "url";

    private String title;
    private String content;
    private String mimeType;
    private String url;
    /**
     * Sent only when non-empty, so getImagesExtra returns null for an intent built without images.
     */
    private ArrayList<String> images = new ArrayList<String>();

    private ShareIntentBuilder() {
    }

    /**
     * The only way to get a builder, since the constructor is private.
     */
    public static ShareIntentBuilder create() {
        return new ShareIntentBuilder();
    }

    public static String getTitleExtra(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra(KEY_TITLE);
    }

    public ShareIntentBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public static String getContentExtra(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra(KEY_CONTENT);
    }

    public ShareIntentBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public static String getUrlExtra(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra(KEY_URL);
    }

    public ShareIntentBuilder setMimeType(String type) {
        this.mimeType = type;
        return this;
    }

    public static String getMimeTypeExtra(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra(KEY_MIME_TYPE);
    }

    public static ArrayList<String> getImagesExtra(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getStringArrayListExtra(KEY_IMAGE);
    }

    /**
     * True only for two or more images; null or a single image gives false.
     */
    public static boolean hasMultipleImages(Intent intent) {
        ArrayList<String> images = getImagesExtra(intent);
        return images != null && images.size() > 1;
    }

    public Intent build() {
        Intent intent = new Intent();
        // Set as the intent type and also copied into an extra, which toTargetIntent reads back.
        intent.setType(mimeType);
        intent.setAction(Intent.ACTION_SEND);
        // Title and url are put in even when null.
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_MIME_TYPE, mimeType);

        intent.putExtra(KEY_CONTENT, content);

        if (!images.isEmpty()) {
            intent.putStringArrayListExtra(KEY_IMAGE, images);
        }

        return intent;
    }

    public static Intent toTargetIntent(Intent intent) {
        Intent shareIntent = new Intent();
        shareIntent.setComponent(intent.getComponent());
        // Lets startActivity work from a context that is not an activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ArrayList<String> images = getImagesExtra(intent);

        // No images gives plain ACTION_SEND, one image a single EXTRA_STREAM uri, several a uri
        // list with ACTION_SEND_MULTIPLE. The uris are the app's content uris, which the target
        // may read.
        if (images == null || images.isEmpty()) {
            shareIntent.setAction(Intent.ACTION_SEND);
        } else if (images.size() == 1) {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, toContentUri(images.get(0)));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (String path : images) {
                uris.add(toContentUri(path));
            }
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        String mimeType = getMimeTypeExtra(intent);
        // A null mime type leaves the type unset.
        shareIntent.setType(mimeType);


        String content = getContentExtra(intent);
        String url = getUrlExtra(intent);

        String title = getTitleExtra(intent);
        // An empty or missing title adds no subject.
        if (StringUtils.hasText(title)) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }

        // Content and url join with a space, so "Hi" and "u" give "Hi u"; a url alone becomes the
        // text; neither gives no text extra.
        if (StringUtils.hasText(content)) {
            if (StringUtils.hasText(url)) {
                content += " " + url;
            }
        } else if (StringUtils.hasText(url)) {
            content = url;
        }

        if (StringUtils.hasText(content)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            // The same text also goes under two app-specific keys, only when there is text.
            shareIntent.putExtra("Kdescription", content);

            shareIntent.putExtra("hide_if_no_img", false);
        }

        return shareIntent;
    }

    /** A file uri may not leave the app; the manifest's FileProvider serves the file instead. */
    private static Uri toContentUri(String path) {
        // The authority must match the provider declared in the manifest; getUriForFile throws
        // IllegalArgumentException for a path outside its configured roots.
        Context context = AppContext.getContext();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }
}
