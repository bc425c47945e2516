package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * This class contains all utility methods concerning URL encoding.
 */
public class UrlEncoder {

	/**
	 * Indexed by char value for chars below 256. Only the listed ASCII characters are true, and
	 * everything else gets encoded.
	 */
	private static boolean[] safeChars = new boolean[256];

	/**  
	* <0x2a>       *
    * <0x2d>       - 
    * <0x2e>       . 
    * <0x30 - 0x39>   0 - 9
    * <0x41 - 0x5a>   A - Z (upper case!)
    * <0x5f>       _ 
    * <0x61 - 0x7a>   a - z
	*/
	static {
      
	
    	/*a-z*/
		int i;
		for (i = 'a'; i <= 'z'; i++) {
			safeChars[i] = true;
		}
		/*A-Z*/
		for (i = 'A'; i <= 'Z'; i++) {
			safeChars[i] = true;
		}
		/*0-9*/
		for (i = '0'; i <= '9'; i++) {
			safeChars[i] = true;
		}
	
		safeChars['-'] = true;
		safeChars['_'] = true;
		safeChars['.'] = true;
		safeChars['*'] = true;
   	}
   	
	private UrlEncoder() {}


	/**
	* Encodes the given string and replaces all characters with its UTF-8 representation defined
	* by the URI standard except this character set:
	<br>
	<br><0x2a> *
	<br><0x2d> -                   
	<br><0x2e> .
	<br><0x5f> _
 	<br><0x30 - 0x39> 0 - 9
 	<br><0x41 - 0x5a> A - Z (upper case)
 	<br><0x61 - 0x7a> a - z
	*/
	public static String encode(String s)
	{
		return encode(s,"UTF-8");
	}


	/**
	* Encodes the given string and replaces all not safe characters with their representation in the
	* given charset defined by the URI standard except this character set:
	<br>
	<br><0x2a> *
	<br><0x2d> -                   
	<br><0x2e> .
	<br><0x5f> _
 	<br><0x30 - 0x39> 0 - 9
 	<br><0x41 - 0x5a> A - Z (upper case)
 	<br><0x61 - 0x7a> a - z
 	<br>The ideographic space is written as '+'.
 	*/
	public static String encode(String s, String charset){
		// This is only the initial capacity. The stream grows for longer sequences.
		int maxBytesPerChar = 10;
		boolean needToChange= false;
		boolean wroteUnencodedChar = false;
		StringBuffer out = new StringBuffer(s.length());
		ByteArrayOutputStream buf = new ByteArrayOutputStream(maxBytesPerChar);
		OutputStreamWriter writer = null;

		// An unknown charset falls back to UTF-8, and the writers recreated later use that name
		// too.
		try {
			writer = new OutputStreamWriter(buf, charset);
		} catch (UnsupportedEncodingException ex) {
			try { //use default
				writer = new OutputStreamWriter(buf, "UTF-8");
				charset = "UTF-8";
			} catch (UnsupportedEncodingException ex2) {}
		}

		char c;
		for (int i = 0, length = s.length(); i < length; i++) {
			c = s.charAt(i);

			if (c < 256 && safeChars[c]) {
				
				out.append(c);
				wroteUnencodedChar = true;
				continue;
			} else {
				try {
					// start a fresh writer after plain characters
					if (wroteUnencodedChar) {
						writer = new OutputStreamWriter(buf, charset);
						wroteUnencodedChar = false;
					}

					char ideographicSpace='\u3000' ;
					char plusSign='+';
					// Only U+3000 becomes '+'. An ordinary space is not in the table and is
					// written as %20.
					if(writer != null && c == ideographicSpace)
					{
						needToChange=true;

						out.append( plusSign);
						continue;
					}




					
					writer.write(c);
					
					//if character is in the surrogate area
					if (c >= 0xD800 && c <= 0xDBFF) { //high surrogate
						if ( (i + 1) < s.length()) {
							int d = s.charAt(i + 1);
							if (d >= 0xDC00 && d <= 0xDFFF) { //low surrogate
								writer.write(d);
								i++;
							}
							
						}
					}
					
					writer.flush();
				} catch (IOException ex) {
					
					// On a write error the character is dropped from the output along with any
					// bytes already buffered.
					buf.reset();
					continue; //skip the character
				}

				byte[] ba = buf.toByteArray();
				for (int j = 0, ba_length = ba.length; j < ba_length; j++) {
					out.append('%');
					
					// The letters are uppercased, so byte 0xE3 is written as "%E3". The mask keeps
					// signed bytes in the range 0 to 15.
					char ch = toHexDigit(ba[j] >> 4 & 0xF, 16);
					if (isAsciiLetter(ch)) {
						ch -= 32;
					}
					out.append(ch);
					
					ch = toHexDigit(ba[j] & 0xF, 16);
					if (isAsciiLetter(ch)) {
						ch -= 32;
					}
					out.append(ch);
				}

				buf.reset();
				needToChange = true;
			}
		}

		// When every character was safe, the caller gets back the same String instance.
		return (needToChange ? out.toString() : s);
	}
	
	
	private static boolean isAsciiLetter(char c) 
	{
		if ( (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns '\0' for a digit or radix out of range. Here it is only called with digits 0 to 15
	 * and radix 16.
	 */
	private static char toHexDigit(int digit, int radix) {
		if (digit >= radix || digit < 0) {
			return '\0';
		}
		if (radix < 2 || radix > 36) {
			return '\0';
		}
		if (digit < 10) {
			return (char) ('0' + digit);
		}
		return (char) ('a' - 10 + digit);
	}
	
	/**
	 * Decodes only &lt;, &gt; and &amp; in a single left-to-right pass, so "&amp;lt;" becomes
	 * "&lt;" and not "<". Text with none of the three is returned as is.
	 */
	public static String unescapeHtml(String html) {
        int startPos = html.indexOf("&lt;");
        int endPos = html.indexOf("&gt;");
        int ampPos = html.indexOf("&amp;");

        if (startPos == -1 && endPos == -1 && ampPos == -1) {
            return html;
        }

        StringBuffer buf = new StringBuffer(html.length());

        for (int i = 0; i < html.length(); i++) {
            if (html.startsWith("&lt;", i)) {
                buf.append("<");
                i += 3;
            } else if (html.startsWith("&gt;", i)) {
                buf.append(">");
                i += 3;
            } else if (html.startsWith("&amp;", i)) {
                buf.append("&");
                i += 4;
            } else {
                buf.append(html.charAt(i));
            }
        }

        return buf.toString();
    }

}
