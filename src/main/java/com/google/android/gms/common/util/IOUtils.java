/*
 * Stream helpers. copyStream moves bytes through one buffer until end of stream and can close both
 * streams afterwards. readInputStreamFully builds on it to gather a stream into a byte array.
 * closeQuietly is what lets both closes run even when the first one fails.
 */
package com.google.android.gms.common.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOUtils
{
	public static long copyStream(InputStream in, OutputStream out, boolean closeStreams) throws IOException
	{
		// This form uses a 1024-byte buffer.
		return copyStream(in, out, closeStreams, 1024);
	}

	  public static long copyStream(InputStream in, OutputStream out, boolean closeStreams, int bufferSize) throws IOException
	  {
	    long total = 0L;
	    // Copies until end of stream and returns the total number of bytes copied.
	    byte[] buffer = new byte[bufferSize];
	    try
	    {
	      while (true)
	      {
	        // read may fill less than the buffer, and only that many bytes are written and
	        // counted.
	        int read = in.read(buffer, 0, buffer.length);
	        if (read == -1) {
	          break;
	        }
	        // The total is a long, so copies past Integer.MAX_VALUE bytes are still counted
	        // correctly.
	        total += read;
	        out.write(buffer, 0, read);
	      }
	    }
	    finally
	    {
	      // When closeStreams is true, both streams are closed even if reading or writing throws.
	      if (closeStreams)
	      {
	        closeQuietly(in);
	        closeQuietly(out);
	      }
	    }
	    return total;
	  }

	  public static void closeQuietly(Closeable closeable)
	  {
	    // A null closeable is ignored.
	    if (closeable != null) {
	      try
	      {
	    	  // Close failures are swallowed, so one failing close does not stop the other.
	    	  closeable.close();
	      }
	      catch (IOException ignored) {}
	    }
	  }
	  
	  public static byte[] readInputStreamFully(InputStream in, boolean closeStreams)
			    throws IOException
				  {
				    ByteArrayOutputStream out = new ByteArrayOutputStream();
				    // Closing a ByteArrayOutputStream has no effect, so toByteArray still works
				    // when closeStreams is true.
				    copyStream(in, out, closeStreams);
				    // The whole stream is held in memory before the array is returned.
				    return out.toByteArray();
				  }
}
