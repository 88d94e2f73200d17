package com.gartebex.pubmed;

/**
 * Marker for a record read from a PubMed summary.
 */
public interface PubMedRecord
{
}
