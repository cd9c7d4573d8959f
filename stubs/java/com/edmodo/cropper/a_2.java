package com.edmodo.cropper;

/**
 * Stand-in for the touch listener of the crop view library, written for this project.
 * CropImageView calls b_() when the user puts a finger on the crop rectangle and starts a drag,
 * and a_() when the finger is lifted again.
 */
public interface a_2 {

    /** The drag of the crop rectangle has ended (finger up or cancelled). */
    void a_();

    /** A drag of the crop rectangle has started (finger down on an edge, a corner or inside). */
    void b_();
}
