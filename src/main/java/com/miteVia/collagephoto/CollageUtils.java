/*
 * Static helpers for an Android collage screen fall into four groups. The first copies a tree of
 * bundled assets onto disk through copyAssets and its recursive walker, which rely on the stream
 * helpers. The second decodes bitmaps from assets or files, either directly, downsampled by powers
 * of two, or through the com.github.a.a instance. The third builds views whose layout params set a
 * size, two margins and a gravity, and the fourth draws a view into a bitmap or rescales a bitmap.
 * The class holds no fields, so no state carries between calls and the methods can be called in
 * any order.
 */
package com.miteVia.collagephoto;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CollageUtils {
    // Method to copy assets from the given asset path to outPath
    public static void copyAssets(Context context, AssetManager assetManager, String path, String outPath)
            throws IOException {
        context.getExternalFilesDir(null);
        // The walk starts at path inside the assets, and each file found is written below outPath
        // with the same relative layout.
        copyAssetsRecursive(context, assetManager, path, outPath);
    }

    public static void closeQuietly(OutputStream out) {
        try {
            // A null stream is skipped, and a failing close is swallowed, so callers can close on
            // every exit path without their own try block.
            if (out != null) out.close();
        } catch (IOException ignored) {
        }
    }

    public static void closeQuietly(InputStream in) {
        try {
            if (in != null) in.close();
        } catch (IOException ignored) {
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Data moves in chunks of at most 1024 bytes until read returns -1 at end of stream;
        // neither stream is closed here.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static void copyAndClose(InputStream in, OutputStream out)
            throws IOException {
        // Both streams are closed only after copyStream returns; if copying throws, the exception
        // propagates and neither stream is closed by this method.
        copyStream(in, out);
        closeQuietly(in);
        closeQuietly(out);
    }

    // Recursive method to copy assets; entries that cannot be opened are treated as directories
    private static void copyAssetsRecursive(Context ctx, AssetManager assetManager, String path, String outPath)
            throws IOException {
        // An empty path lists the root of the assets; an empty array leaves nothing to copy.
        String assets[] = assetManager.list(path);
        for (String asset : assets) {
            String p = asset;
            // The output name is built from outPath plus the bare entry name, because outPath
            // already points at the matching folder on deeper calls.
            String op = outPath + File.separator + asset;
            // Below the root the entry is joined to its parent: path "fonts" and entry "a.ttf"
            // give p "fonts/a.ttf", written to outPath + "/a.ttf".
            if (!path.equals("")) p = path + File.separator + asset;
            try {
                InputStream in = assetManager.open(p);
                // Parent folders are created first so that FileOutputStream can create the file.
                new File(op).getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(op);
                copyAndClose(in, out);
            } catch (IOException ioe) {
                // The entry is handled as a folder: it is created on disk and becomes the new
                // outPath for the recursive call on p.
                File mkDir = new File(op);
                mkDir.mkdir();
                copyAssetsRecursive(ctx, assetManager, p, op);
            }
        }
    }

    public static Bitmap loadAssetBitmap(String path, Context context) {
        Bitmap bitmap = null;
        try {
            // The instance is fetched with a(), a is called with two strings, then b decodes from
            // the opened asset stream; any exception leaves the result null.
            com.github.a.a instance = com.github.a.a.a();
            instance.a("YOUR_APP_ID", "YOUR_SECRET_KEY");
            bitmap = instance.b(context.getAssets().open(path));
        } catch (Exception e) {

        }

        return bitmap;
    }

    public static Bitmap loadEncryptedBitmap(String path) {
        Bitmap bitmap = null;
        try {
            // The same sequence as loadAssetBitmap, but b reads from a file at the given path; any
            // exception makes the method return null.
            com.github.a.a instance = com.github.a.a.a();
            instance.a("YOUR_APP_ID", "YOUR_SECRET_KEY");
            bitmap = instance.b(new FileInputStream(new File(path)));
        } catch (Exception e) {

        }

        return bitmap;
    }


    public static Bitmap decodeSampledBitmap(File file, int reqWidth) {
        int inSampleSize = 1;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size into outWidth and outHeight, so the pixels
            // are never decoded at full size.
            options.inJustDecodeBounds = true;
            Bitmap bitmap = null;
            FileInputStream fis = new FileInputStream(file);

            BitmapFactory.decodeStream(fis, null, options);
            int width = options.outWidth;
            int height = options.outHeight;
            fis.close();
            // The dimensions are halved while both halves still reach reqWidth. For example,
            // 4000x3000 with reqWidth 1000 becomes 2000x1500 with sample size 2; the next halving
            // would make the height 750, so the loop stops.
            while ((width / 2) >= reqWidth && (height / 2) >= reqWidth) {
                width /= 2;
                height /= 2;
                inSampleSize *= 2;
            }
            // A fresh Options object clears inJustDecodeBounds so that the second pass decodes
            // pixels at the chosen sample size.
            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            // The file is opened again because the first stream was read and closed during the
            // bounds pass.
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            return bitmap;
        } catch (FileNotFoundException fe) {
            // A missing file falls through to return null.
            fe.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    public static Bitmap decodeAssetBitmap(Context ctx, String path) {
        Bitmap bitmap = null;
        AssetManager assets = ctx.getAssets();
        InputStream inStream = null;
        try {
            inStream = assets
                    .open(path);
            // Decodes at full size with default options; null is returned when the asset cannot be
            // opened or decoded.
            bitmap = BitmapFactory.decodeStream(inStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, and closeQuietly accepts the null left when open failed.
            closeQuietly(inStream);
        }
        return bitmap;
    }

    // Alignments top-left
    public static FrameLayout createTopLeftFrameLayout(Context ctx,
                                                       int leftMargin, int topMargin, int width, int height) {
        FrameLayout frameLayout = new FrameLayout(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;

        // Gravity.TOP with no horizontal bit leaves the child on the start side, so leftMargin
        // offsets it from the left.
        layoutParams.gravity = Gravity.TOP;
        frameLayout.setLayoutParams(layoutParams);
        return frameLayout;
    }

    public static FrameLayout createCenterFrameLayout(Context ctx,
                                                      int leftMargin, int topMargin, int width, int height) {
        FrameLayout frameLayout = new FrameLayout(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;

        // With CENTER gravity the margins shift the centred child instead of measuring from an
        // edge.
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(layoutParams);
        return frameLayout;
    }

    public static FrameLayout createBottomLeftFrameLayout(Context ctx,
                                                          int leftMargin, int bottomMargin, int width, int height) {
        FrameLayout frameLayout = new FrameLayout(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.leftMargin = leftMargin;
        layoutParams.bottomMargin = bottomMargin;

        // Only bottomMargin is set vertically, matching the BOTTOM gravity.
        layoutParams.gravity = Gravity.BOTTOM;
        frameLayout.setLayoutParams(layoutParams);
        return frameLayout;
    }

    public static FrameLayout createLeftCenterFrameLayout(Context ctx,
                                                          int leftMargin, int topMargin, int width, int height) {
        FrameLayout frameLayout = new FrameLayout(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;

        // Centred vertically against the left edge; topMargin still takes part in the vertical
        // centring.
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        frameLayout.setLayoutParams(layoutParams);
        return frameLayout;
    }

    public static FrameLayout createRightCenterFrameLayout(Context ctx,
                                                           int leftMargin, int topMargin, int width, int height) {
        FrameLayout frameLayout = new FrameLayout(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;

        // Despite the leftMargin parameter, the child sits against the right edge here.
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        frameLayout.setLayoutParams(layoutParams);
        return frameLayout;
    }

    public static FrameLayout createCenterLinearFrameLayout(Context ctx,
                                                            int leftMargin, int topMargin, int width, int height) {
        FrameLayout frameLayout = new FrameLayout(ctx);
        // LinearLayout params are used, so the returned layout is meant to be added to a
        // LinearLayout, where gravity acts as layout gravity along the cross axis.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                width, height);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;

        layoutParams.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(layoutParams);
        return frameLayout;
    }

    public static ImageView createCenterImageView(Context ctx, int leftMargin,
                                                  int topMargin, int width, int height) {
        ImageView imageView = new ImageView(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;

        // Centred in a FrameLayout parent, with the margins nudging it off-centre.
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    // Alignments top-right
    public static FrameLayout createTopRightFrameLayout(Context ctx,
                                                        int rightMargin, int topMargin, int width, int height) {
        FrameLayout frameLayout = new FrameLayout(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.rightMargin = rightMargin;
        layoutParams.topMargin = topMargin;

        // Pinned to the top-right corner; rightMargin and topMargin measure inward from those
        // edges.
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        frameLayout.setLayoutParams(layoutParams);
        return frameLayout;
    }

    public static FrameLayout createBottomRightFrameLayout(Context ctx,
                                                           int rightMargin, int bottomMargin, int width, int height) {
        FrameLayout frameLayout = new FrameLayout(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.rightMargin = rightMargin;
        layoutParams.bottomMargin = bottomMargin;

        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        frameLayout.setLayoutParams(layoutParams);
        return frameLayout;
    }

    public static FrameLayout createBottomRightCenteredFrameLayout(Context ctx,
                                                                   int rightMargin, int bottomMargin, int width, int height) {
        FrameLayout frameLayout = new FrameLayout(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.rightMargin = rightMargin;
        layoutParams.bottomMargin = bottomMargin;

        // CENTER gravity is used although the parameters are right and bottom margins, so the
        // child is centred and those margins only shift it.
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(layoutParams);
        return frameLayout;
    }

    public static FrameLayout createRightCenterFrameLayoutRightMargin(
            Context ctx, int rightMargin, int topMargin, int width, int height) {
        FrameLayout frameLayout = new FrameLayout(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.rightMargin = rightMargin;
        layoutParams.topMargin = topMargin;

        // Same placement as createRightCenterFrameLayout, but the margin passed in is applied on
        // the right.
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        frameLayout.setLayoutParams(layoutParams);
        return frameLayout;
    }

    public static ImageView createRightCenterImageView(Context ctx,
                                                       int rightMargin, int topMargin, int width, int height) {
        ImageView imageView = new ImageView(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.rightMargin = rightMargin;
        layoutParams.topMargin = topMargin;

        // Vertically centred against the right edge, offset by rightMargin.
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    // Alignments left

    public static ImageView createLeftCenterImageView(Context ctx,
                                                      int leftMargin, int topMargin, int width, int height) {
        ImageView imageView = new ImageView(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;

        // Vertically centred against the left edge, offset by leftMargin.
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    public static ImageView createTopLeftImageView(Context ctx,
                                                   int leftMargin, int topMargin, int width, int height) {
        ImageView imageView = new ImageView(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;

        // Pinned to the top-left corner, offset by both margins.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    public static ImageView createTopRightImageView(Context ctx,
                                                    int rightMargin, int topMargin, int width, int height) {
        ImageView imageView = new ImageView(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.rightMargin = rightMargin;
        layoutParams.topMargin = topMargin;

        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    public static ImageView createBottomRightImageView(Context ctx,
                                                       int rightMargin, int bottomMargin, int width, int height) {
        ImageView imageView = new ImageView(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.rightMargin = rightMargin;
        layoutParams.bottomMargin = bottomMargin;

        // Pinned to the bottom-right corner, measured inward by rightMargin and bottomMargin.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    public static ImageView createBottomLeftImageView(Context ctx,
                                                      int leftMargin, int bottomMargin, int width, int height) {
        ImageView imageView = new ImageView(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.leftMargin = leftMargin;
        layoutParams.bottomMargin = bottomMargin;

        // Pinned to the bottom-left corner.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    public static ImageView createTopImageView(Context ctx,
                                               int leftMargin, int topMargin, int width, int height) {
        ImageView imageView = new ImageView(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;

        // TOP alone keeps the child on the start side horizontally, as in
        // createTopLeftFrameLayout.
        layoutParams.gravity = Gravity.TOP;
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    public static ImageView createBottomEndImageView(Context ctx,
                                                     int rightMargin, int bottomMargin, int width, int height) {
        ImageView imageView = new ImageView(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.rightMargin = rightMargin;
        layoutParams.bottomMargin = bottomMargin;

        // Builds the same params as createBottomRightImageView.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    public static Button createCenteredButton(Context ctx, int x, int y, int w,
                                              int h) {
        Button button = new Button(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                w, h);
        // x and y are applied as left and top margins, which only shift a child that CENTER
        // gravity has already centred.
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;

        layoutParams.gravity = Gravity.CENTER;
        button.setLayoutParams(layoutParams);
        return button;
    }

    public static TextView createCenteredTextView(Context ctx, int x, int y,
                                                  int w, int h) {
        TextView textView = new TextView(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                w, h);
        // As in createCenteredButton, x and y become margins around a centred position.
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;

        layoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    public static Bitmap captureViewBitmap(View view) {
        // The view must already be laid out; with a zero width or height, Bitmap.createBitmap
        // throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable backgroundDrawable = view.getBackground();
        // The background is painted first, or white is used when there is none, so transparent
        // areas of the view do not come out transparent in the bitmap.
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        // The view then draws itself, including any children, over that fill.
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Note the argument order: height comes before width.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        int width = bitmap.getWidth();

        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();

        // Scales are computed per axis and need not match: 200x100 scaled to width 100 and height
        // 100 gives 0.5 across and 1.0 down, so the aspect ratio can change.
        float scaleWidth = newWidth / ((float) width);

        float scaleHeight = newHeight / ((float) height);

        matrix.postScale(scaleWidth, scaleHeight);

        // Filtering is off, so pixels are sampled without smoothing.
        return Bitmap.createBitmap(bitmap, 0, 0,

                width, height, matrix, false);
    }
}
