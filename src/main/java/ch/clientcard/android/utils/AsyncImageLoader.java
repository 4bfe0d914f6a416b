package ch.clientcard.android.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ch.clientcard.android.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * The app's image loader: the base library's loader on the application context, with a result
 * callback and a progress bar that shows while an image loads.
 */
public class AsyncImageLoader extends org.soldalio.base.util.imageloader.AsyncImageLoader {

    private static AsyncImageLoader instance;

    private final Context mAppContext;

    private AsyncImageLoader(Context context) {
        super(context);
        mAppContext = context;
    }

    public static synchronized AsyncImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AsyncImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Loads imageUrl into view at sizeMultiplier of the view's size; progressBar and callback may
     * be null.
     */
    public void loadImage(String imageUrl, ImageView view, ProgressBar progressBar, Callback callback, float sizeMultiplier) {
        Glide.with(mAppContext).load(imageUrl).sizeMultiplier(sizeMultiplier)
                .listener(listener(progressBar, callback)).into(view);
    }

    /**
     * Loads imageUrl with rounded corners; the caller sizes the view to aspectRatio.
     */
    public void loadTransformImage(String imageUrl, ImageView view, ProgressBar progressBar, Callback callback, Float aspectRatio) {
        int radius = mAppContext.getResources().getDimensionPixelSize(R.dimen.reward_corner_radius);
        Glide.with(mAppContext).load(imageUrl)
                .bitmapTransform(new RoundedCornersTransformation(mAppContext, radius, 0))
                .listener(listener(progressBar, callback)).into(view);
    }

    private RequestListener<String, GlideDrawable> listener(final ProgressBar progressBar, final Callback callback) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        return new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                done(false);
                // A callback's own failure image must not be replaced by Glide's (empty) one.
                return callback != null;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                done(true);
                return false;
            }

            private void done(boolean success) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (callback != null) {
                    if (success) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
        };
    }

    public interface Callback {
        void onSuccess();

        void onFailure();
    }
}
