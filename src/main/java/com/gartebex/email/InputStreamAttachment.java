/*
 * Attachment whose content is an InputStream set by the caller; the stream reference is stored and
 * handed back as given, with nothing read or closed here.
 */
package com.gartebex.email;

import java.io.InputStream;

@Deprecated
public class InputStreamAttachment extends Attachment
{
    ///////////////////////////////////////////////////////////////////////////
    //
    // PROPERTIES
    //
    ///////////////////////////////////////////////////////////////////////////
    InputStream m_inputStream;

    ///////////////////////////////////////////////////////////////////////////
    //
    // INSTANCE PUBLIC
    //
    ///////////////////////////////////////////////////////////////////////////
    public InputStream getInputStream()
    {
	return m_inputStream;
    }
    public void setInputStream(InputStream inputStream)
    {
	m_inputStream = inputStream;
    }
}
