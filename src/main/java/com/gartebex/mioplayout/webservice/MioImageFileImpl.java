/*
 * Holds a snapshot of one image file from the playout web service. The constructor reads every
 * value from the ImageFile once, and the getters return those copies without going back to the
 * source object.
 */
package com.gartebex.mioplayout.webservice;

import tv.nativ.mioplayout.webservices._2_1.ImageFile;

/**
 * Copies the web-service ImageFile into plain fields; a format outside MioImageFormatType, or none,
 * gives a null image format.
 */
class MioImageFileImpl implements MioImageFile {

    private long id;
    private int height;
    private int width;
    private MioImageFormatType imageFormat;
    private String url;

    public MioImageFileImpl(ImageFile imageFile) {
        this.id = imageFile.getId();
        this.height = imageFile.getHeight();
        this.width = imageFile.getWidth();
        // Without a format, lookup is never called and the field stays null.
        if (imageFile.getImageFormat() != null) {
            this.imageFormat = MioImageFormatType.lookup(imageFile.getImageFormat());
        }
        this.url = imageFile.getUrl();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public MioImageFormatType getImageFormat() {
        return imageFormat;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
