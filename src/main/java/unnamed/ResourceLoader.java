/*
 * Reads a whole resource into a byte array. loadBytes opens the path through the Generic
 * Connection Framework as a ContentConnection and copies it into memory one byte at a time. If
 * opening or reading throws, it falls back to the text of a bundled class-path resource named by
 * ResourceKeys.fallbackResourcePath, converted to bytes with the platform's default encoding. The
 * stream and the connection are closed in finally blocks, and close errors are only printed.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;

import tagit.TAGit;

public final class ResourceLoader
{
    private static final String fallbackPath = ResourceKeys.fallbackResourcePath;

    private TAGit midlet;

    public ResourceLoader(final TAGit midlet)
    {
        this.midlet = midlet;
    }

    /**
     * The literal path "null" skips loading and returns null without trying the fallback.
     */
    public final byte[] loadBytes(final String path) throws Exception
    {
        ContentConnection connection = null;
        byte[] bytes = null;
        DataInputStream input = null;
        int next;
        try
        {
            if (!path.equals("null"))
            {
                // The result is cast, so a connection that is not a ContentConnection throws
                // ClassCastException and the fallback is used.
                connection = (ContentConnection) Connector.open(path);
                input = connection.openDataInputStream();
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads until -1 into a growing buffer, so the content length never needs to be
                // known.
                while ((next = input.read()) != -1)
                {
                    out.write(next);
                }
                bytes = out.toByteArray();
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            bytes = this.readResourceText(
                    ResourceLoader.fallbackPath)
                    .getBytes();
        }
        finally
        {
            try
            {
                if (input != null)
                {
                    input.close();
                }
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * Returns the resource as a String, or null when it holds no bytes or reading fails; a failure
     * is logged, not thrown.
     */
    private String readResourceText(final String resourceKey)
            throws Exception
    {
        String text = null;
        InputStream is = null;
        try
        {
            is = this.getClass()
                    .getResourceAsStream(resourceKey);
            // LGWorkaround chooses the read method: 256-byte chunks decoded with the default
            // encoding, or one byte at a time cast to a char while available() reports more.
            if (!this.midlet.LGWorkaround(this))
            {
                final byte[] buffer = new byte[256];
                int length = 0;
                while ((length = is.read(buffer)) != -1)
                {
                    text = (text == null ? "" : text)
                            + new String(buffer, 0, length);
                }
            }
            else
            {
                while (is.available() > 0)
                {
                    text = (text == null ? "" : text) + (char) is.read();
                }
            }
        }
        catch (final Exception e)
        {
            TAGit.IMerror("deleteme3: " + e.toString());
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
        }
        return text;
    }
}
