// Stands in for the multipicker library's picked-image entity: one image file on disk.
package com.kbeanie.multipicker.api.entity;

public class ChosenImage {
    private final String path;

    public ChosenImage(String path) {
        this.path = path;
    }

    /** The picked image's file path. */
    public String d() {
        return path;
    }
}
