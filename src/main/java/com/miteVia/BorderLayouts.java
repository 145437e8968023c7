/*
 * Works out where a border image sits inside a square template of templateSize pixels and returns
 * a ViewPlacement built from FrameLayout parameters plus the width, height and left and top
 * margins read back from them. Sizes and offsets are fractions of templateSize. For the higher
 * border numbers they come from a colon-separated text file of four ratios in the border theme
 * folder, and for the lower ones they are fixed in code. The two methods differ only in where the
 * file-based range begins (10 or 7) and in what the low numbers get.
 */
package com.miteVia;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.miteVia.views.IoUtilities;

public class BorderLayouts {
    /**
     * Numbers from 10 up take their placement from the file; lower numbers fill the whole template
     * from the corner.
     */
    public static ViewPlacement borderLayoutFromConfig(Context context, int number, int templateSize, int iconSize) {
        FrameLayout.LayoutParams borderParams = new FrameLayout.LayoutParams(templateSize, templateSize);
        if (number >= 10) {
            String config = IoUtilities.readFile(context, AppPaths.borderThemeFilePath("icon_bother" + number + "_tst"));
            if (config != null) {
                // Fewer than four parts, or a part that is not a number, throws inside the try and
                // keeps the starting parameters: full template size, margins 0 and no gravity.
                String[] parts = config.split(":");
                try {
                    float widthRatio = Float.parseFloat(parts[0]);
                    float heightRatio = Float.parseFloat(parts[1]);
                    // offsets as stored in config are already relative to template size
                    float leftRatio = Float.parseFloat(parts[2]);
                    float topRatio = Float.parseFloat(parts[3]);
                    // Example: templateSize 300 and a file reading 0.8:0.9:0.1:0.05 give a 240 by
                    // 270 border at left 30, top 15; the casts truncate.
                    int w = (int) (templateSize * widthRatio);
                    int h = (int) (templateSize * heightRatio);
                    borderParams = new FrameLayout.LayoutParams(w, h);
                    // TOP|LEFT gravity makes the margins offset the border from the parent's
                    // top-left corner.
                    borderParams.gravity = Gravity.TOP | Gravity.LEFT;
                    borderParams.leftMargin = (int) (templateSize * leftRatio);
                    borderParams.topMargin = (int) (templateSize * topRatio);
                } catch (Exception e) {

                }
            }
        }
        else {
            borderParams = new FrameLayout.LayoutParams(templateSize, templateSize);
            borderParams.gravity = Gravity.TOP | Gravity.LEFT;
            borderParams.leftMargin = 0;
            borderParams.topMargin = 0;
        }
        return new ViewPlacement(borderParams, borderParams.width, borderParams.height, borderParams.leftMargin, borderParams.topMargin);
    }

    /**
     * Numbers from 7 up read the file as above, 1 to 6 use fixed ratios, and 0, negatives and a
     * failed file keep the starting full-size parameters; each if tests a single value, so at most
     * one of them replaces those parameters.
     */
    public static ViewPlacement borderLayoutForLevel(Context context, int number, int templateSize, int iconSize) {
        FrameLayout.LayoutParams borderParams = new FrameLayout.LayoutParams(templateSize, templateSize);
        if (number >= 7) {
            String config = IoUtilities.readFile(context, AppPaths.borderThemeFilePath("icon_bother" + number + "_tst"));
            if (config != null) {
                String[] parts = config.split(":");
                try {
                    float widthRatio = Float.parseFloat(parts[0]);
                    float heightRatio = Float.parseFloat(parts[1]);
                    float leftRatio = Float.parseFloat(parts[2]);
                    float topRatio = Float.parseFloat(parts[3]);
                    int w = (int) (templateSize * widthRatio);
                    int h = (int) (templateSize * heightRatio);
                    borderParams = new FrameLayout.LayoutParams(w, h);
                    borderParams.gravity = Gravity.TOP | Gravity.LEFT;
                    borderParams.leftMargin = (int) (templateSize * leftRatio);
                    borderParams.topMargin = (int) (templateSize * topRatio);
                } catch (Exception e) {

                }
            }
        }
        if (number == 6) {
            borderParams = new FrameLayout.LayoutParams(templateSize, templateSize);
            borderParams.gravity = Gravity.TOP | Gravity.LEFT;
            borderParams.leftMargin = (int) (templateSize * 0.0f);
            borderParams.topMargin = (int) (templateSize * 0.0f);
        }
        if (number == 5) {
            // Example: templateSize 200 gives 178 by 178 at left 10, top 20; width and height use
            // double ratios, the margins float ones, and all are truncated.
            borderParams = new FrameLayout.LayoutParams((int) (templateSize * 0.89), (int) (templateSize * 0.89));
            borderParams.gravity = Gravity.TOP | Gravity.LEFT;
            borderParams.leftMargin = (int) (templateSize * 0.05f);
            borderParams.topMargin = (int) (templateSize * 0.1f);
        }
        if (number == 4) {
            borderParams = new FrameLayout.LayoutParams((int) (templateSize * 0.72), (int) (templateSize * 0.72));
            borderParams.gravity = Gravity.TOP | Gravity.LEFT;
            borderParams.leftMargin = (int) (templateSize * 0.14f);
            borderParams.topMargin = (int) (templateSize * 0.19f);
        }
        if (number == 3) {
            borderParams = new FrameLayout.LayoutParams((int) (templateSize * 0.91), (int) (templateSize * 0.91));
            borderParams.gravity = Gravity.TOP | Gravity.LEFT;
            borderParams.leftMargin = (int) (templateSize * 0.04f);
            borderParams.topMargin = (int) (templateSize * 0.065f);
        }
        if (number == 2) {
            borderParams = new FrameLayout.LayoutParams((int) (templateSize * 0.85), (int) (templateSize * 0.85));
            borderParams.gravity = Gravity.TOP | Gravity.LEFT;
            borderParams.leftMargin = (int) (templateSize * 0.075f);
            borderParams.topMargin = (int) (templateSize * 0.095f);
        }
        if (number == 1) {
            borderParams = new FrameLayout.LayoutParams(templateSize, templateSize);
            borderParams.gravity = Gravity.TOP | Gravity.LEFT;
            borderParams.topMargin = (int) (templateSize * 0.0f);
            borderParams.leftMargin = (int) (templateSize * 0.0f);

        }
        return new ViewPlacement(borderParams, borderParams.width, borderParams.height, borderParams.leftMargin, borderParams.topMargin);
    }
}
