/*
 * Pulls JSON tokens one at a time from a character stream and stores each token's name, text value
 * and type in the TokenParser fields. nextToken drives the scan, hands bare literals to readValue
 * and quoted text to readString, and calls skipWhitespace to pass over blanks. All four methods
 * share currentChar as a one-character lookahead. hasPending says whether the next step must read
 * a fresh character (true) or reuse the one already held (false). Each character read is reported
 * to the shared TrafficCounter.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public final class JsonReader extends TokenParser
{

    /**
     * Last character read, or -1 at end of stream. It starts at 0 but is replaced before first
     * use, because hasPending starts true.
     */
    private int currentChar;
    private InputStreamReader reader;
    private boolean hasPending;

    public JsonReader(InputStream input)
    {
        this(input, "UTF-8");
    }

    /**
     * Falls back to the platform default encoding when the named one is unsupported.
     */
    private JsonReader(InputStream input, String encoding)
    {
        currentChar = 0;
        hasPending = true;
        try
        {
            reader = new InputStreamReader(input, encoding);
            return;
        }
        catch(UnsupportedEncodingException e)
        {
            reader = new InputStreamReader(input);
        }
    }

    public final int nextToken()
        throws IOException
    {
        // Token 45 marks end of stream, so asking for a token after it fails instead of reading
        // again.
        if(tokenType == 45)
            throw new IllegalArgumentException("Stream ended.");
        clearFields();
        // -1 means no token yet. The loop repeats until a branch sets a token, so commas are
        // consumed silently.
        tokenType = -1;
        while(tokenType == -1) 
        {
            if(hasPending)
            {
                currentChar = reader.read();
                TrafficCounter.getInstance().addReceivedBytes(1L);
                skipWhitespace();
            } else
            {
                hasPending = true;
            }
            // For quoted text, whitespace after it is skipped and the following character is kept
            // (hasPending false). If that character is ':', the text becomes the name and the loop
            // goes on to read the value, so "id": 5 yields one token 58 with name id and value 5.
            // Otherwise the text is a value on its own, as in an array.
            if(currentChar == 34)
            {
                String text = readString();
                currentChar = reader.read();
                TrafficCounter.getInstance().addReceivedBytes(1L);
                skipWhitespace();
                hasPending = false;
                if(currentChar == 58)
                {
                    name = text;
                    continue;
                }
                value = text;
                tokenType = 58;
                continue;
            }
            // An opening brace or bracket gives 62 and a closing one gives 60, so objects and
            // arrays are not told apart.
            if(currentChar == 123 || currentChar == 91)
            {
                tokenType = 62;
                continue;
            }
            if(currentChar == 125 || currentChar == 93)
            {
                tokenType = 60;
                continue;
            }
            if(currentChar == 58)
            {
                currentChar = reader.read();
                TrafficCounter.getInstance().addReceivedBytes(1L);
                tokenType = readValue();
                continue;
            }
            // Anything else that is not a comma starts a bare literal such as a number or true.
            if(currentChar != 44)
                if(currentChar == -1)
                    tokenType = 45;
                else
                    tokenType = readValue();
        }
        return tokenType;
    }

    /**
     * Returns 62 for a nested opening bracket, leaving that bracket in currentChar. Otherwise it
     * returns 58 with value set, and quoted text goes through readString.
     */
    private int readValue()
        throws IOException
    {
        skipWhitespace();
        if(currentChar == 123 || currentChar == 91)
            return 62;
        if(currentChar == 34)
        {
            value = readString();
            return 58;
        } else
        {
            skipWhitespace();
            StringBuffer buffer = new StringBuffer();
            // Collects characters until a comma, a closing bracket or end of stream, dropping
            // spaces and line breaks; tabs are kept.
            for(; currentChar != 44 && currentChar != 125 && currentChar != 93 && currentChar != -1; currentChar = reader.read())
            {
                if(currentChar != 32 && currentChar != 10 && currentChar != 13)
                    buffer.append((char)currentChar);
                TrafficCounter.getInstance().addReceivedBytes(1L);
            }

            // A closing bracket is held so the next call returns it as token 60, while a comma is
            // simply discarded. For 5] the value is 5 and the next token is 60.
            if(currentChar == 93 || currentChar == 125)
                hasPending = false;
            value = buffer.toString();
            return 58;
        }
    }

    /**
     * Expects currentChar on the opening quote. Returns the text up to the closing quote or end of
     * stream, leaving currentChar on that quote or on -1.
     */
    private String readString()
        throws IOException
    {
        currentChar = reader.read();
        TrafficCounter.getInstance().addReceivedBytes(1L);
        StringBuffer buffer = new StringBuffer();
        for(; currentChar != 34 && currentChar != -1; currentChar = reader.read())
        {
            if(currentChar == 92)
            {
                currentChar = reader.read();
                if(currentChar == 117)
                {
                    StringBuffer hex = new StringBuffer();
                    hex.append((char)reader.read());
                    hex.append((char)reader.read());
                    hex.append((char)reader.read());
                    hex.append((char)reader.read());
                    TrafficCounter.getInstance().addReceivedBytes(4L);
                    buffer.append((char)Integer.parseInt(hex.toString(), 16));
                } else
                if(currentChar == 98)
                    buffer.append('\b');
                else
                if(currentChar == 102)
                    buffer.append('\f');
                else
                if(currentChar == 110)
                    buffer.append('\n');
                else
                if(currentChar == 114)
                    buffer.append('\r');
                else
                if(currentChar == 116)
                    buffer.append('\t');
                else
                    buffer.append((char)currentChar);
            } else
            {
                buffer.append((char)currentChar);
            }
            TrafficCounter.getInstance().addReceivedBytes(1L);
        }

        return buffer.toString();
    }

    /**
     * Skips space, LF, CR and tab, leaving currentChar on the first other character.
     */
    private void skipWhitespace()
        throws IOException
    {
        for(; currentChar == 32 || currentChar == 10 || currentChar == 13 || currentChar == 9; TrafficCounter.getInstance().addReceivedBytes(1L))
            currentChar = reader.read();

    }
}
