/*
 * Formats the first length bytes of an array as lines of sixteen hex bytes, each line led by its
 * offset. No state is kept between calls.
 */
package com.google.android.gms.common.util;

public final class HexDumpUtils
{
	// The offset and includeOffset arguments are not used; the dump always starts at index 0.
	public static String dump(byte[] bytes, int offset, int length, boolean includeOffset)
	{
		String result = null;
		// Returns null for a null or empty array, a non-positive length, or a length beyond the
		// array.
		if ((bytes != null) && (bytes.length != 0))
		  if (length > 0) {
		    int count = bytes.length;
		    if (length <= count) {
		      // Line count is (length + 15) / 16, with 57 chars reserved per line. For example, 20
		      // bytes give 2 lines, at offsets 0000 and 0010.
		      count = (length + 16 - 1) / 16;
		      // 57 is only the starting capacity; the builder grows if the text runs longer.
		      StringBuilder sb = new StringBuilder(count * 57);
		      int position = 0;
		      int column = 0;
		      int end = length;
		      while (end > 0) {
		        if (column == 0) {
		          // Offsets use four hex digits below 65536 bytes and eight otherwise. A " -"
		          // separates bytes 8 and 9 of each line.
		          if (length < 65536) {
		        	  sb.append(String.format("%04X:", position));
		          }
		          else {
		        	  sb.append(String.format("%08X:", position));
		          }
		        }
		        else if (column == 8) {
				  sb.append(" -");
		        }
		        // Masking with 0xFF prints a negative byte as two digits, for example -1 as FF,
		        // not as a sign-extended value.
		        sb.append(String.format(" %02X", (bytes[position] & 0xFF)));
		        end--;
		        column++;
		        // A line ends after sixteen bytes or at the last byte, so a short final line also
		        // ends with a newline.
		        if ((column == 16) || (end == 0))
		        {
		          sb.append('\n');
		          column = 0;
		        }
		        position++;
		      }
		    result = sb.toString();
		    }
		  }
		  return result;
	}
}
