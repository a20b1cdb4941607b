/*
 * RelativeLayout that overlays numbered point markers on an image and pulses them. showPoints
 * takes the points from a CommentItemBean and inflates one marker per point. Each marker is placed
 * at the point's x and y rates multiplied by the image size and given a PointClickListener. After
 * that, every child view gets a bounce animation. Views are added but never removed here, so
 * repeated showPoints calls stack markers.
 */
package com.elrovo.artist.customview;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrovo.activitys.ArtistKnowlageActivity;
import com.elrovo.animation.PointAnimationListener;
import com.elrovo.animation.ScaleUpdateListener;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.CommentItemBean;
import com.elrovo.artist.bean.PointBean;
import com.elrovo.util.LogUtils;

import java.util.ArrayList;

public class KnowledgePointView extends RelativeLayout {

    /**
     * Starts as an empty list in the constructors, so the null check in showPoints only stops
     * layouts built in edit mode.
     */
    private ArrayList<PointBean> points;

    public KnowledgePointView(Context context) {
        super(context);
        if(!isInEditMode()) {
            initPoints();
        }
    }

    public KnowledgePointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            initPoints();
        }
    }

    /**
     * Builds a pulse in which scale goes from 1 to 1.2 and back to 1, each leg taking 300 ms after
     * a 600 ms delay, so one cycle ends 1200 ms after start().
     */
    private AnimatorSet createBounceAnimator(View target) {
        ValueAnimator pulse1 = ValueAnimator.ofFloat(1, 1.2f).setDuration(300);
        pulse1.addUpdateListener(new ScaleUpdateListener(target));

        ValueAnimator pulse2 = ValueAnimator.ofFloat(1.2f, 1).setDuration(300);
        pulse2.addUpdateListener(new ScaleUpdateListener(target));

        AnimatorSet animator = new AnimatorSet();
        animator.setStartDelay(600);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.playSequentially(pulse1, pulse2);
        animator.addListener(new PointAnimationListener());

        return animator;

    }

    private void initPoints() {
        points = new ArrayList<>();
    }

    private void addPointView(PointBean point, int imageWidth, int imageHeight, int index, View.OnClickListener listener) {
        if (point != null) {
            // Inflated without a parent, so the layout's root params are dropped and addView gives
            // the marker default RelativeLayout params.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.point_layout, null);
            ((TextView) view.findViewById(R.id.pointDescTV)).setText(String.valueOf(index));
            // 按图片尺寸比例定位知识点
            float x = (float) (imageWidth * point.pos.x_rate);
            // With an image height of 800 and a y_rate of 0.25, the marker's top-left lands at y
            // 200.
            float y = (float) (imageHeight * point.pos.y_rate);
            view.setX(x);
            view.setY(y);
            view.setOnClickListener(listener);
            addView(view);
        }
    }

    /**
     * Launches ArtistKnowlageActivity with the point, imageId under PhotoKey and uid under
     * PhotoId; CLEAR_TOP clears any activities above an existing instance.
     */
    private void openKnowledgePage(String imageId, PointBean point, String uid) {
        getContext().startActivity(new Intent(getContext(), ArtistKnowlageActivity.class)
                .putExtra("PlaceBean", point)
                .putExtra("PhotoKey", imageId)
                .putExtra("PhotoId", uid)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void startPointAnimations() {
        int count = getChildCount();
        if (count > 0) {
            // Every child gets its own AnimatorSet, including markers from earlier calls, so all
            // of them pulse together after the shared delay.
            for (int i = 0; i < count; i++) {
                AnimatorSet animator = createBounceAnimator(getChildAt(i));
                animator.start();
            }
        }
    }

    public void showPoints(CommentItemBean commentItemBean, int imageWidth, int imageHeight) {
        if (points == null || commentItemBean.points == null) {
            LogUtils.warn("", "没有老师点评");
        } else {
            LogUtils.debug("", "imageWidth= " + imageWidth + ";imageHeight= " + imageHeight);
            // This logs the list held before the replacement below, not the incoming points.
            LogUtils.debug("显示老师点评", points.toString());
            // commentItemBean must be non-null. This list replaces the one checked
            // above.
            points = commentItemBean.points;
            for (int i=0; i<points.size(); i++) {
                PointBean point = points.get(i);
                // Markers are numbered from 1, so the first point shows "1".
                addPointView(point, imageWidth, imageHeight, i+1, new PointClickListener(this, commentItemBean, point));
            }
            startPointAnimations();
        }
    }



}
