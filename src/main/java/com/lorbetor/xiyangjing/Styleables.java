/*
 * Holds the static attribute tables for two custom views, plus the position of each attribute
 * within its table.
 */
package com.lorbetor.xiyangjing;

/**
 * Wrapper for the list of indices to of R.styleable
 */
public final class Styleables {

    /**
     * The index constants are positions in the array above, so CropImageView_aspectRatioX = 2
     * picks its third entry.
     */
    public static final int[] CropImageView = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004 };
    public static final int CropImageView_aspectRatioX = 2;
    public static final int CropImageView_aspectRatioY = 3;
    public static final int CropImageView_fixAspectRatio = 1;
    public static final int CropImageView_guidelines = 0;
    public static final int CropImageView_imageResource = 4;
    /**
     * Same layout here: SubsamplingScaleImageView_src = 0 picks the first entry.
     */
    public static final int[] SubsamplingScaleImageView = { 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008 };
    public static final int SubsamplingScaleImageView_assetName = 1;
    public static final int SubsamplingScaleImageView_panEnabled = 2;
    public static final int SubsamplingScaleImageView_src = 0;
    public static final int SubsamplingScaleImageView_zoomEnabled = 3;
}
