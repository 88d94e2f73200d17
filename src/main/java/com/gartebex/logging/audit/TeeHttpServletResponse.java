/*
 * Wraps an HTTP response so that bytes written through getOutputStream, and characters written
 * through getWriter, go both to the real response and to a caller-supplied branch stream. The tee
 * stream and tee writer are each created on first request and reused after that. flushBuffer
 * flushes the real response first, then the branch writer if one exists, then the branch stream.
 */
package com.gartebex.logging.audit;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class TeeHttpServletResponse extends HttpServletResponseWrapper {
	
	private HttpServletResponse originalResponse;
	private ServletOutputStream teeOutputStream;
	private PrintWriter teeWriter;
	
	private OutputStream branchStream;
	private PrintWriter branchWriter;

	public TeeHttpServletResponse( HttpServletResponse response, OutputStream branchStream ) throws IOException {
		super( response );
		originalResponse = response;
		this.branchStream = branchStream;
		this.branchWriter = null;
		teeOutputStream = null;
		teeWriter = null;
	}
	
	private synchronized void initialiseTeeOutputStream() throws IOException {
		if( teeOutputStream == null ) {
			teeOutputStream = new TeeServletOutputStream(originalResponse.getOutputStream(), branchStream );
		}
	}
	
	private synchronized void initialiseTeeWriter() throws IOException {
		if( teeWriter == null ) {
			// Characters written to this writer reach branchStream only when it is flushed, which
			// is why flushBuffer flushes it before flushing the stream.
			branchWriter = new PrintWriter( branchStream );
			teeWriter = new TeePrintWriter( originalResponse.getWriter(), branchWriter );
		}
	}
	
	@Override
	public PrintWriter getWriter() throws IOException {
		initialiseTeeWriter();
		return teeWriter;
	}
	
	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		initialiseTeeOutputStream();
		return teeOutputStream;
	}
	
	@Override
	public void flushBuffer() throws IOException {
		originalResponse.flushBuffer();
		if( branchWriter != null ) {
			branchWriter.flush();
		}
		branchStream.flush();
	}
	
	
}
