package com.bellemex.adspace.control;

import com.bellemex.adspace.AdSpaceController;

/**
 * Holds a controller reference only and exposes no behaviour.
 */
public class AdSpaceOwner {
    private AdSpaceController owner;

    public AdSpaceOwner(AdSpaceController owner) {
        this.owner = owner;
    }
}
