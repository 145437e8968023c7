/*
 * Builds a fixed-size download dialog that the user cannot close with back or an outside touch.
 * Its root frame holds the caller's circular progress view at the top, a "Download..." label under
 * it, a banner ad and a cancel bar at the bottom, all placed by gravity and by margins scaled from
 * the given width. The dialog and the cancel label live in static fields, so each call replaces
 * the ones from the previous call, and other code can reach the label. Tapping the cancel bar
 * dismisses the dialog and clears the static reference. The dialog is returned without being
 * shown, so the caller must call show().
 */
package com.miteVia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miteVia.progress.CircleProgressView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class DownloadDialog {
    /**
     * Static banner, replaced on every showDownloadDialog call.
     */
    static AdView adView;

    /**
     * Shared by the click listener and callers, it holds the most recent dialog and becomes null
     * once the cancel bar is tapped.
     */
    static Dialog dialog;
    public static TextView cancelText;
    /**
     * All sizes follow width: with width 500 the circle is 100 by 100, the label sits 120 px from
     * the top, the cancel bar is 300 by 50 with a 15 px bottom margin, and the ad sits 70 px above
     * the bottom. The progress view is added as a child here, so it must not already have a
     * parent.
     */
    public static Dialog showDownloadDialog(Context context, CircleProgressView progress, int width, int height){
        dialog = new Dialog(context, R.style.NewDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_show_music);
        // The window is fixed at the caller's width and height, which every proportional size
        // below is based on.
        dialog.getWindow().setLayout(width, height);
        dialog.setCancelable(false);
        FrameLayout layoutRoot = (FrameLayout)dialog.findViewById(R.id.layout_root_dialog);
        layoutRoot.setBackgroundResource(R.drawable.corner_background);

        FrameLayout.LayoutParams progressLayout = new FrameLayout.LayoutParams((int) (width * 0.2),(int)(width * 0.2));
        progressLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // This top margin uses MenuActivity.screenWidth rather than width, so the circle's offset
        // follows the screen while its size follows the dialog.
        progressLayout.topMargin = (int)(MenuActivity.screenWidth * 0.03);
        progress.setLayoutParams(progressLayout);
        layoutRoot.addView(progress);

        TextView titleDownload = new TextView(context);
        FrameLayout.LayoutParams titleDownloadLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        titleDownloadLayout.gravity = Gravity.CENTER_HORIZONTAL| Gravity.TOP;

        // 0.24 of width puts the label below the circle, whose height is 0.2 of width.
        titleDownloadLayout.topMargin = (int)(width * 0.24);
        titleDownload.setLayoutParams(titleDownloadLayout);
        titleDownload.setTextAppearance(context, android.R.style.TextAppearance_Small);
        titleDownload.setTextColor(Color.parseColor("#1cf2cc"));
        titleDownload.setText("Download...");
        layoutRoot.addView(titleDownload);

        FrameLayout cancelDownload = new FrameLayout(context);
        FrameLayout.LayoutParams cancelDownloadLayout = new FrameLayout.LayoutParams((int)(width * 0.6),(int)(width * 0.1));
        cancelDownload.setBackgroundColor(Color.parseColor("#58c556"));
        cancelDownloadLayout.gravity = Gravity.BOTTOM |Gravity.CENTER_HORIZONTAL ;
        cancelDownloadLayout.bottomMargin = (int)(width * 0.03);
        cancelDownload.setLayoutParams(cancelDownloadLayout);

        cancelText = new TextView(context);
        FrameLayout.LayoutParams cancelTextLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        cancelTextLayout.gravity = Gravity.CENTER;

        cancelText.setLayoutParams(cancelTextLayout);
        cancelText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        cancelText.setTextColor(Color.parseColor("#ffffff"));
        cancelText.setText("Cancel Download");
        cancelDownload.addView(cancelText);

        layoutRoot.addView(cancelDownload);
        cancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The finally block clears dialog in every case, so a failed dismiss leaves no
                // stale reference either.
                try {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    dialog = null;
                } catch (IllegalArgumentException ex) {

                } catch (Exception e) {
                    dialog = null;
                }
                finally {
                    dialog = null;
                }
            }
        });

        // The banner's 0.14-of-width bottom margin keeps it above the cancel bar, whose top edge
        // is 0.13 of width from the bottom (0.03 margin plus 0.1 height).
        adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AppConstants.adUnitBanner);

        FrameLayout.LayoutParams  adsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        adsParams.gravity = Gravity.BOTTOM;
        adsParams.bottomMargin = (int)(width * 0.14);
        adView.setLayoutParams(adsParams);
        layoutRoot.addView(adView);
        // Ad loading starts here, while the dialog is still being built and before the caller
        // shows it.
        AdRequest request = new AdRequest.Builder().addTestDevice("738FB61EDF7E66EC00D56A83253173DD").build();
        adView.loadAd(request);
        return dialog;
    }
}
