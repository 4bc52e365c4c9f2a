/*
 * Copies layout XML attributes from the res-auto namespace into the ad space controller: a sid
 * plus the auto start, auto update and location flags. Whether a sid is present decides the
 * defaults of the two auto flags, and each value is pushed through a controller setter.
 */
package com.bellemex.adspace.helpers;

import android.content.Context;
import android.util.AttributeSet;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.internal.util.StringUtils;

public class AdAttributeReader {
    private AdSpaceController adSpace;

    public AdAttributeReader( AdSpaceController adSpace ) {
        this.adSpace = adSpace;
    }
    /**
     * Initialize the AdSpace from attributes
     */
    public void readAttributes( Context context, AttributeSet attributes ) {
        // With null attributes no setter runs, so the controller keeps its current settings.
        if ( attributes != null ) {

            String sid = attributes.getAttributeValue( "http://schemas.android.com/apk/res-auto", "sid" );

            // auto start and auto update default to on only when a sid is given
            boolean hasSid = false;
            if ( sid != null && !StringUtils.isBlank( sid ) ) {
                hasSid = true;
            }

            // A missing autostart attribute falls back to hasSid: a sid of "abc" gives true, while
            // a null or blank sid gives false. The autoupdate attribute below follows the same
            // rule.
            boolean adStartFlag = attributes.getAttributeBooleanValue( "http://schemas.android.com/apk/res-auto", "autostart", hasSid );

            adSpace.setAutoStart( adStartFlag );

            boolean updatableFlag = attributes.getAttributeBooleanValue( "http://schemas.android.com/apk/res-auto", "autoupdate", hasSid );
            adSpace.setAutoUpdate( updatableFlag );

            // Location defaults to on, whatever the sid.
            boolean gpsEnabled = attributes.getAttributeBooleanValue( "http://schemas.android.com/apk/res-auto", "gpsenabled", true );
            adSpace.setLocationEnabled(gpsEnabled);

            adSpace.setSid( sid );
        }
    }
}
