/*
 * Abstract base for mail attachments that holds a content type and a file name, with no checks on
 * either. Subclasses supply the content itself, as InputStreamAttachment does with a stream.
 */
package com.gartebex.email;

@Deprecated
public abstract class Attachment
{
    ///////////////////////////////////////////////////////////////////////////
    //
    // PROPERTIES
    //
    ///////////////////////////////////////////////////////////////////////////
    private String m_contentType;
    private String m_fileName;

    ///////////////////////////////////////////////////////////////////////////
    //
    // INSTANCE PUBLIC
    //
    ///////////////////////////////////////////////////////////////////////////
    public String getContentType()
    {
	return m_contentType;
    }
    public void setContentType(String contentType)
    {
	m_contentType = contentType;
    }
    public String getFileName()
    {
	return m_fileName;
    }
    public void setFileName(String fileName)
    {
	m_fileName = fileName;
    }
}
