/*
 * Turns the current response's code into the HTML tag stored in the ad space state, after sizing
 * the space from the view's layout params. The markup goes through a fixed chain. The code is
 * encoded, expand and MRAID substitutions run on that encoded text, and it is decoded. Close,
 * location and media markers are then replaced by calls on the page's ad object. Along the way it
 * may start location updates, set up the MRAID controller and pick the first auto-play audio or
 * video item.
 */
package com.bellemex.adspace.control;

import android.location.Location;
import android.view.View;
import android.widget.RelativeLayout;

import com.bellemex.AdResponse;
import com.bellemex.AdSpace;
import com.bellemex.adspace.AdSpaceController;
import com.bellemex.internal.config.AdConfig;
import com.bellemex.internal.model.ActionItem;
import com.bellemex.internal.model.LinkItem;
import com.bellemex.internal.request.AdSizeCalculator;
import com.bellemex.internal.util.ContentCodec;
import com.bellemex.internal.util.StringUtils;

/**
 * Builds HTML ad markup from a prepared response.
 */
public class AdHtmlBuilder {
    private AdSpaceController owner;

    public AdHtmlBuilder(AdSpaceController owner) {
        this.owner = owner;
    }

    /**
     * Builds HTML ad markup from a prepared response.
     */
    public void buildHtml() {
        // Cleared first so an auto-play item from a previously built ad cannot carry over; the
        // media steps below pick a new one.
        owner.getState().setAutoPlayItem(null);
        AdResponse ad = owner.getState().getAd();
        AdSpace adSpace = owner.getAdSpace();

        if (ad != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Without params or a parent there is nothing to measure, so default params are
            // applied and the bounds keep their earlier size.
            if (adSpace.getLayoutParams() == null || adSpace.getParent() == null) {
                adSpace.setLayoutParams(lp);
            } else {
                // MATCH_PARENT takes the parent's current size, WRAP_CONTENT becomes 0 and any
                // other value is used as pixels. For example, an explicit width of 320 with a
                // WRAP_CONTENT height gives bounds of 320 by 0.
                int width = adSpace.getLayoutParams().width == RelativeLayout.LayoutParams.MATCH_PARENT ?
                        ((View) adSpace.getParent()).getWidth() :
                        adSpace.getLayoutParams().width == RelativeLayout.LayoutParams.WRAP_CONTENT ? 0 :
                                adSpace.getLayoutParams().width;

                int height = adSpace.getLayoutParams().height == RelativeLayout.LayoutParams.MATCH_PARENT ?
                        ((View) adSpace.getParent()).getHeight() :
                        adSpace.getLayoutParams().height == RelativeLayout.LayoutParams.WRAP_CONTENT ?
                                0 :
                                adSpace.getLayoutParams().height;

                owner.getState().getBounds().setSize(width, height);
            }

            // Dimensions come from config and the bounds just set, so this must follow the sizing
            // step.
            AdSizeCalculator calc = new AdSizeCalculator(owner.getState().getConfig(), owner.getState().getBounds());
            owner.getState().setDimensions(calc.calculateLayout(ad));
            owner.getState().setTag(buildHtml(ad));
        }
    }

    private String buildHtml(AdResponse ad) {
        String tag = ContentCodec.encode(ad.getCode());
        tag = injectExpand(ad, tag);
        tag = injectMraid(tag);

        tag = ContentCodec.decode(tag);
        tag = tag.replace("/*SDK Close*/", "ad.closeJS();");
        tag = injectLocation(tag);

        return applyMedia(ad, tag);
    }

    private String injectLocation(String tag) {
        // Only the latitude marker is checked; longitude is replaced only when it appears too.
        // Without location permission both markers stay in the markup unchanged.
        if (tag.contains("/*SDK Latitude*/")) {
            if (owner.hasLocationPermission()) {
                // Updates are started here, but the value read next is whatever location is
                // already stored; with none yet, both markers become empty strings.
                owner.getLocationProvider().startUpdates();
                Location location = owner.getState().getLocation();

                String latitude = "";
                String longitude = "";

                if (location != null) {
                    latitude = String.valueOf(location.getLatitude());
                    longitude = String.valueOf(location.getLongitude());
                }

                tag = tag.replace("/*SDK Latitude*/", latitude).replace("/*SDK Longitude*/", longitude);
            }
        }
        return tag;
    }

    /**
     * Audio runs before video, so when both have an auto-play item the audio one is chosen.
     * Nothing is injected unless the response has a content object.
     */
    private String applyMedia(AdResponse ad, String tag) {
        if (ad.hasContentObject()) {
            tag = injectAudio(ad, tag);
            tag = injectVideo(ad, tag);
        }
        return tag;
    }

    private String injectMraid(String tag) {
        // The controller is set up whenever mraid.js appears anywhere in the text, even when the
        // regex below matches no script tag.
        if (tag.contains("mraid.js")) {
            owner.setupMraidController();
            // Case-insensitively swaps a script tag whose src is exactly mraid.js, ended by a
            // closing script tag or a self-closing end of text, for one loading MRAID from the
            // configured server.
            tag = tag.replaceAll("(?i)<(/?script src=\"mraid.js\"[^>]*)(></script>|/>$)",
                    "<script src=\"" + AdConfig.getServerUrl() + "/map/engine/dscript/mraid/2.0/nva/android/2.0.0/mraid.js\"></script>");
        }
        return tag;
    }

    /**
     * Handles ads with videos only. Labels are hashed when the ad is ready. Each marker is keyed by
     * the video's name, and every argument, booleans included, becomes a quoted JavaScript string.
     */
    private String injectVideo(AdResponse ad, String tag) {
        if (ad.hasVideos()) {
            for (ActionItem video : ad.getContentObject().getSecondaryItems()) {
                String videoLabel = video.getUrl();

                if (ad.isReady()) {
                    videoLabel = StringUtils.hashCodeHex(video.getUrl());
                }

                String videoJSPlayCode = "/*SDK Video play " + video.getName() + "*/";
                String videoJSCodeSubstitution = "ad.playVideoJS('" + escapeJs(videoLabel) + "','" + escapeJs(video.getName()) + "','" + video.isClosable() + "','" + video.isFullscreen() + "','" + escapeJs(video.getWidth()) + "','" + escapeJs(video.getHeight()) + "');";

                tag = tag.replace(videoJSPlayCode, videoJSCodeSubstitution);

                // Only the first auto-play item is kept, so later ones are ignored, including
                // every video once an audio was picked.
                if (video.isAutoPlay() && !owner.getState().hasAutoPlayItem()) {
                    owner.getState().setAutoPlayItem(video);
                }
            }
        }
        return tag;
    }

    /**
     * Runs only when the ad has audios. Play and pause markers are both keyed by the audio URL
     * and share one escaped label.
     */
    private String injectAudio(AdResponse ad, String tag) {
        if (ad.hasAudios()) {
            for (LinkItem audio : ad.getContentObject().getPrimaryItems()) {

                String audioLabel = audio.getUrl();
                if (ad.isReady()) {
                    audioLabel = StringUtils.hashCodeHex(audio.getUrl());
                }

                // Both markers are built from the audio's name, not its URL; the URL or its hash
                // appears only as the argument.
                String audioJSPlayCode = "/*SDK Audio play " + audio.getName() + "*/";
                String audioJSCodeSubstitution = "ad.playAudioJS('" + escapeJs(audioLabel) + "','" + escapeJs(audio.getName()) + "');";

                String audioJSPauseCode = "/*SDK Audio pause " + audio.getName() + "*/";
                String audioJSPauseCodeSubstitution = "ad.pauseAudioJS('" + escapeJs(audioLabel) + "');";

                tag = tag.replace(audioJSPlayCode, audioJSCodeSubstitution)
                        .replace(audioJSPauseCode, audioJSPauseCodeSubstitution);

                if (audio.isAutoPlay() && !owner.getState().hasAutoPlayItem()) {
                    owner.getState().setAutoPlayItem(audio);
                }
            }
        }
        return tag;
    }

    private String injectExpand(AdResponse ad, String tag) {
        if (ad.getType() == AdResponse.Type.EXPANDABLE) {
            tag = tag.replace("/*SDK Expand*/", "ad.expandJS();").replace("/*SDK COLLAPSE*/", "ad.collapseJS();");
        }
        return tag;
    }

    private static String escapeJs(String value) {
        if (value == null) {
            return String.valueOf(value);
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


}
