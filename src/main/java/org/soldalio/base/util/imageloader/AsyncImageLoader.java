/*
 * Wraps Glide calls that load image URLs or local files into ImageViews. Each request is tied to
 * an Activity or Fragment passed per call, while the transformations use the context stored at
 * construction. The constructor fetches the shared Glide instance and raises its memory category
 * to HIGH. Variants add an error drawable, rounded corners, a circular crop or a listener, and
 * most request HIGH priority. Content URIs are first resolved to a file path through the content
 * resolver, then loaded with a file scheme prefix.
 */
package org.soldalio.base.util.imageloader;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestListener;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class AsyncImageLoader  {

    private static final String TAG_ADD_PATH_IMAGE = "file://";

    private Context mContext;
    private Glide mGlideInstance;

    public AsyncImageLoader(Context context) {
        init(context);
    }

    /**
     * Calling init again replaces the stored context used by later transformations and path
     * lookups.
     */
    public void init(Context context) {
        mContext = context;
        mGlideInstance = Glide.get(context);
        // Glide.get returns an application-wide singleton, so this memory setting applies to every
        // Glide user, not just this loader.
        mGlideInstance.setMemoryCategory(MemoryCategory.HIGH);
    }

    public synchronized void loadImage(String imageUrl, ImageView view, Activity activity) {
        // Glide.with binds the request to the activity's lifecycle, so the load is paused or
        // cancelled along with it.
        Glide.with(activity).load(imageUrl).priority(Priority.HIGH).into(view);
    }

    public void loadTransitionImage(ImageView view, String imageUrl, RequestListener listener, Activity activity) {
        // No fade animation is applied, and the caller's listener is told when loading succeeds or
        // fails, so it can act only once the image is set.
        Glide.with(activity).load(imageUrl).centerCrop().dontAnimate().listener(listener).into(view);
    }

    public synchronized void loadImage(String imageUrl, ImageView view, Activity activity, int errorResId) {
        // errorResId is shown in place of the image if the load fails.
        Glide.with(activity).load(imageUrl).error(errorResId).priority(Priority.HIGH).into(view);
    }

    public synchronized void loadImage(String imageUrl, ImageView view, Fragment fragment) {
        Glide.with(fragment).load(imageUrl).priority(Priority.HIGH).into(view);
    }
    public synchronized void loadRoundedImage(String imageUrl, ImageView view, Activity activity, int radius) {
        // Rounds all corners by radius pixels with a margin of 0; unlike the Fragment variant, no
        // priority is set here.
        Glide.with(activity).load(imageUrl)
                .bitmapTransform(new RoundedCornersTransformation(mContext, radius, 0))
                .into(view);
    }

    public synchronized void loadRoundedImage(String imageUrl, ImageView view, Fragment fragment, int radius) {
        // Same transformation as the activity variant, but configured across separate statements
        // and with HIGH priority added.
        DrawableTypeRequest<String> request = Glide.with(fragment).load(imageUrl);
        request.bitmapTransform(new RoundedCornersTransformation(mContext, radius, 0));
        request.priority(Priority.HIGH).into(view);
    }

    public synchronized void loadCircle(String imageUrl, ImageView view, Activity activity) {
        Glide.with(activity).load(imageUrl)
                .priority(Priority.HIGH)
                .bitmapTransform(new FitCircleTransformation(mContext))
                .into(view);
    }

    public synchronized void loadCircle(String imageUrl, ImageView view, Fragment fragment) {
        Glide.with(fragment).load(imageUrl)
                .priority(Priority.HIGH)
                .bitmapTransform(new FitCircleTransformation(mContext))
                .into(view);
    }

    public synchronized void loadAvatarImage(String imageUrl, ImageView view, int errorResId, Activity activity) {
        Log.e(AsyncImageLoader.class.getName(), "path = " + imageUrl);
        Glide.with(activity).load(imageUrl).error(errorResId).priority(Priority.HIGH).into(view);
    }

    public synchronized void loadAvatarImage(String imageUrl, ImageView view, int errorResId, Fragment fragment) {
        Log.e(AsyncImageLoader.class.getName(), "path = " + imageUrl);
        Glide.with(fragment).load(imageUrl).error(errorResId).priority(Priority.HIGH).into(view);
    }

    public boolean loadImageByUri(ImageView imageView, Uri selectedImageUri, Activity activity) {
        // The path is resolved with the stored context, while the load itself is tied to the given
        // activity.
        String path = getRealPathFromURI(mContext,selectedImageUri);

        // False means no path was found and nothing was loaded; true only means a request was
        // issued, not that the image decoded.
        if (path != null) {
            Glide.with(activity).load(TAG_ADD_PATH_IMAGE + path).into(imageView);
            return true;

        } else
            return false;
    }

    // Resolves the file path behind a content URI via its "_data" column.
    public String getRealPathFromURI(Context context, Uri uri) {
        // A query with no projection asks for all columns, including the data column read below.
        Cursor cursor = context.getContentResolver().query(uri, null, null,
                null, null);

        if (cursor == null) {
            // Without a cursor, the URI's own path is returned; for a file URI this is its file
            // system path.
            return uri.getPath();

        } else {
            // Only the first row is read, and the cursor is closed before the value is returned.
            // Without a row or a data column there is no path.
            boolean hasRow = cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

            String realPath = hasRow && index != -1 ? cursor.getString(index) : null;

            cursor.close();
            return realPath;
        }
    }

    public synchronized void clear(ImageView view){
        // Cancels any pending Glide request for this view and releases the resource it held.
        Glide.clear(view);
    }

}
