package com.gartebex.logging.audit;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

import org.apache.commons.io.output.TeeOutputStream;

/**
 * Only the single-byte write is overridden; bulk writes from OutputStream end up calling it one
 * byte at a time.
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
	
}
