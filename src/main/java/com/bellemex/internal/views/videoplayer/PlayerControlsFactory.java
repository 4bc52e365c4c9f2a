/*
 * Builds the video player's overlay controls in code. createTopBar assembles a 44dp bar with a
 * close button, a title, a provider icon and provider text. createBottomBar stacks a thin seek bar
 * over a second 44dp bar that holds the time label, the expand button and a hidden spinner. The
 * play button and a tinted spinner are built on their own for a FrameLayout parent. Sizes are dp
 * constants converted with SdkUtils.dpToPx, and most views get an ID from the public constants,
 * which VideoRpcController passes to showControl to toggle them.
 */
package com.bellemex.internal.views.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellemex.internal.util.ResourceDrawables;
import com.bellemex.internal.util.SdkUtils;

public class PlayerControlsFactory {

    /**
     * Text size in sp for the title and the time label; the provider text uses 17sp instead.
     */
    private static final int DEFAULT_TEXT_SIZE = 16;
    private static final int DEFAULT_BUTTON_WIDTH = 60;
    /**
     * Height in dp of both bars, and also of the play button, the spinner, and the close and
     * expand buttons.
     */
    private static final int DEFAULT_CONTROL_BAR_HEIGHT = 44;
    private static final int DEFAUL_MARGIN_10 = 10;
    /**
     * Used both as a 20dp margin and as the width of the close and expand buttons.
     */
    private static final int DEFAUL_MARGIN_20 = 20;
    /**
     * Passed to setMargins without dpToPx, which works because zero pixels equals zero dp.
     */
    private static final int DEFAUL_MARGIN_0 = 0;
    private static final int DEFAULT_SEEKBAR_HEIGHT = 5;

    /**
     * View IDs set with setId on the created controls. VideoRpcController maps its remote boolean
     * properties onto these same constants, so changing a value here changes which view those
     * properties reach. CLOSE_TEXT_ID is the title view's ID.
     */
    public static final int PLAY_BUTTON_ID = 2344651;
    public static final int CLOSE_BUTTON_ID = 2344652;
    public static final int PROGRESS_TEXT = 2344653;
    public static final int CLOSE_TEXT_ID = 24344652;
    public static final int PROVIDER_ICON_ID = 234465347;
    public static final int PROVIDER_TEXT_ID = 234465348;

    /**
     * Set only by createSpinner; the spinner inside the bottom bar gets no ID.
     */
    public static final int PROGRESS_SPINNER_ID = 234465349;

    /**
     * ID of the whole bottom block, which holds the seek bar and the bar together.
     */
    public static final int RELATIVE_BOTTOM_MASTER_ID = 2344659;

    public static final int RELATIVE_TOP_ID = 2344658;
    public static final int RELATIVE_BOTTOM_ID = 2344656;

    public static final int SEEKBAR_ID = 2344657;
    public static final int EXPAND_BUTTON = 2344655;


    /**
     * Gives the bar FrameLayout params with TOP gravity, so it must be added to a FrameLayout; its
     * height is fixed at 44dp and its width fills the parent.
     */
    RelativeLayout createTopBar(Context context) {
        RelativeLayout topBarContainer = new RelativeLayout(context);

        FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, SdkUtils.dpToPx(context, DEFAULT_CONTROL_BAR_HEIGHT));
        topParams.gravity = Gravity.TOP;

        topBarContainer.setLayoutParams(topParams);
        topBarContainer.setBackground(new BitmapDrawable(context.getResources(), ResourceDrawables.getBitmap("newtopbaricon")));

        // The close button and the title are both aligned to the right edge and centered
        // vertically; the title carries 20dp margins on both sides.
        topBarContainer.addView(createCloseButton(context));
        topBarContainer.addView(createTitleView(context));
        ImageView providerIcon = createProviderIcon(context);
        providerIcon.setId(PROVIDER_ICON_ID);

        topBarContainer.addView(providerIcon);
        topBarContainer.setId(RELATIVE_TOP_ID);
        // The provider text is built after the icon has its ID, because its RIGHT_OF rule copies
        // providerIcon.getId() at creation time.
        topBarContainer.addView(createProviderText(context, providerIcon));

        return topBarContainer;
    }


    LinearLayout createBottomBar(Context context) {
        // A vertical LinearLayout pinned to the bottom of a FrameLayout parent; its height wraps
        // the seek bar plus the 44dp bar.
        LinearLayout controlsMainContainer = new LinearLayout(context);
        FrameLayout.LayoutParams controlsMainContainerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        controlsMainContainerParams.gravity = Gravity.BOTTOM;
        controlsMainContainer.setLayoutParams(controlsMainContainerParams);
        controlsMainContainer.setOrientation(LinearLayout.VERTICAL);
        controlsMainContainer.setId(RELATIVE_BOTTOM_MASTER_ID);


        RelativeLayout bottomBarContainer = new RelativeLayout(context);
        ViewGroup.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SdkUtils.dpToPx(context, DEFAULT_CONTROL_BAR_HEIGHT));

        bottomBarContainer.setLayoutParams(bottomParams);
        bottomBarContainer.setId(RELATIVE_BOTTOM_ID);
        bottomBarContainer.setBackground(new BitmapDrawable(context.getResources(), ResourceDrawables.getBitmap("newbottombaricon")));

        // The time label sits at the left and the expand button at the right. The full-width
        // transparent bottomControls layer is added last, so it is drawn on top and holds the
        // centered spinner.
        bottomBarContainer.addView(createTimeLabel(context));
        bottomBarContainer.addView(createExpandButton(context));
        bottomBarContainer.addView(createBottomControls(context));

        // Adding the seek bar first places it directly above the bar in the vertical stack.
        controlsMainContainer.addView(createSeekBar(context));
        controlsMainContainer.addView(bottomBarContainer);

        return controlsMainContainer;

    }

    public CustomProgressBar createSeekBar(Context context) {
        // Uses LinearLayout params because the seek bar's parent is the vertical container from
        // createBottomBar; it is 5dp tall and fills the width.
        CustomProgressBar seekBar = new CustomProgressBar(context);
        ViewGroup.LayoutParams seekParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SdkUtils.dpToPx(context, DEFAULT_SEEKBAR_HEIGHT));
        seekBar.setLayoutParams(seekParams);
        seekBar.setId(SEEKBAR_ID);
        return seekBar;
    }


    /**
     * Built with FrameLayout params, centered in the parent, 60 by 44 dp; neither bar adds it, so
     * the caller places it.
     */
    public ImageView createPlayButton(Context context) {
        ImageView playButton = new ImageView(context);
        playButton.setId(PLAY_BUTTON_ID);

        FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(SdkUtils.dpToPx(context, DEFAULT_BUTTON_WIDTH), SdkUtils.dpToPx(context, DEFAULT_CONTROL_BAR_HEIGHT));
        playParams.gravity = Gravity.CENTER;
        playButton.setLayoutParams(playParams);

        playButton.setImageBitmap(ResourceDrawables.getBitmap("newplayicon"));
        return playButton;
    }

    public ProgressBar createSpinner(Context context) {
        ProgressBar bufferIndicator = new ProgressBar(context);

        FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(SdkUtils.dpToPx(context, DEFAULT_BUTTON_WIDTH), SdkUtils.dpToPx(context, DEFAULT_CONTROL_BAR_HEIGHT));
        spinnerParams.gravity = Gravity.CENTER;

        bufferIndicator.setId(PROGRESS_SPINNER_ID);
        // SRC_IN tints the indeterminate animation solid white while keeping its shape.
        bufferIndicator.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        bufferIndicator.setLayoutParams(spinnerParams);

        return bufferIndicator;
    }


    private RelativeLayout createBottomControls(Context context) {
        RelativeLayout bottomControls = new RelativeLayout(context);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomControls.setLayoutParams(bottomParams);
        bottomControls.setBackgroundColor(Color.TRANSPARENT);


        ProgressBar bufferIndicator = createSpinnerView(context);
        bottomControls.addView(bufferIndicator);
        return bottomControls;

    }

    private ProgressBar createSpinnerView(Context context) {
        // Uses the default progressBarStyle attribute, wraps its content and is centered in the
        // transparent layer; unlike createSpinner, it has no ID and no tint.
        ProgressBar bufferIndicator = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        RelativeLayout.LayoutParams bufferParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bufferParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bufferIndicator.setLayoutParams(bufferParams);
        // INVISIBLE rather than GONE, so the spinner still takes its space in the layout while
        // hidden.
        bufferIndicator.setVisibility(View.INVISIBLE);
        return bufferIndicator;
    }


    private ImageView createCloseButton(Context context) {
        ImageView closeButton = new ImageView(context);
        // 20dp wide and as tall as the bar, with a 20dp gap from the right edge.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(SdkUtils.dpToPx(context, DEFAUL_MARGIN_20), SdkUtils.dpToPx(context, DEFAULT_CONTROL_BAR_HEIGHT));
        closeParams.setMargins(DEFAUL_MARGIN_0, DEFAUL_MARGIN_0, SdkUtils.dpToPx(context, DEFAUL_MARGIN_20), DEFAUL_MARGIN_0);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        closeButton.setLayoutParams(closeParams);
        closeButton.setId(CLOSE_BUTTON_ID);

        closeButton.setImageBitmap(ResourceDrawables.getBitmap("newcloseicon"));
        closeButton.setVisibility(View.VISIBLE);

        return closeButton;
    }

    private TextView createTitleView(Context context) {
        TextView title = new TextView(context);
        // Fills the bar's height and centers its text vertically with gravity, so the label lines
        // up with the icons in the same bar.
        RelativeLayout.LayoutParams closeLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        closeLabelParams.setMargins(SdkUtils.dpToPx(context, DEFAUL_MARGIN_20), DEFAUL_MARGIN_0, SdkUtils.dpToPx(context, DEFAUL_MARGIN_20), DEFAUL_MARGIN_0);
        closeLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeLabelParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        title.setLayoutParams(closeLabelParams);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
        title.setTextColor(Color.WHITE);
        title.setTypeface(null, Typeface.BOLD);
        title.setId(CLOSE_TEXT_ID);
        return title;
    }

    private ImageView createExpandButton(Context context) {
        ImageView expandButton = new ImageView(context);

        // Same size and right-edge placement as the close button, but in the bottom bar.
        RelativeLayout.LayoutParams bottomButtonParams = new RelativeLayout.LayoutParams(SdkUtils.dpToPx(context, DEFAUL_MARGIN_20), SdkUtils.dpToPx(context, DEFAULT_CONTROL_BAR_HEIGHT));
        bottomButtonParams.setMargins(DEFAUL_MARGIN_0, DEFAUL_MARGIN_0, SdkUtils.dpToPx(context, DEFAUL_MARGIN_20), DEFAUL_MARGIN_0);
        bottomButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        bottomButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        expandButton.setLayoutParams(bottomButtonParams);
        expandButton.setId(EXPAND_BUTTON);


        expandButton.setImageBitmap(ResourceDrawables.getBitmap("newexpandicon"));

        return expandButton;
    }

    private TextView createTimeLabel(Context context) {
        TextView timeLabel = new TextView(context);

        RelativeLayout.LayoutParams progressLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressLabelParams.setMargins(SdkUtils.dpToPx(context, DEFAUL_MARGIN_20), DEFAUL_MARGIN_0, DEFAUL_MARGIN_0, DEFAUL_MARGIN_0);
        progressLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        progressLabelParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        timeLabel.setLayoutParams(progressLabelParams);
        timeLabel.setText("0:00");
        timeLabel.setGravity(Gravity.CENTER_VERTICAL);
        timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
        timeLabel.setTextColor(Color.WHITE);
        timeLabel.setTypeface(null, Typeface.BOLD);
        timeLabel.setId(PROGRESS_TEXT);
        return timeLabel;
    }

    private ImageView createProviderIcon(Context context) {
        ImageView providerIcon = new ImageView(context);
        // A fixed 22 by 22 dp square, vertically centered 20dp from the left edge; no image is set
        // here.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(SdkUtils.dpToPx(context, 22), SdkUtils.dpToPx(context, 22));
        iconParams.setMargins(SdkUtils.dpToPx(context, DEFAUL_MARGIN_20), DEFAUL_MARGIN_0, DEFAUL_MARGIN_0, DEFAUL_MARGIN_0);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        providerIcon.setLayoutParams(iconParams);
        providerIcon.setId(PROVIDER_ICON_ID);
        providerIcon.setVisibility(View.VISIBLE);
        return providerIcon;
    }

    private TextView createProviderText(Context context, ImageView providerIcon) {
        TextView providerText = new TextView(context);
        RelativeLayout.LayoutParams providerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        providerParams.setMargins(SdkUtils.dpToPx(context, DEFAUL_MARGIN_10), DEFAUL_MARGIN_0, DEFAUL_MARGIN_0, DEFAUL_MARGIN_0);
        // Placed to the right of the icon with a 10dp gap. This only resolves when both views
        // share the same RelativeLayout parent, as createTopBar arranges.
        providerParams.addRule(RelativeLayout.RIGHT_OF, providerIcon.getId());
        providerText.setLayoutParams(providerParams);
        providerText.setId(PROVIDER_TEXT_ID);
        // OR-ing the flag adds underlining while keeping any paint flags already set.
        providerText.setPaintFlags(providerText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        providerText.setGravity(Gravity.CENTER_VERTICAL);
        providerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        providerText.setTextColor(Color.WHITE);
        return providerText;
    }
}
