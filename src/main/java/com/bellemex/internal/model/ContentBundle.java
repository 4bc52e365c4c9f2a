/*
 * Keeps two lists: link items as primaries and action items as secondaries. The constructor
 * replaces a null argument with a new empty ArrayList, so both getters return a list rather than
 * null.
 */
package com.bellemex.internal.model;

import java.util.ArrayList;
import java.util.List;

/**
 * This class holds all content items
 */
public class ContentBundle {

    private List<LinkItem> primaryItems;
    private List<ActionItem> secondaryItems;

    /**
     * A non-null list is kept by reference, not copied, so later changes by the caller show up
     * here, and an unmodifiable list would make the add methods throw.
     */
    public ContentBundle(List<LinkItem> primaries, List<ActionItem> secondaries) {
        primaries = primaries != null ? primaries : new ArrayList<LinkItem>();
        setPrimaryItems(primaries);
        secondaries = secondaries != null ? secondaries : new ArrayList<ActionItem>();
        setSecondaryItems(secondaries);
    }

    public List<LinkItem> getPrimaryItems() {
        return primaryItems;
    }

    private void setPrimaryItems(List<LinkItem> primaryItems) {
        this.primaryItems = primaryItems;
    }

    public List<ActionItem> getSecondaryItems() {
        return secondaryItems;
    }

    private void setSecondaryItems(List<ActionItem> secondaryItems) {
        this.secondaryItems = secondaryItems;
    }

    public void addSecondaryItem(ActionItem item) {
        if (secondaryItems != null) {
            secondaryItems.add(item);
        }
    }

    public void addPrimaryItem(LinkItem item) {
        if (primaryItems != null) {
            primaryItems.add(item);
        }
    }

    /**
     * True only for a non-empty list; a bundle built from two null arguments returns false from
     * both checks.
     */
    public boolean hasSecondaryItems() {
        return secondaryItems != null && secondaryItems.size() > 0;
    }

    public boolean hasPrimaryItems () {
        return primaryItems != null && primaryItems.size() > 0;
    }

}
