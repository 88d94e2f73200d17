/*
 * Holds one image as plain fields. The Image constructor copies the source's values and wraps each
 * ImageFile in a MioImageFileImpl. Package-private setters let code in the same package build or
 * change an instance after construction.
 */
package com.gartebex.mioplayout.webservice;

import java.util.ArrayList;
import java.util.List;

import tv.nativ.mioplayout.webservices._2_1.Image;
import tv.nativ.mioplayout.webservices._2_1.ImageFile;

class MioImageImpl implements MioImage {

    private long id;
    private List<MioImageFile> imageFiles;
    private String timecode;
    private String title;
    private String description;
    private boolean master;

    /**
     * Leaves imageFiles null, so setImageFiles must be called before addImageFile or
     * imageFileAtIndex.
     */
    public MioImageImpl() { }

    public MioImageImpl(Image image) {
        this.id = image.getId();
        this.timecode = image.getTimecode();
        this.title = image.getTitle();
        this.description = image.getDescription();
        this.master = image.isMaster();
        // The list is always created here, and stays empty when the source has no file array.
        imageFiles = new ArrayList<MioImageFile>();

        ImageFile[] sourceFiles = image.getImageFiles();
        if (sourceFiles != null) {
            for (int i=0; i <sourceFiles.length; i++) {
                MioImageFile file = new MioImageFileImpl(sourceFiles[i]);
                imageFiles.add(file);
            }
        }
    }

    @Override
    public long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    @Override
    public List<MioImageFile> getImageFiles() {
        return imageFiles;
    }

    @Override
    public MioImageFile imageFileAtIndex(int index) {
        // An index outside the list throws IndexOutOfBoundsException.
        return imageFiles.get(index);
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    void setImageFiles(List<MioImageFile> imageFiles) {
        this.imageFiles = imageFiles;
    }

    void addImageFile(MioImageFile imageFile) {
        this.imageFiles.add(imageFile);
    }

    @Override
    public String getTimecode() {
        return timecode;
    }

    void setTimecode(String timecode) {
        this.timecode = timecode;
    }

    @Override
    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean isMaster() {
        return master;
    }

    void setMaster(boolean master) {
        this.master = master;
    }

}
