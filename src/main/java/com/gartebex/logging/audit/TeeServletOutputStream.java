package com.gartebex.logging.audit;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

import org.apache.commons.io.output.TeeOutputStream;

/**
 * Of the writes only the single-byte one is overridden; bulk writes from OutputStream end up calling
 * it one byte at a time. Flush and close reach both streams.
 */
public class TeeServletOutputStream extends ServletOutputStream {

	private OutputStream outputStream;
	
	public TeeServletOutputStream(OutputStream mainStream, OutputStream branchStream) {
		// TeeOutputStream writes each byte to the main stream first and then to the branch.
		outputStream = new TeeOutputStream(mainStream, branchStream);
	}
	
	@Override
	public void write(int b) throws IOException {
		outputStream.write(b);
	}
	
	@Override
	public void flush() throws IOException {
		outputStream.flush();
	}
	
	@Override
	public void close() throws IOException {
		outputStream.close();
	}
	
}
