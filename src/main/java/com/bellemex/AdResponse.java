package com.bellemex;

import com.bellemex.internal.model.ActionItem;
import com.bellemex.internal.model.AdSession;
import com.bellemex.internal.model.ContentBundle;
import com.bellemex.internal.model.LinkItem;
import com.bellemex.internal.model.Notice;
import com.bellemex.internal.model.Payload;
import com.bellemex.internal.util.SdkUtils;
import com.bellemex.internal.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Built from one JSON reply from the ad server. The constructor throws JSONException if the text
 * is not a JSON object.
 */
public class AdResponse {
    private AdSession response;
    private boolean ready = false;

    /**
     * Enumeration of response animation type
     */
    public static enum Animation {
        NONE("none"),
        LEFT("left"),
        RIGHT("right"),
        UP("up"),
        DOWN("down"),
        ZOOM_IN("zoomIn"),
        ZOOM_OUT("zoomOut"),
        ROTATE_X("rotateX"),
        ROTATE_Y("rotateY");
        private String value;

        Animation(String value) {
            this.value = value;
        }

        /**
         * Matches the wire value, ignoring case. Unknown strings give NONE, and a null string
         * throws NullPointerException.
         */
        public static Animation fromString(String string) {
            Animation defaultValue = NONE;
            for (Animation animation : values()) {
                if (string.equalsIgnoreCase(animation.toString())) {
                    return animation;
                }
            }
            return defaultValue;
        }

        public String toString() {
            return value;
        }
    }

    /**
     * Enumeration of response status
     */
    public static enum Status {
        OK("ok"),
        ERROR("error"),
        NO_AD("noAd");
        private String value;

        Status(String value) {
            this.value = value;
        }

        /**
         * Matches the wire value, ignoring case. Unknown strings give ERROR, and a null string
         * throws NullPointerException.
         */
        public static Status fromString(String string) {
            Status defaultValue = ERROR;
            for (Status status : values()) {
                if (string.equalsIgnoreCase(status.toString())) {
                    return status;
                }
            }
            return defaultValue;
        }

        public String toString() {
            return value;
        }
    }

    /**
     * Enumeration of response type
     */
    public static enum Type {
        NORMAL("normal"),
        EXPANDABLE("expandable"),
        RAW("raw"),
        SPLASH("splash");
        private String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Matches the wire value, ignoring case. Unknown strings give NORMAL, and a null string
         * throws NullPointerException.
         */
        public static Type fromString(String string) {
            Type defaultValue = NORMAL;
            for (Type type : values()) {
                if (string.equalsIgnoreCase(type.toString())) {
                    return type;
                }
            }
            return defaultValue;
        }

        public String toString() {
            return value;
        }
    }

    /**
     * The leading space is part of the marker: "left fade" sets fade and leaves "left".
     */
    public static final String FADE_STRING_IN_RESPONSE = " fade";
    public static final String SIZE_AUTO = "auto";
    public static final String CONTENT_TYPE_VIDEO = "html+video";
    public static final String CONTENT_TYPE_AUDIO = "html+audio";
    public static final int DEFAULT_SHOW_TIME = 30;
    public static final int DEFAULT_UPDATE_FREQUENCY = 0;
    public static final long DEFAULT_PASSIVE_TIME_MS = 0;

    public AdResponse(String jsonResponse) throws JSONException {
        parse(jsonResponse);
    }

    private void parse(String jsonResponse) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonResponse);
        this.response = new AdSession();
        // A missing status is read as "error" and becomes ERROR.
        this.response.setStatus(Status.fromString(jsonObject.optString("status", "error")));
        this.response.setErrorText(jsonObject.optString("errorText"));
        // A non-blank errorText stops parsing here. Only status and errorText are then set, and
        // layout, credential, content and animations stay unset.
        if (!StringUtils.isBlank(this.response.getErrorText())) {
            return;
        }
        this.response.setReqId(jsonObject.optString("reqId"));
        this.response.setAdId(jsonObject.optString("adId"));
        this.response.setType(Type.fromString(jsonObject.optString("type", "normal")));
        this.response.setLocationCacheUpdateFrequency(jsonObject.optString("locationCacheUpdateFrequency"));
        this.response.setCode(jsonObject.optString("code"));
        this.response.setMraid(jsonObject.optBoolean("mraid"));
        this.response.setShowTime(jsonObject.optInt("showTime", DEFAULT_SHOW_TIME));
        this.response.setPassiveTimeMs(jsonObject.optLong("passiveTimeMs", DEFAULT_PASSIVE_TIME_MS));
        this.response.setTtl(jsonObject.optLong("ttl"));
        // The load time comes from the local clock at parse time, not from the reply.
        this.response.setLoadedAt(System.currentTimeMillis());
        this.response.setContentType(jsonObject.optString("contentType"));
        this.response.setUpdateFrequency(jsonObject.optInt("updateFrequency", DEFAULT_UPDATE_FREQUENCY));
        // Each optional section is skipped when its key is absent or not a JSON object.
        parseAnimations(jsonObject);
        parseAdLayout(jsonObject);
        parseNuanceCredential(jsonObject);
        parseContent(jsonObject);
    }

    private void parseAnimations(JSONObject jsonObject) {
        String inAnimation = jsonObject.optString("inAnimation");
        if (!StringUtils.isBlank(inAnimation)) {
            // Example: "zoomIn fade" sets the fade flag and leaves "zoomIn", giving ZOOM_IN.
            // replace removes every occurrence of the marker, and trim drops the spaces left
            // around it.
            boolean fade = inAnimation.contains(FADE_STRING_IN_RESPONSE);
            inAnimation = inAnimation.replace(FADE_STRING_IN_RESPONSE, "").trim();
            this.response.setFadeIn(fade);
            this.response.setInAnimation(Animation.fromString(inAnimation));
        }
        String outAnimation = jsonObject.optString("outAnimation");
        if (!StringUtils.isBlank(outAnimation)) {
            boolean fade = outAnimation.contains(FADE_STRING_IN_RESPONSE);
            outAnimation = outAnimation.replace(FADE_STRING_IN_RESPONSE, "").trim();
            this.response.setFadeOut(fade);
            this.response.setOutAnimation(Animation.fromString(outAnimation));
        }
    }

    private void parseContent(JSONObject jsonObject) throws JSONException {
        JSONObject oContent = jsonObject.optJSONObject("contentObject");
        if (oContent != null) {
            // Created whenever contentObject exists, even if it has neither audio nor video.
            ContentBundle settings = new ContentBundle(null, null);
            parseAudios(oContent, settings);
            parseVideos(oContent, settings);
            this.response.setContent(settings);
        }
    }

    private void parseVideos(JSONObject jsonObject, ContentBundle settings) throws JSONException {
        JSONObject oVideo = jsonObject.optJSONObject("video");
        if (oVideo != null) {
            Iterator<String> iterator = oVideo.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // getJSONObject throws JSONException for a value that is not an object, so one bad
                // entry makes the whole constructor fail.
                JSONObject item = oVideo.getJSONObject(key);
                if (item != null) {
                    String itemUrl = item.optString("src");
                    // Size defaults to "auto" (SIZE_AUTO). A video is closable and not fullscreen
                    // unless the reply says otherwise.
                    String itemWidth = item.optString("width", SIZE_AUTO);
                    String itemHeight = item.optString("height", SIZE_AUTO);
                    boolean itemFullscreen = item.optBoolean("fullscreen", false);
                    boolean itemClosable = item.optBoolean("closable", true);
                    // Only an entry whose key is "autoPlay", in any case, autoplays. The key is
                    // also kept on the item.
                    boolean itemAutoplay = key.equalsIgnoreCase("autoPlay");
                    settings.addSecondaryItem(new ActionItem(itemUrl, itemFullscreen, itemWidth, itemHeight, itemClosable, itemAutoplay, key));
                }
            }
        }
    }

    private void parseAudios(JSONObject jsonObject, ContentBundle settings) throws JSONException {
        JSONObject oAudio = jsonObject.optJSONObject("audio");
        if (oAudio != null) {
            Iterator<String> iterator = oAudio.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // getJSONObject throws JSONException for a value that is not an object, so one bad
                // entry makes the whole constructor fail.
                JSONObject item = oAudio.getJSONObject(key);
                if (item != null) {
                    String itemUrl = item.optString("src");
                    // The key is stored on the item; only the key "autoPlay", in any case, sets
                    // the last flag.
                    settings.addPrimaryItem(new LinkItem(itemUrl, key, key.equalsIgnoreCase("autoPlay")));
                }
            }
        }
    }

    private void parseNuanceCredential(JSONObject jsonObject) {
        JSONObject oNuance = jsonObject.optJSONObject("nuance_credential");
        if (oNuance != null) {
            Notice notice = new Notice();
            notice.setIconUrl(oNuance.optString("ndevAppId"));
            notice.setBannerUrl(oNuance.optString("ndevAppKey"));
            notice.setTag(oNuance.optString("description"));
            notice.setClickUrl(oNuance.optString("defaultLanguage"));
            notice.setLabel(oNuance.optString("logicalName"));
            // A missing defaultPort gives 0; missing string fields give "".
            notice.setRetryCount(oNuance.optInt("defaultPort"));
            notice.setMessage(oNuance.optString("defaultServer"));
            // A freshly parsed credential always starts out not dismissed.
            notice.setDismissed(false);
            this.response.setNuanceCredential(notice);
        }
    }

    private void parseAdLayout(JSONObject jsonObject) {
        JSONObject oLayout = jsonObject.optJSONObject("adLayout");
        if (oLayout != null) {
            String width = oLayout.optString("width");
            String height = oLayout.optString("height");
            String shadowColor = oLayout.optString("shadowColor");
            String shadowSize = oLayout.optString("shadowSize");
            // Missing strings give "" and a missing autoScale gives false.
            boolean autoScale = oLayout.optBoolean("autoScale");
            this.response.setAdLayout(new Payload(width, height, shadowColor, shadowSize, autoScale));
        }
    }

    /**
     * Returns is this object ready for use
     *
     * @return boolean If object is ready
     */
    public boolean isReady() {
        return this.ready;
    }

    /**
     * Returns the status of the response
     *
     * @return Status Status of response
     */
    public Status getStatus() {
        return this.response != null ? this.response.getStatus() : null;
    }

    /**
     * Returns what is type of response
     *
     * @return Type Type of reponse
     */
    public Type getType() {
        return this.response != null ? this.response.getType() : null;
    }

    /**
     * Returns ID of the request
     *
     * @return String ID of the request
     */
    public String getReqId() {
        return this.response != null ? this.response.getReqId() : null;
    }

    /**
     * Returns error text if any of the request
     *
     * @return String Errror text of request
     */
    public String getErrorText() {
        return this.response != null ? this.response.getErrorText() : null;
    }

    /**
     * Returns ID of ad
     *
     * @return String ID of ad
     */
    public String getAdId() {
        return this.response != null ? this.response.getAdId() : null;
    }

    /**
     * Returns code of ad
     *
     * @return String Code of ad
     */
    public String getCode() {
        return this.response != null ? this.response.getCode() : null;
    }

    /**
     * Returns type of content
     *
     * @return String Type of content
     */
    public String getContentType() {
        return this.response != null ? this.response.getContentType() : null;
    }

    /**
     * Returns the show time for ad
     *
     * @return int Show time of the ad
     */
    public int getShowTime() {
        return this.response != null ? this.response.getShowTime() : 0;
    }

    /**
     * Returns passive time of ad for update impression
     *
     * @return long Passive time of response
     */
    public long getPassiveTimeMs() {
        // -1 means there is no session.
        return this.response != null ? this.response.getPassiveTimeMs() : -1;
    }

    /**
     * Returns when the response was parsed, by the local clock
     *
     * @return long Load time of response in ms, -1 without a session
     */
    public long getLoadedAt() {
        return this.response != null ? this.response.getLoadedAt() : -1;
    }

    /**
     * Returns max life time of ad before its expired
     *
     * @return long life time of ad
     */
    public long getTtl() {
        return this.response != null ? this.response.getTtl() : -1;
    }

    /**
     * Returns the width of payload content
     *
     * @return int Width of payload content
     */
    public int getLayoutWidth() {
        // parsePixels is only called on a non-null value; any missing link gives 0.
        return this.response != null && this.response.getAdLayout() != null && this.response.getAdLayout().getWidth() != null ? SdkUtils.parsePixels(this.response.getAdLayout().getWidth()) : 0;
    }

    /**
     * Returns the height of payload content
     *
     * @return int Height of payload content
     */
    public int getLayoutHeight() {
        return this.response != null && this.response.getAdLayout() != null && this.response.getAdLayout().getHeight() != null ? SdkUtils.parsePixels(this.response.getAdLayout().getHeight()) : 0;
    }

    /**
     * Returns if content object if available
     *
     * @return boolean If content object is present
     */
    public boolean hasContentObject() {
        return this.response != null && this.response.getContent() != null;
    }

    /**
     * Returns the available content object
     *
     * @return ContentBundle Available content object
     */
    public ContentBundle getContentObject() {
        return this.response != null && this.response.getContent() != null ? this.response.getContent() : null;
    }

    /**
     * Returns the nuance credential if available
     *
     * @return Notice The credential, or null
     */
    public Notice getNuanceCredential() {
        return this.response != null ? this.response.getNuanceCredential() : null;
    }

    /**
     * Returns if the ad has videos
     *
     * @return boolean If the ad has videos
     */
    public boolean hasVideos() {
        return this.response != null && this.response.getContent() != null ? this.response.getContent().hasSecondaryItems() : false;
    }

    /**
     * Returns if the ad has audios
     *
     * @return boolean If the ad has audios
     */
    public boolean hasAudios() {
        return this.response != null && this.response.getContent() != null ? this.response.getContent().hasPrimaryItems() : false;
    }

    /**
     * Returns if the ad layout scales automatically
     *
     * @return boolean If the ad layout scales automatically
     */
    public boolean isAutoScale() {
        return this.response != null && this.response.getAdLayout() != null && this.response.getAdLayout().isAutoScale();
    }
}
