// Stand-in for the VideoStreamContext of the Mio playout asset web service client: frame size and codec of a video stream.
package tv.nativ.mioplayout.webservices._2_1;

public class VideoStreamContext {

	private final int width;
	private final int height;
	private final Codec codec;

	public VideoStreamContext(int width, int height, Codec codec) {
		this.width = width;
		this.height = height;
		this.codec = codec;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Codec getCodec() {
		return codec;
	}
}
