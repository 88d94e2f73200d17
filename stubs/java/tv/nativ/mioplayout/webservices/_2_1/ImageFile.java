// Stand-in for the ImageFile of the Mio playout asset web service client: one stored file of an image.
package tv.nativ.mioplayout.webservices._2_1;

public class ImageFile {

	private final long id;
	private final int width;
	private final int height;
	private final String imageFormat;
	private final String url;

	public ImageFile(long id, int width, int height, String imageFormat, String url) {
		this.id = id;
		this.width = width;
		this.height = height;
		this.imageFormat = imageFormat;
		this.url = url;
	}

	public long getId() {
		return id;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getImageFormat() {
		return imageFormat;
	}

	public String getUrl() {
		return url;
	}
}
