/*
 * Each start adds numberOfRipples circles at the centre. Each circle is driven by its own
 * endlessly repeating ValueAnimator, whose fraction from 0 to 1 sets the radius to that share of
 * distance and lowers the fill alpha toward zero. Count, stroke and duration are read only when
 * the circles are made, so they must be set before start. Distance, fill colour and transparency
 * are read on every frame, so changing them also changes running ripples. stop cancels and removes
 * everything held in the two lists, then empties them, so a later start begins afresh.
 */
package com.lanrara.dac.location;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Ripple circles that grow from a point on the map to a distance in metres and fade as they grow,
 * one after another, over and over.
 */
public class MapRipple {

    private final GoogleMap googleMap;
    private LatLng latLng;
    private int numberOfRipples = 1;
    private int fillColor = Color.TRANSPARENT;
    private int strokeColor = Color.BLACK;
    private int strokeWidth = 10;
    /**
     * Metres: the radius each circle reaches at fraction 1.
     */
    private double distance = 2000;
    /**
     * Milliseconds for one ripple to grow from 0 to distance.
     */
    private long rippleDuration = 12000;
    /**
     * Multiplies the fill colour's alpha; 0.5 halves it at the start of each ripple.
     */
    private float transparency = 0.5f;
    private final List<Circle> circles = new ArrayList<>();
    private final List<ValueAnimator> animators = new ArrayList<>();
    /**
     * Set by start and cleared by stop; start does not read it, so a second start adds another set
     * of circles.
     */
    private boolean isAnimationRunning = false;

    public MapRipple(GoogleMap googleMap, LatLng latLng, Context context) {
        this.googleMap = googleMap;
        this.latLng = latLng;
    }

    public void withNumberOfRipples(int numberOfRipples) {
        this.numberOfRipples = numberOfRipples;
    }

    public void withFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void withStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void withStrokewidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void withDistance(double distance) {
        this.distance = distance;
    }

    public void withRippleDuration(long rippleDuration) {
        this.rippleDuration = rippleDuration;
    }

    public void withTransparency(float transparency) {
        this.transparency = transparency;
    }

    /**
     * Moves the circles, running or not, to a new centre.
     */
    public void withLatLng(LatLng latLng) {
        this.latLng = latLng;
        for (Circle circle : circles) {
            circle.setCenter(latLng);
        }
    }

    public boolean isAnimationRunning() {
        return isAnimationRunning;
    }

    public void startRippleMapAnimation() {
        for (int i = 0; i < numberOfRipples; i++) {
            final Circle circle = googleMap.addCircle(new CircleOptions().center(latLng).radius(0)
                    .fillColor(fillColor).strokeColor(strokeColor).strokeWidth(strokeWidth));
            // Runs from 0 to 1 so that one value scales both the radius and the fade.
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(rippleDuration);
            // Each repeat starts again at 0 with no new start delay, so the staggering set below
            // is kept run after run.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // Ripples start evenly apart, so with 3 over 12 s a new one starts every 4 s.
            animator.setStartDelay(i * rippleDuration / numberOfRipples);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    circle.setRadius(distance * fraction);
                    // Only the fill fades and the stroke keeps its colour. With the default
                    // transparent fill the alpha is 0, so only the stroke shows. Example: fill
                    // alpha 200, transparency 0.5 and fraction 0.25 give (int)(200 × 0.5 × 0.75) =
                    // 75.
                    int alpha = (int) (Color.alpha(fillColor) * transparency * (1 - fraction));
                    circle.setFillColor(Color.argb(alpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)));
                }
            });
            animator.start();
            // Kept so that withLatLng can move the circles and stop can remove them.
            circles.add(circle);
            animators.add(animator);
        }
        isAnimationRunning = true;
    }

    public void stopRippleMapAnimation() {
        for (ValueAnimator animator : animators) {
            // Cancelling first stops the updates, so no listener sets the radius of a circle that
            // has already been removed.
            animator.cancel();
        }
        for (Circle circle : circles) {
            circle.remove();
        }
        animators.clear();
        circles.clear();
        isAnimationRunning = false;
    }
}
