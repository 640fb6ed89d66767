package game;

import com.fenvidex.crossword.big.R;

/**
 * Names the view ids of the interstitial countdown, the confetti view and the custom toast's root,
 * image and text.
 */
public final class ViewIds {
    public static final int interstitialCountdown = R.id.interstitialCountdown;
    public static final int konfettiView = R.id.konfettiView;
    public static final int toast_image = R.id.toast_image;
    public static final int toast_layout_root = R.id.toast_layout_root;
    public static final int toast_text = R.id.toast_text;
}
