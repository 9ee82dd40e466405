/*
 * Checked exception for a query that returned no results; the constructors forward an optional
 * message and cause unchanged to Exception, so callers must declare or catch it.
 */
package com.quatavio.custom.integration.http;

public class ZeroQueryResultsReturnedException extends Exception
{
    private static final long serialVersionUID = 7346118764799209657L;

    public ZeroQueryResultsReturnedException()
    {
        super();
    }
    
    public ZeroQueryResultsReturnedException(final String s)
    {
        super(s);
    }
    
    public ZeroQueryResultsReturnedException(final Throwable t)
    {
        super(t);
    }

    public ZeroQueryResultsReturnedException(final String s, final Throwable t)
    {
        super(s, t);
    }
}
