// Stand-in for the Image of the Mio playout asset web service client: a still of an asset and its stored files.
package tv.nativ.mioplayout.webservices._2_1;

public class Image {

	private final long id;
	private final String timecode;
	private final String title;
	private final String description;
	private final boolean master;
	private final ImageFile[] imageFiles;

	public Image(long id, String timecode, String title, String description, boolean master, ImageFile[] imageFiles) {
		this.id = id;
		this.timecode = timecode;
		this.title = title;
		this.description = description;
		this.master = master;
		this.imageFiles = imageFiles;
	}

	public long getId() {
		return id;
	}

	public String getTimecode() {
		return timecode;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public boolean isMaster() {
		return master;
	}

	public ImageFile[] getImageFiles() {
		return imageFiles;
	}
}
