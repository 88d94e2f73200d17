/*
 * Wraps a web-service FileAsset and answers questions about it by walking its metadata chain, from
 * AssetMetadata to MediaContext and then to either the FormatContext or the video stream contexts.
 * When a link in that chain is missing, the getters return null, 0 or a default. The constructor
 * copies the metadata images once into MioImageImpl objects. On first use, assignDisplayImageFile
 * picks one image file from that list and caches it in displayImageFile, which getImageURL,
 * getImageHeight and getImageWidth all read. Transcodes are wrapped in new MioFileAssetImpl
 * objects on every call, and each of those copies its own images again.
 */
package com.gartebex.mioplayout.webservice;

import com.gartebex.lib.text.DurationFormat;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import tv.nativ.mioplayout.webservices._2_1.AssetMetadata;
import tv.nativ.mioplayout.webservices._2_1.Codec;
import tv.nativ.mioplayout.webservices._2_1.FileAsset;
import tv.nativ.mioplayout.webservices._2_1.Format;
import tv.nativ.mioplayout.webservices._2_1.FormatContext;
import tv.nativ.mioplayout.webservices._2_1.Image;
import tv.nativ.mioplayout.webservices._2_1.MediaContext;
import tv.nativ.mioplayout.webservices._2_1.VideoStreamContext;

/**
 * Asset Implementation for a class of asset types that are referenced via FileAsset
 **/
class MioFileAssetImpl extends MioAssetImpl implements MioFileAsset {

    /**
     * Used only for the debug messages in getFormat and getBitRate.
     */
    private static final Logger LOG = Logger
            .getLogger(MioFileAssetImpl.class);

    /**
     * Cached choice of display image file; null until assignDisplayImageFile finds a file with a
     * URL, and never replaced after that.
     */
    private MioImageFile displayImageFile = null;
    /**
     * Images in the order the metadata lists them; that order decides which file
     * assignDisplayImageFile picks.
     */
    private List<MioImage> images = new ArrayList<MioImage>();
    
    MioFileAssetImpl(final FileAsset asset) {
		super(asset);
        images = new ArrayList<MioImage>();
		// The asset must be non-null here, since its metadata is read straight away; a missing
		// metadata block or image array leaves the list empty.
		AssetMetadata metadata = asset.getAssetMetadata();
        if (metadata != null) {
            Image[] metadataImages = metadata.getImages();
        	if (metadataImages != null) {
        	    //add all the images to the list of images
                for (int i=0; i < metadataImages.length;i++) {
                    MioImage mioImage = new MioImageImpl(metadataImages[i]);
                    images.add(mioImage);
                }
        	}
        }
	}

	public String getURL() {
		// The inherited asset is cast to FileAsset here and in getTranscodes, getTranscode,
		// getTranscodeCount, toString and getReferenceName.
		return ((FileAsset) asset).getUrl();
	}

	/**
	 * Returns null when the asset, metadata, media context, format context or format is missing,
	 * or when the format name is not in MioFormatType's table. The debug log names the first
	 * missing link, but a missing asset or Format is not logged.
	 */
	@Override
	public MioFormatType getFormat() {
		MioFormatType format = null;
		if (asset != null) {
			AssetMetadata metadata = asset.getAssetMetadata();
			if (metadata != null) {
				MediaContext mc = metadata.getMediaContext();
				if (mc != null) {
					FormatContext fc = mc.getFormatContext();
					if (fc != null) {
						Format fs = fc.getFormat();
						if (fs != null) {
							format = MioFormatType.lookup(fs.getValue());
						}
					} else {
						LOG.debug("formatContext == null");
					}
				} else {
					LOG.debug("mediaContext == null");
				}
			} else {
				LOG.debug("metadata == null");
			}
		}
		return format;
	}

    /**
     * Same walk as getFormat, stopping at the format context. It returns 0 both for a missing link
     * and for a stored bit rate of zero, so callers cannot tell the two apart.
     */
    @Override
    public int getBitRate() {
        int bitrate = 0;
        if (asset != null) {
            AssetMetadata metadata = asset.getAssetMetadata();
            if (metadata != null) {
                MediaContext mc = metadata.getMediaContext();
                if (mc != null) {
                    FormatContext fc = mc.getFormatContext();
                    if (fc != null) {
                        bitrate = fc.getBitRate();
                    } else {
                        LOG.debug("formatContext == null");
                    }
                } else {
                    LOG.debug("mediaContext == null");
                }
            } else {
                LOG.debug("metadata == null");
            }
        }
        return bitrate;
    }

	/**
	 * Returns null, not an empty list, when the asset has no transcode array; an empty array gives
	 * an empty list. The list is rebuilt on every call, so its elements are new objects each time.
	 */
	@Override
	public List<MioFileAsset> getTranscodes() {
		List<MioFileAsset> transcodeList = new ArrayList<MioFileAsset>();
		FileAsset[] transcodes = ((FileAsset) asset).getTranscodes();
		if (transcodes != null) {
			FileAsset transcodeAsset = null;
			for (int i = 0; transcodes.length > i; i++) {
				transcodeAsset = transcodes[i];
				transcodeList.add(new MioFileAssetImpl(transcodeAsset));
			}
			System.out.println("MioFileAssetImpl.getTranscodes().size() = "
					+ transcodeList.size());
			return transcodeList;
		} else {
			return null;
		}
	}

	@Override
	public MioFileAsset getTranscode(int index) {
		MioFileAsset result = null;
		FileAsset transcodeResult = ((FileAsset) asset).getTranscodes(index);
		if (transcodeResult != null) {
			result = new MioFileAssetImpl(transcodeResult);
			return result;
		} else {
			return null;
		}
	}

	@Override
	public int getTranscodeCount() {
		int result = 0;
		// 0 when the array is absent; otherwise the same count that getTranscodes would list.
		FileAsset[] transcodeResult = ((FileAsset) asset).getTranscodes();
		if (transcodeResult != null) {
			result = transcodeResult.length;
		}
		return result;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(super.toString());
		buf.append("url: " + ((FileAsset) asset).getUrl());
		return buf.toString();
	}

	/**
	 * Checks, ignoring case, whether IPAD's value appears anywhere in the URL, so text in the path
	 * or query also counts. A null URL or no match gives GENERIC.
	 */
	@Override
	public VideoDeviceType getVideoDeviceType() {
		String url = getURL();
		boolean isIPadClip = false;
		VideoDeviceType result = VideoDeviceType.GENERIC;
		if (url != null) {
			isIPadClip = url.toLowerCase().contains(
					VideoDeviceType.IPAD.getValue().toLowerCase());
			if (isIPadClip) {
				result = VideoDeviceType.IPAD;
			} else {
				result = VideoDeviceType.GENERIC;
			}
		}
		return result;
	}

    /**
     * Reads only the first video stream context and ignores any further streams. Returns null when
     * there is no stream or a link is missing; getHeight and getCodec follow the same rule.
     */
    @Override
    public Integer getWidth() {
        Integer result = null;
        AssetMetadata metadata = this.asset.getAssetMetadata();
        if (metadata != null) {
            MediaContext mc = metadata.getMediaContext();
            if (mc != null) {
                VideoStreamContext[] contexts = mc.getVideoStreamContexts();
                if (contexts != null && contexts.length > 0) {
                        VideoStreamContext vidcon = contexts[0];
                        result = new Integer(vidcon.getWidth());
                }
            }
        }
        return result;
    }

    
    @Override
    public Integer getHeight() {
        Integer result = null;
        AssetMetadata metadata = this.asset.getAssetMetadata();
        if (metadata != null) {
           MediaContext mc = metadata.getMediaContext();
            if (mc != null) {
                VideoStreamContext[] contexts = mc.getVideoStreamContexts();
                if (contexts != null && contexts.length > 0) {
                        VideoStreamContext vidcon = contexts[0];
                        result = new Integer(vidcon.getHeight());
                }
            }
        }
        return result;
    }

    /**
     * Divides the format context's duration by 1000 with integer truncation, so 90500 becomes 90;
     * null when any link is missing.
     */
    @Override
    public Long getDuration() {
        Long result = null;
        AssetMetadata metadata = this.asset.getAssetMetadata();
        if (metadata != null) {
            MediaContext mc = metadata.getMediaContext();
            if (mc != null) {
                FormatContext fc = mc.getFormatContext();
                if (fc != null) {
                    result = new Long(fc.getDuration() / 1000);
                }
            }
        }
        return result;
    }
    
    /**
     * Repeats getDuration's calculation and hands the truncated value to DurationFormat, but
     * returns null instead of formatting when the chain is incomplete.
     */
    @Override
    public String getDurationAsString() {
        Long result = null;
        AssetMetadata metadata = this.asset.getAssetMetadata();
        if (metadata != null) {
            MediaContext mc = metadata.getMediaContext();
            if (mc != null) {
                FormatContext fc = mc.getFormatContext();
                if (fc != null) {
                    result = new Long(fc.getDuration() / 1000);
                }
            }
        }
        // result stays null when the metadata chain is incomplete: the duration is unset.
        if (result == null) {
            return null;
        }
        DurationFormat df = DurationFormat.getInstance();
        return df.format(result.longValue());
    }

    /**
     * Returns the format context's file size unchanged as a Long, or null when the metadata, media
     * context or format context is missing.
     */
    @Override
    public Long getFileSize() {
        Long result = null;
        AssetMetadata metadata = this.asset.getAssetMetadata();
        if (metadata != null) {
            MediaContext mc = metadata.getMediaContext();
            // A null media context short-circuits to a null format context.
            FormatContext fc = mc != null ? mc.getFormatContext() : null;
            if (fc != null) {
               FileUtils.byteCountToDisplaySize(fc.getFileSize());
                if (mc != null) {
                    fc.getFileSize();
                    result = new Long(fc.getFileSize());
                }
            }
        }
        return result;
    }

    /**
     * Commons IO rounds down to a whole unit, so 1536 bytes becomes 1 KB and 1048575 bytes becomes
     * 1023 KB.
     */
    @Override
    public String getFileSizeAsString() {
        String result = null;
        AssetMetadata metadata = this.asset.getAssetMetadata();
        if (metadata != null) {
            MediaContext mc = metadata.getMediaContext();
            FormatContext fc = mc != null ? mc.getFormatContext() : null;
            if (fc != null) {
               result = FileUtils.byteCountToDisplaySize(fc.getFileSize());
            }
        }
        return result;
    }
    
    
    @Override
    public String getCodec() {
        String result = null;
        AssetMetadata metadata = this.asset.getAssetMetadata();
        if (metadata != null) {
            MediaContext mc = metadata.getMediaContext();
            if (mc != null) {
                VideoStreamContext[] contexts = mc.getVideoStreamContexts();
                if (contexts != null && contexts.length > 0) {
                    VideoStreamContext vidcon = contexts[0];
                    Codec c = vidcon.getCodec();
                    // A stream with no codec element gives null.
                    result = c != null ? c.getValue() : null;
                }
            }
        }
        return result;
    }
    
    /**
     * Returns the internal list itself, so changes made through it alter what
     * assignDisplayImageFile scans, as long as no file has been cached yet.
     */
    @Override
    public List<MioImage> getImages() {
        return images;
    }

    /**
     * Returns null when no image file has a URL, or when the cached file's URL cannot be parsed.
     * In the second case the error goes to standard error and the same file stays cached, so later
     * calls fail the same way.
     */
    @Override
    public URL getImageURL() {
        boolean globalSuccess = false;
        URL thumbURL = null;
        globalSuccess = assignDisplayImageFile();
        if (globalSuccess) {
            try {
                thumbURL = new URL(displayImageFile.getUrl());
            } catch (MalformedURLException e) {
                System.err.println(e);
                return null;
            }
        }
        return thumbURL;
    }

    /**
     * Picks the display image file in two passes and caches it. The first pass stops at the first
     * master image and takes that image's first file with a non-null URL; if the master has none,
     * the pass still ends there. The second pass runs only when nothing was picked and takes the
     * first file with a URL, going through the images in list order. For example, with image A
     * (not master, file a1 with a URL) and image B (master, b1 without a URL, b2 with one), it
     * picks b2; if b2 had no URL either, it picks a1. Returns true exactly when a file is cached.
     */
    private boolean assignDisplayImageFile(){
        // A cached file ends the method at once, so the choice is made only once per object.
        if (displayImageFile != null) {
            System.out.println("returning true at start of assignDisplayImageFile()");
            return true;
        }
        boolean success = false;
        boolean gotMasterImage = false;
        int imageIndex = 0;
        MioImage currentMioImage = null;
        if (images.size() > 0) {
            do {
                currentMioImage = images.get(imageIndex);
                if (currentMioImage.isMaster()) {
                    gotMasterImage = true;
                    for(MioImageFile file : currentMioImage.getImageFiles() ) {
                        if (file.getUrl() != null) {
                            success = true;
                            displayImageFile = file;
                            System.out.println("assignDisplayImageFile() assigned image file in first look for master");
                            break;
                        }
                    }
                }
                imageIndex++;
            } while (gotMasterImage == false && imageIndex < images.size());
        }

        // Also reached when the first pass found no master image at all.
        if (displayImageFile == null) {
            //loop over images looking for the first file of the first image that gives a successful URL
            imageIndex = 0;
            if (images.size() > 0) {
                do {
                    currentMioImage = images.get(imageIndex);
                    for(MioImageFile file : currentMioImage.getImageFiles()) {
                        if (file.getUrl() != null) {
                            success = true;
                            displayImageFile = file;
                            System.out.println("assignDisplayImageFile() assigned image file in second look");
                            break;
                        }
                    }
                    imageIndex++;
                } while (displayImageFile == null && imageIndex < images.size());
            }else {
                // With no images at all, nothing can be picked.
                success = false;
            }
        }
        return success;
    }
    
    /**
     * Pixel height of the cached display file, or 0 when no file can be picked; getImageWidth
     * works the same way with the width.
     */
    @Override
    public int getImageHeight() {
        int result = 0;
        boolean assigned = assignDisplayImageFile();
        System.out.println("getImageHeight() assigned = " + assigned);
        if (assigned) {
            result = displayImageFile.getHeight();
        }
        System.out.println("getImageHeight() returning a value of " + result);
        return result;
    }

    @Override
    public int getImageWidth() {
        int result = 0;
        boolean assigned = assignDisplayImageFile();
        System.out.println("getImageWidth() assigned = " + assigned);
        if (assignDisplayImageFile()) {
            result = displayImageFile.getWidth();
        }
        System.out.println("getImageWidth() returning a value of "+ result );
        return result;
    }
    
    @Override
    public String getReferenceName() {
        return ((FileAsset)asset).getReferenceName();
    }
}
