/*
 * Turns an effect choice into a ready GPUImage filter and lets a 0 to 100 slider value retune it.
 * createFilter builds a new filter on each call. Several types share one filter class with the
 * same starting values, and the blend types also get a second input image. A FilterAdjuster wraps
 * one filter and, by testing its class, maps the slider percentage linearly onto that filter's
 * parameter range; filters it does not recognise are left untouched.
 */
package com.miteVia;

import android.content.Context;
import android.graphics.PointF;

import com.miteVia.collagephoto.CollageUtils;

import jp.co.cyberagent.android.gpuimage.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMixBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageStretchDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/** The photo editor's effects: each type's GPUImage filter (after the GPUImage sample's filter tools) and its adjuster. */
public class FilterEffects {

    // toString() is the name: it names the icon asset icon_effect/<NAME>.png
    public enum FilterType {
        NONE, STRECHT, OIL1, CARTOON1, CARTOON2, CARTOON3, CARTOON4, CONTRAST, GRAYSCALE, HUE,
        I_1977, I_AMARO, I_BRANNAN, I_INKWELL, I_LORDKELVIN, I_RISE, I_SIERRA, I_VALENCIA,
        LOOKUP_AMATORKA, MONOCHROME, PIXELATION, POSTERIZE, SATURATION, SEPIA, SHARPEN, SOBEL_EDGE_DETECTION,
        TONE_CURVE, VIGNETTE, WHITE_BALANCE, BLEND_ADD, BLEND_ALPHA, BLEND_COLOR, BLEND_COLOR_DODGE,
        BRIGHTNESS, BLEND_DISSOLVE, EXPOSURE
    }

    public static GPUImageFilter createFilter(Context context, FilterType type) {
        switch (type) {
            case STRECHT:
                return new GPUImageStretchDistortionFilter();
            case OIL1:
                // no stock "oil" filter: Kuwahara is GPUImage's oil-painting filter
                return new GPUImageKuwaharaFilter();
            case CARTOON1:
            case CARTOON2:
            case CARTOON3:
            case CARTOON4:
                // no stock "cartoon" filter: Toon is GPUImage's cartoon look (the presets set its edge threshold)
                return new GPUImageToonFilter();
            case CONTRAST:
                // 2.0 is the top of the adjuster's 0 to 2 contrast range, the value a slider at
                // 100 would give.
                return new GPUImageContrastFilter(2.0f);
            case GRAYSCALE:
            case I_INKWELL:
                // Instagram's Inkwell (not in stock GPUImage) is a black-and-white look: grayscale
                return new GPUImageGrayscaleFilter();
            case HUE:
                // 90 degrees equals a slider at 25 on the adjuster's 0 to 360 hue range.
                return new GPUImageHueFilter(90.0f);
            case I_LORDKELVIN:
                // Instagram's Lord Kelvin (not in stock GPUImage) is a warm cast: white balance
                return new GPUImageWhiteBalanceFilter(6500.0f, 0.0f);
            case I_1977:
            case I_AMARO:
            case I_BRANNAN:
            case I_RISE:
            case I_SIERRA:
            case I_VALENCIA:
            case TONE_CURVE:
                // the other Instagram looks (not in stock GPUImage) are colour curves: the tone-curve filter
                return new GPUImageToneCurveFilter();
            case LOOKUP_AMATORKA:
                // the Amatorka lookup table image of the GPUImage sample is not bundled with the app, and a lookup
                // filter without its table renders black: a colour curve, as for the Instagram looks
                return new GPUImageToneCurveFilter();
            case MONOCHROME:
                // Intensity 1 is full strength; the array gives red, green, blue and alpha of the
                // tone applied.
                return new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
            case PIXELATION:
                return new GPUImagePixelationFilter();
            case POSTERIZE:
                // Starts at 10 colour levels; the adjuster ranges from 1 to 50.
                return new GPUImagePosterizeFilter(10);
            case SATURATION:
                return new GPUImageSaturationFilter(1.0f);
            case SEPIA:
                return new GPUImageSepiaFilter();
            case SHARPEN:
                return new GPUImageSharpenFilter();
            case SOBEL_EDGE_DETECTION:
                return new GPUImageSobelEdgeDetection();
            case VIGNETTE:
                // Vignette centred in the image, black, with start 0.3 and end 0.75; the adjuster
                // moves only the start.
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
            case WHITE_BALANCE:
                // 5000 K is the middle of the adjuster's range, a slider at 50.
                return new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
            case BLEND_ADD:
                return blend(context, new GPUImageAddBlendFilter());
            case BLEND_ALPHA:
                // The alpha and dissolve blends start at a 0.5 mix, the middle of the adjuster's 0
                // to 1 mix range.
                return blend(context, new GPUImageAlphaBlendFilter(0.5f));
            case BLEND_COLOR:
                return blend(context, new GPUImageColorBlendFilter());
            case BLEND_COLOR_DODGE:
                return blend(context, new GPUImageColorDodgeBlendFilter());
            case BLEND_DISSOLVE:
                return blend(context, new GPUImageDissolveBlendFilter(0.5f));
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(1.5f);
            case EXPOSURE:
                // Exposure 0 is the middle of the adjuster's -10 to 10 range, a slider at 50.
                return new GPUImageExposureFilter(0.0f);
            // NONE is the only type without a case; it gets a plain GPUImageFilter, which passes
            // the image through.
            default:
                return new GPUImageFilter();
        }
    }

    // the blends' second image: the app's first bokeh picture
    private static GPUImageFilter blend(Context context, GPUImageTwoInputFilter filter) {
        // A new bitmap is decoded from the asset for every blend filter built and becomes that
        // filter's second input.
        filter.setBitmap(CollageUtils.decodeAssetBitmap(context, "boke/boke1.jpg"));
        return filter;
    }

    /**
     * Holds one filter for its lifetime; each adjust call writes straight into that filter's
     * parameter.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        // percentage 0..100 mapped onto the filter's range; no-op for a filter without a parameter
        public void adjust(int percentage) {
            // The instanceof chain picks the one setter for the filter's class. The mix branch
            // catches every blend that extends GPUImageMixBlendFilter, while filters such as
            // stretch, Kuwahara, grayscale and tone curve match nothing. Percentages outside 0 to
            // 100 are not clamped: 150 on contrast gives 3.0.
            if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(range(percentage, 0.0f, 360.0f));
            } else if (filter instanceof GPUImageToonFilter) {
                ((GPUImageToonFilter) filter).setThreshold(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageMonochromeFilter) {
                ((GPUImageMonochromeFilter) filter).setIntensity(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImagePixelationFilter) {
                ((GPUImagePixelationFilter) filter).setPixel(range(percentage, 1.0f, 100.0f));
            } else if (filter instanceof GPUImagePosterizeFilter) {
                ((GPUImagePosterizeFilter) filter).setColorLevels((int) range(percentage, 1.0f, 50.0f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageSepiaFilter) {
                ((GPUImageSepiaFilter) filter).setIntensity(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4.0f, 4.0f));
            } else if (filter instanceof GPUImageSobelEdgeDetection) {
                ((GPUImageSobelEdgeDetection) filter).setLineSize(range(percentage, 0.0f, 5.0f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                ((GPUImageWhiteBalanceFilter) filter).setTemperature(range(percentage, 2000.0f, 8000.0f));
            } else if (filter instanceof GPUImageMixBlendFilter) {
                ((GPUImageMixBlendFilter) filter).setMix(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1.0f, 1.0f));
            } else if (filter instanceof GPUImageExposureFilter) {
                ((GPUImageExposureFilter) filter).setExposure(range(percentage, -10.0f, 10.0f));
            }
        }

        /**
         * Linear map: percentage 0 gives start and 100 gives end. Example: 50 on sharpen's -4 to 4
         * gives 8 * 50 / 100 - 4 = 0. Posterize casts afterwards, so 50 on 1 to 50 gives 25.5,
         * stored as 25 levels.
         */
        private float range(int percentage, float start, float end) {
            return (end - start) * percentage / 100.0f + start;
        }
    }
}
