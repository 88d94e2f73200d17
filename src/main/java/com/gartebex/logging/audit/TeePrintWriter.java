/*
 * Duplicates output to two writers: each overridden write, println, flush and close goes to
 * mainWriter first, then to branchWriter. Inherited PrintWriter methods reach the branch only if
 * they pass through these overrides, because the superclass itself wraps only mainWriter.
 */
package com.gartebex.logging.audit;

import java.io.PrintWriter;
import java.util.Locale;

public class TeePrintWriter extends PrintWriter {
	
	private PrintWriter mainWriter;
	private PrintWriter branchWriter;
	
	public TeePrintWriter(PrintWriter mainWriter, PrintWriter branchWriter ) {
		super( mainWriter );
		this.mainWriter = mainWriter;
		this.branchWriter = branchWriter;
	}
	
	@Override
	public void close() {
		mainWriter.close();
		branchWriter.close();
	}
	
	@Override
	public void flush() {
		mainWriter.flush();
		branchWriter.flush();
	}
	
	@Override
	public void write(char[] cbuf, int off, int len) {
		mainWriter.write(cbuf, off, len);
		branchWriter.write(cbuf, off, len);
	}
	
	@Override
	public void write(int c) {
		mainWriter.write(c);
		branchWriter.write(c);
	}
	
	@Override
	public void write(char[] buf) {
		mainWriter.write(buf);
		branchWriter.write(buf);
	}
	
	@Override
	public void write(String s, int off, int len) {
		mainWriter.write(s, off, len);
		branchWriter.write(s, off, len);
	}
	
	@Override
	public void write(String s) {
		mainWriter.write(s);
		branchWriter.write(s);
	}
	
	
	@Override
	public void println() {
		mainWriter.println();
		branchWriter.println();
	}
	
	@Override
	public PrintWriter format(String format, Object... args) {
		// Both format overloads throw rather than duplicating output, so any format call on this
		// writer fails with UnsupportedOperationException.
		throw new UnsupportedOperationException("format() not implemented");
	}

	@Override
	public PrintWriter format(Locale l, String format, Object... args) {
		throw new UnsupportedOperationException("format() not implemented");
	}
	
}
