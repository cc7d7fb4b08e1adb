package com.dormelio.util.image;

import java.awt.image.ImageFilter;

/**
 * An image filter that is put in a chain of image sources: each image the
 * filter is applied to, through a FilteredImageSource, gets its own copy
 * of the filter, so one filter serves many images.
 */
public class ChainableImageFilter extends ImageFilter
{
}
