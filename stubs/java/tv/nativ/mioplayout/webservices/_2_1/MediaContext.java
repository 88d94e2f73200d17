// Stand-in for the MediaContext of the Mio playout asset web service client: the container and its video streams.
package tv.nativ.mioplayout.webservices._2_1;

public class MediaContext {

	private final FormatContext formatContext;
	private final VideoStreamContext[] videoStreamContexts;

	public MediaContext(FormatContext formatContext, VideoStreamContext[] videoStreamContexts) {
		this.formatContext = formatContext;
		this.videoStreamContexts = videoStreamContexts;
	}

	public FormatContext getFormatContext() {
		return formatContext;
	}

	public VideoStreamContext[] getVideoStreamContexts() {
		return videoStreamContexts;
	}
}
