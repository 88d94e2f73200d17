/*
 * One file of an image, giving its id, pixel height and width, image format and URL.
 */
package com.gartebex.mioplayout.webservice;

public interface MioImageFile {

    public long getId();
    
    public int getHeight();
    
    public int getWidth();
    
    public MioImageFormatType getImageFormat();
    
    public String getUrl();
}
