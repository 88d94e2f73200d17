package com.gartebex.openurl;

import java.io.Serializable;

/**
 * OpenURLInfo contains the parameters used for calling an OpenURL, namely the base
 * prefix, the source name and its (optional) logo and the OpenURL version number
 */
public class OpenURLInfo implements Serializable {

	/**
	 * Fixed so that serialised instances stay readable while the field set stays compatible.
	 */
	static final long serialVersionUID = 7769349490169509952L;
	
	/**
	 * All fields are optional and unchecked; the version is not validated against the supported
	 * set here.
	 */
	private String prefix;
	private String labelText;
	private String labelImage;
	private String version;
	
	public String getPrefix() {
		return prefix;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	public String getLabelText() {
		return labelText;
	}
	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}
	public String getLabelImage() {
		return labelImage;
	}
	public void setLabelImage(String labelImage) {
		this.labelImage = labelImage;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
