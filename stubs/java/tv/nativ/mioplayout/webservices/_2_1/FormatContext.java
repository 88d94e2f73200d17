// Stand-in for the FormatContext of the Mio playout asset web service client: format, bit rate, duration (microseconds), file size (bytes).
package tv.nativ.mioplayout.webservices._2_1;

public class FormatContext {

	private final Format format;
	private final int bitRate;
	private final long duration;
	private final long fileSize;

	public FormatContext(Format format, int bitRate, long duration, long fileSize) {
		this.format = format;
		this.bitRate = bitRate;
		this.duration = duration;
		this.fileSize = fileSize;
	}

	public Format getFormat() {
		return format;
	}

	public int getBitRate() {
		return bitRate;
	}

	public long getDuration() {
		return duration;
	}

	public long getFileSize() {
		return fileSize;
	}
}
