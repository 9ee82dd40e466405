/*
 * Checked exception signalling that a query is not defined; its four constructors pass an optional
 * message and cause straight to Exception.
 */
package com.quatavio.custom.integration.http;

public class QueryNotDefinedException extends Exception
{
    private static final long serialVersionUID = -2622535548656820645L;

    public QueryNotDefinedException()
    {
        super();
    }
    
    public QueryNotDefinedException(final String s)
    {
        super(s);
    }
    
    public QueryNotDefinedException(final Throwable t)
    {
        super(t);
    }

    public QueryNotDefinedException(final String s, final Throwable t)
    {
        super(s, t);
    }
}
