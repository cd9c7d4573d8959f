package com.davemorrissey.labs.subscaleview;

/**
 * Stand-in for the zoom listener of the scale image view library, written for this project.
 * SubsamplingScaleImageView calls a(true) when its scale goes above the minimum (fit) scale and
 * a(false) when it comes back to it.
 */
public interface k {

    void a(boolean zoomed);
}
