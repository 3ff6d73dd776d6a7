/*
 * Immutable shortcut whose equality and hash both cover all four fields, so equal shortcuts behave
 * as one entry in sets or as map keys.
 */
package com.dalvelio.launcher2.data;

/**
 * Utility class for bundling up shortcut data.
 */
public class Shortcut {

    private final String label;
    private final String imageId;
    private final String searchTerm;
    private final boolean custom;

    public Shortcut(String label, String imageId, String searchTerm, boolean custom) {
        this.label = label;
        this.imageId = imageId;
        this.searchTerm = searchTerm;
        this.custom = custom;
    }

    public String getLabel() {
        return label;
    }

    public String getImageId() {
        return imageId;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public boolean isCustom() {
        return custom;
    }

    @Override
    public boolean equals(Object obj) {
        boolean same = this == obj;
        if (!same && obj instanceof Shortcut) {
            Shortcut shortcut = (Shortcut) obj;
            // This object's label, searchTerm and imageId are dereferenced, so they must be
            // non-null; null fields on the other object just compare unequal.
            same = label.equals(shortcut.label) && searchTerm.equals(shortcut.searchTerm) &&
                    imageId.equals(shortcut.imageId) && custom == shortcut.custom;
        }
        return same;
    }

    @Override
    public int hashCode() {
        // Equal fields build identical strings, so the hash agrees with equals. Different splits
        // such as label "ab" with term "c" and label "a" with term "bc" share a hash but are still
        // unequal.
        return (label + searchTerm + imageId + custom).hashCode();
    }

    @Override
    public String toString() {
        return "Shortcut[" + label + "," + imageId + "," + searchTerm + "," + custom + "]";
    }

}
