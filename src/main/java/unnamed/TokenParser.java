/*
 * Base of a pull parser: nextToken sets name, value and tokenType, and the getters and assert
 * helpers read them for the current token. Token types are character codes, which assertToken
 * prints as a char. Any failed check throws ServiceError through fail.
 */
package unnamed;

import com.nokia.maps.common.ServiceError;

import java.io.IOException;

public abstract class TokenParser
{

    protected String name;
    protected String value;
    protected int tokenType;

    public abstract int nextToken()
        throws IOException;

    public final String getName()
    {
        return name;
    }

    public final String getValue()
    {
        return value;
    }

    public final int getTokenType()
    {
        return tokenType;
    }

    /**
     * Throws when value is null or not a number.
     */
    public final double getDouble()
    {
        return Double.parseDouble(value);
    }

    public final int getInt()
    {
        return Integer.parseInt(value);
    }

    public static void fail(String s)
    {
        throw new ServiceError(new StringBuffer().append("PARSER ").append(s).toString());
    }

    protected TokenParser()
    {
        tokenType = -1;
    }

    protected final void clearFields()
    {
        name = null;
        value = null;
    }

    public final int expectToken(int i)
        throws IOException
    {
        // The token is read first and then checked, so a mismatch still consumes it.
        int j = nextToken();
        assertToken(i);
        return j;
    }

    public final int expectNamedToken(int i, String s)
        throws IOException
    {
        int j = nextToken();
        assertToken(i);
        assertName(s);
        return j;
    }

    public final void assertName(String s)
    {
        if(name == null)
            fail(new StringBuffer().append("assertName was null ==").append(this).toString());
        else
        if(!name.equals(s))
            fail(new StringBuffer().append("assertName ").append(s).append("==").append(this).toString());
    }

    public final void assertToken(int i)
    {
        if(tokenType != i)
            fail(new StringBuffer().append("assert ").append((char)i).append("==").append(this).toString());
    }

    public final void skipUntilObjectStart()
        throws IOException
    {
        // Reads until token 60, recursing on each 62 so that a nested pair's 60 is consumed inside
        // the recursion. It returns after the 60 that closes the current level.
        while(nextToken() != 60) 
            if(tokenType == 62)
                skipUntilObjectStart();
    }
}
