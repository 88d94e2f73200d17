/*
 * Read-only view of one image: its id, timecode, title, description, master flag and list of
 * files.
 */
package com.gartebex.mioplayout.webservice;

import java.util.List;

public interface MioImage {

    public long getId();

    public List<MioImageFile> getImageFiles();

    public MioImageFile imageFileAtIndex(int index);

    public String getTimecode();

    public String getTitle();

    public String getDescription();

    public boolean isMaster();
}
