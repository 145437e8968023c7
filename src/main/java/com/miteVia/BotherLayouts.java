package com.miteVia;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.miteVia.views.IoUtilities;

public class BotherLayouts {
    public static ViewPlacement botherLayoutFromConfig(Context context, int number, int templateSize, int iconSize) {
        FrameLayout.LayoutParams bothLayoutParams = new FrameLayout.LayoutParams(templateSize, templateSize);
        if (number >= 10) {
            String filePath = IoUtilities.readFile(context, AppPaths.borderThemeFilePath("icon_bother" + number + "_tst"));
            if (filePath != null) {
                String[] parts = filePath.split(":");
                try {
                    float widthRatio = Float.parseFloat(parts[0]);
                    float heightRatio = Float.parseFloat(parts[1]);
                    // offsets as stored in config are already relative to template size
                    float leftRatio = Float.parseFloat(parts[2]);
                    float topRatio = Float.parseFloat(parts[3]);
                    int w = (int) (templateSize * widthRatio);
                    int h = (int) (templateSize * heightRatio);
                    bothLayoutParams = new FrameLayout.LayoutParams(w, h);
                    bothLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    bothLayoutParams.leftMargin = (int) (templateSize * leftRatio);
                    bothLayoutParams.topMargin = (int) (templateSize * topRatio);
                } catch (Exception E) {

                }
            }
        }
        else {
            bothLayoutParams = new FrameLayout.LayoutParams(templateSize, templateSize);
            bothLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            bothLayoutParams.leftMargin = (int) (0);
            bothLayoutParams.topMargin = (int) (0);
        }
        ViewPlacement p = new ViewPlacement(bothLayoutParams, bothLayoutParams.width, bothLayoutParams.height, bothLayoutParams.leftMargin, bothLayoutParams.topMargin);
        return p;
    }

    public static ViewPlacement botherLayoutForLevel(Context context, int number, int templateSize, int iconSize) {
        FrameLayout.LayoutParams bothLayoutParams = new FrameLayout.LayoutParams(templateSize, templateSize);
        if (number >= 7) {
            String filePath = IoUtilities.readFile(context, AppPaths.borderThemeFilePath("icon_bother" + number + "_tst"));
            if (filePath != null) {
                String[] parts = filePath.split(":");
                try {
                    float widthRatio = Float.parseFloat(parts[0]);
                    float heightRatio = Float.parseFloat(parts[1]);
                    float leftRatio = Float.parseFloat(parts[2]);
                    float topRatio = Float.parseFloat(parts[3]);
                    int w = (int) (templateSize * widthRatio);
                    int h = (int) (templateSize * heightRatio);
                    bothLayoutParams = new FrameLayout.LayoutParams(w, h);
                    bothLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    bothLayoutParams.leftMargin = (int) (templateSize * leftRatio);
                    bothLayoutParams.topMargin = (int) (templateSize * topRatio);
                } catch (Exception E) {

                }
            }
        }
        if (number == 6) {
            bothLayoutParams = new FrameLayout.LayoutParams((int) (templateSize * 1), (int) (templateSize * 1));
            bothLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            bothLayoutParams.leftMargin = (int) (templateSize * 0.0f);
            bothLayoutParams.topMargin = (int) (templateSize * 0.0f);
        }
        if (number == 5) {
            bothLayoutParams = new FrameLayout.LayoutParams((int) (templateSize * 0.89), (int) (templateSize * 0.89));
            bothLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            bothLayoutParams.leftMargin = (int) (templateSize * 0.05f);
            bothLayoutParams.topMargin = (int) (templateSize * 0.1f);
        }
        if (number == 4) {
            bothLayoutParams = new FrameLayout.LayoutParams((int) (templateSize * 0.72), (int) (templateSize * 0.72));
            bothLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            bothLayoutParams.leftMargin = (int) (templateSize * 0.14f);
            bothLayoutParams.topMargin = (int) (templateSize * 0.19f);
        }
        if (number == 3) {
            bothLayoutParams = new FrameLayout.LayoutParams((int) (templateSize * 0.91), (int) (templateSize * 0.91));
            bothLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            bothLayoutParams.leftMargin = (int) (templateSize * 0.04f);
            bothLayoutParams.topMargin = (int) (templateSize * 0.065f);
        }
        if (number == 2) {
            bothLayoutParams = new FrameLayout.LayoutParams((int) (templateSize * 0.85), (int) (templateSize * 0.85));
            bothLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            bothLayoutParams.leftMargin = (int) (templateSize * 0.075f);
            bothLayoutParams.topMargin = (int) (templateSize * 0.095f);
        }
        if (number == 1) {
            bothLayoutParams = new FrameLayout.LayoutParams((int) (templateSize * 1), (int) (templateSize * 1));
            bothLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            bothLayoutParams.topMargin = (int) (templateSize * 0.0f);
            bothLayoutParams.leftMargin = (int) (templateSize * 0.0f);

        }
        ViewPlacement p = new ViewPlacement(bothLayoutParams, bothLayoutParams.width, bothLayoutParams.height, bothLayoutParams.leftMargin, bothLayoutParams.topMargin);
        return p;
    }
}
