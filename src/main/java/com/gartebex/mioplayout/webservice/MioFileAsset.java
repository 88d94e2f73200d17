package com.gartebex.mioplayout.webservice;

import java.net.URL;
import java.util.List;

/**
 * A file asset with media details, transcodes and thumbnail images.
 */
public interface MioFileAsset extends MioAsset {

	public String getURL();
	
	public MioFormatType getFormat();
	
	public int getBitRate();
	
	public List<MioFileAsset> getTranscodes();
	
	/**
	 * Index into the transcodes, from 0 to getTranscodeCount minus 1.
	 */
	public MioFileAsset getTranscode(int n);
	
	public int getTranscodeCount();
	
	public VideoDeviceType getVideoDeviceType();
	
	/**
	 * The width in pixels of the video frame. This is a display width.
	 * 
	 * @return
	 */
	public Integer getWidth();
	
	/**
	 * The height in pixels of the video frame. This is a display height.
	 * @return
	 */
	public Integer getHeight();
	
	/**
	 * The duration of the video asset in milliseconds.
	 * 
	 * @return
	 */
	public Long getDuration();


	/**
	 * The duration of the video asset represented as a string. If the
	 * duration field is not set on the media item (<code>null</code>),
	 * then the duration may be calculated from the lengths of the file itself and
	 * that will take time.
	 * 
	 * @return duration
	 */
	public String getDurationAsString();
	
	/**
	 * Size in bytes of the file.
	 * 
	 * @return
	 */
	public Long getFileSize();

	/**
	 * Size in bytes of the file represented as a string. If the
	 * file size field is not set on the media item (<code>null</code>),
	 * then the size may be derived from the file itself and that
	 * will take time.
	 * 
	 * @return file size as a string.
	 */
	public String getFileSizeAsString();

	/**
	 * The video codec used in the video.
	 * 
	 * 
	 * @return
	 */
	public String getCodec();
	
	/**
	 * Returns a list of associated images. 
	 * 
	 * @return
	 */
	public List<MioImage> getImages();
	
	/**
	 * Returns a URL to the default thumbnail image for this asset.
	 * 
	 * @return
	 */
	public URL getImageURL();

	
	/**
	 * Returns the height of the default thumbnail image. This is pixel 
	 * height. Any value less than 1 indicates that the height is unknown.
	 * 
	 * @return
	 */
	public int getImageHeight();
	
	
	/**
	 * Returns the width of the default thumbnail image. This is pixel 
	 * width. Any value less than 1 indicates that the width is unknown.
	 * 
	 * @return
	 */
	public int getImageWidth();
	
	public String getReferenceName();
}
