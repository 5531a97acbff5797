/*
 * Keeps one process-wide overlay view: a full-size RelativeLayout showing the launcher_mask
 * drawable. attachTo places it over a container, and fadeOutAndRemove later fades it out and
 * detaches it. The single instance holds the view between those calls, so attachTo must run before
 * fadeOutAndRemove has anything to act on. Each attachTo replaces the tracked view, so
 * fadeOutAndRemove only handles the latest one.
 */
package app.util;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.game.R;

public class GameStarter {
    @SuppressLint("StaticFieldLeak")
    private static GameStarter instance = new GameStarter();
    public static GameStarter getInstance() {
        return instance;
    }

    /**
     * Set by attachTo and cleared to null once the fade-out animation ends.
     */
    private View overlayView;

    public void attachTo(Activity activity, ViewGroup container) {
        overlayView = createOverlayView(activity);
        
        // Layout params are chosen by container type. In a FrameLayout the overlay fills the
        // container and is centered; in a RelativeLayout it gets full width, content height and
        // bottom alignment.
        if (container instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            container.addView(overlayView, params);
        } else if (container instanceof android.widget.RelativeLayout) {
            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(overlayView, params);
        } else {
            // Other containers receive the params set in createOverlayView, adapted by the
            // container if their type does not match.
            container.addView(overlayView);
        }
    }

    private View createOverlayView(Activity context) {
        android.widget.RelativeLayout pageView = new android.widget.RelativeLayout(context);
        pageView.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageView.setBackgroundResource(R.drawable.launcher_mask);
        return pageView;
    }

    public void fadeOutAndRemove() {
        // Nothing happens if no overlay was attached or it has already been detached.
        if (overlayView != null && overlayView.getParent() != null) {
            // Animates alpha from its current value to 0 over 500 ms. Removal waits for
            // onAnimationEnd, so the view stays visible while it fades.
            overlayView.animate()
                    .alpha(0f)
                    .setDuration(500)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Checked again because the view may have been detached while the
                            // animation ran.
                            if (overlayView != null && overlayView.getParent() != null) {
                                ((ViewGroup) overlayView.getParent()).removeView(overlayView);
                            }
                            overlayView = null;
                        }

                        // A cancelled fade leaves the view attached and still referenced.
                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .start();
        }
    }
}
