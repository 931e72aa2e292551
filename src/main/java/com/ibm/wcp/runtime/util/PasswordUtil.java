/*
 * Reversibly obscures strings behind a "{XOR}" marker. Encoding turns text into UTF-8 bytes, XORs
 * each byte with a fixed mask, base64-encodes the result and prefixes "{XOR}". Decoding strips
 * that prefix, base64-decodes, XORs again and rebuilds the UTF-8 text. Since XOR with the same
 * mask undoes itself, encipher and decipher share one routine. The base64 tables are filled by the
 * static initializer before any method can run, and null input to encode or decode gives null
 * back.
 */
package com.ibm.wcp.runtime.util;

public class PasswordUtil
{
  private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
                                   "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP " +
                                   "Schedule Contract with IBM Corp.";
 
  private static final com.ibm.websphere.personalization.log.Logger log = com.ibm.websphere.personalization.log.LogFactory.getLog(PasswordUtil.class);  
  private static final String copyright = "Licensed Materials - Property of IBM\n\n5724-B88\n\n© Copyright IBM Corp.  2001, 2002";  
  /**
   * A charset alias accepted by String.getBytes and new String(byte[], String), so the
   * UnsupportedEncodingException branches below return null only if the runtime lacks it.
   */
  public static final String STRING_CONVERSION_CODE = "UTF8";

  private static final String EMPTY_STRING = new String( "" );
  private static final byte[] EMPTY_BYTE_ARRAY = new byte[] {};
  private static final byte[] BASE64_ENCODE_MAP = { 
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
            'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l',
            'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', '+', '/' 
          };
  private static final byte[] BASE64_DECODE_MAP = new byte[128];
  /**
   * Every byte, in both directions, is XORed with this value; changing it makes strings encoded
   * before the change decode to different bytes.
   */
  private static final byte XOR_MASK = 95;
        
  static {
    int i;
        
    for( i = 0; i < BASE64_DECODE_MAP.length; i++ )
    {
      BASE64_DECODE_MAP[i] = -1;
    }
        
    for( i = 0; i < BASE64_ENCODE_MAP.length; i++ )
    {
      BASE64_DECODE_MAP[BASE64_ENCODE_MAP[i]] = (byte)i;
    }
  }
    
  /**
   * Strings that do not start with "{XOR}" come back unchanged; see decode_password.
   */
  public static String decode( String str )
  {
    if( str == null )
    {
      return null;
    }
        
    return decode_password( str );
  }
    
  public static String encode( String str )
  {
    if( str == null )
    {
      return null;
    }
        
    return encode_password( str );
  }
    
  /**
   * Empty input returns the shared empty array rather than calling getBytes.
   */
  private static byte[] convert_to_bytes( String str )
  {
    byte[] bytes = null;
        
    if( str == null )
    {
      bytes = null;
    }
    else if( str.length() == 0 )
    {
      bytes = EMPTY_BYTE_ARRAY;
    }
    else
    {
      try
      {
        bytes = str.getBytes( STRING_CONVERSION_CODE );
      }
      catch( java.io.UnsupportedEncodingException e )
      {
        bytes = null;
      }
    }
        
    return bytes;
  }
    
  private static String convert_to_string( byte[] bytes )
  {
    String str = null;
        
    if( bytes == null )
    {
      str = null;
    }
    else if( bytes.length == 0 )
    {
      str = EMPTY_STRING;
    }
    else
    {
      try
      {
        str = new String( bytes, STRING_CONVERSION_CODE );
      }
      catch( java.io.UnsupportedEncodingException e )
      {
        str = null;
      }
    }
        
    return str;
  }
    
  /**
   * base64Decode mutates its argument, which is safe here because convert_to_bytes hands it a
   * fresh array. Any exception from decoding, for example a non-ASCII byte that is negative and so
   * out of range as a map index, becomes null.
   */
  private static byte[] convert_viewable_to_bytes( String str )
  {
    byte[] bytes = null;
        
    if( str == null )
    {
      bytes = null;
    }
    else if( str.length() == 0 )
    {
      bytes = EMPTY_BYTE_ARRAY;
    }
    else
    {
      try
      {
        bytes = base64Decode( convert_to_bytes( str ) );
      }
      catch( Exception e )
      {
        bytes = null;
      }
    }
        
    return bytes;
  }
    
  private static byte[] base64Decode( byte[] buffer ) 
  {
    int i;
    int j;
    int l = buffer.length;
    // skip the trailing '=' padding
    for( i = l - 1; buffer[i] == '='; i-- );
        
    // The loop above leaves i on the last non-'=' byte. For 8 characters ending in two '=' signs,
    // i is 5 and the result length is 5 + 1 - 8/4 = 4 bytes.
    byte[] newbuf = new byte[i + 1 - buffer.length/4];
    for( i = 0; i < buffer.length; i++)
    {
      // Translates each character to its 6-bit value in place; characters outside the alphabet
      // become -1.
      buffer[i] = BASE64_DECODE_MAP[buffer[i]];
    }

    // Each group of 4 input values gives 3 bytes; the loop stops two short of the end so a partial
    // last group is left to the block below. With 4 output bytes it runs once (j goes 0 to 3), and
    // the tail then writes byte 3.
    for (i = 0, j = 0, l = newbuf.length - 2; j < l; i += 4, j += 3 ) 
    {
      newbuf[j] = (byte)((buffer[i] << 2) & 0xFF | (buffer[i + 1] >>> 4) & 3);
      newbuf[j + 1] = (byte)((buffer[i + 1] << 4) & 0xFF | (buffer[i + 2] >>> 2) & 15);
      newbuf[j + 2] = (byte)((buffer[i + 2] << 6) & 0xFF | buffer[i + 3] & 63);
    }

    if( j < newbuf.length ) 
    {
      newbuf[j++] = (byte)((buffer[i] << 2) & 0xFF | (buffer[i + 1] >>> 4) & 3);
      if( j < newbuf.length )
      {
        newbuf[j] = (byte)((buffer[i + 1] << 4) & 0xFF | (buffer[i + 2] >>> 2) & 15);
      }
    }

    return newbuf;
  }
    
  private static String convert_viewable_to_string( byte[] bytes )
  {
    String viewableString = null;
        
    if( bytes == null )
    {
      viewableString = null;
    }
    else if( bytes.length == 0 )
    {
      viewableString = EMPTY_STRING;
    }
    else
    {
      try
      {
        viewableString = convert_to_string( base64Encode( bytes ) );
      }
      catch( Exception e )
      {
        viewableString = null;
      }
    }
        
    return viewableString;
  }

  /**
   * Emits 4 characters for each 3 bytes, handles a 1- or 2-byte tail, then fills the rest with
   * '='.
   */
  private static byte[] base64Encode( byte[] buffer )
  {
    int bufferIndex;
    int newbufIndex = 0;
    // Rounds up to whole 4-character groups: 4 bytes give (4 + 2) / 3 * 4 = 8 characters.
    byte newbuf[] = new byte[(buffer.length + 2) / 3 * 4];
    for( bufferIndex = 0; bufferIndex < buffer.length - 2; bufferIndex += 3)
    {
      newbuf[newbufIndex++] = BASE64_ENCODE_MAP[buffer[bufferIndex] >>> 2 & 63];
      newbuf[newbufIndex++] = BASE64_ENCODE_MAP[(buffer[bufferIndex + 1] >>> 4 & 15 | buffer[bufferIndex] << 4 & 63)];
      newbuf[newbufIndex++] = BASE64_ENCODE_MAP[(buffer[bufferIndex + 2] >>> 6 & 3 | buffer[bufferIndex + 1] << 2 & 63)];
      newbuf[newbufIndex++] = BASE64_ENCODE_MAP[buffer[bufferIndex + 2] & 63];
    }
    // With 4 bytes the main loop stops at index 3; one byte is left, so the else branch writes 2
    // characters and the loop below pads the last 2 with '='.
    if( bufferIndex < buffer.length)
    {
      newbuf[newbufIndex++] = BASE64_ENCODE_MAP[buffer[bufferIndex] >>> 2 & 63];
      if( bufferIndex < buffer.length - 1)
      {
        newbuf[newbufIndex++] = BASE64_ENCODE_MAP[buffer[bufferIndex + 1] >>> 4 & 15 | buffer[bufferIndex] << 4 & 63];
        newbuf[newbufIndex++] = BASE64_ENCODE_MAP[buffer[bufferIndex + 1] << 2 & 63];
      }
      else
      {
        newbuf[newbufIndex++] = BASE64_ENCODE_MAP[buffer[bufferIndex] << 4 & 63];
      }
    }
    for( ; newbufIndex < newbuf.length; newbufIndex++)
    {
      newbuf[newbufIndex] = '=';
    }
      return newbuf;
    }
    
  /**
   * Only strings longer than 4 characters that start with "{XOR}" are decoded, and any other
   * string is returned as is. Input that is exactly "{XOR}" leaves nothing to decode and yields
   * null. Malformed base64 also yields null through convert_viewable_to_bytes, while an exception
   * thrown elsewhere in the try block returns the text after the prefix.
   */
  private static String decode_password( String encodedString )
  {
    if( encodedString != null && encodedString.length() > 4 )
    {
      if( encodedString.startsWith( "{XOR}" ) )
      {
        String toDecode = encodedString.substring( 5 );
        String output = null;

        try
        {
          if( toDecode.length() > 0 )
          {
            byte[] bytes = convert_viewable_to_bytes( toDecode );
                    
            if( bytes == null)
            {
              return null;
            }
                              
            if( bytes.length > 0 )
            {
              byte[] decoded = null;
                
              try
              {
                decoded = decipher( bytes );
              }
              catch( Exception e )
              {
                decoded = null;
              }
                
              // An XOR result of zero length ends decoding with output still null.
              if( decoded == null || decoded.length <= 0)
              {
                return output;
              }
              else
              {
                output = convert_to_string( decoded );
              }
            }
          }
        }
        catch( Exception e2 )
        {
          if( log.isDebugEnabled() )
          {
            String method = "decode_password";
            log.debug( method, "decode failed" );
          }
                    
          output = toDecode;
        }
                
        return output;
      }
    }
        
    return encodedString;
  }
    
  /**
   * The "{XOR}" prefix is always present on success, so an empty password encodes to "{XOR}"
   * alone. A failure in encipher or in base64 conversion returns null instead.
   */
  private static String encode_password( String pass )
  {
    StringBuffer builder = new StringBuffer( "{XOR}" );
    String encodedString = null;

    if( pass.length() > 0 )
    {
      byte[] bytes = convert_to_bytes( pass );
            
      if( bytes.length > 0 )
      {              
        byte[] encoded = null;
          
        try
        {
          encoded = encipher( bytes );
        }
        catch( Exception e )
        {
          return null;
        }
                
        if( encoded != null && encoded.length > 0)
        {
          encodedString = convert_viewable_to_string( encoded );

          if( encodedString == null )
          {
            return null;
          }
        }
      }
    }
        
    if( encodedString != null && encodedString.length() > 0 )
    {
      builder.append( encodedString );
    }
    
    return builder.toString();
  }
    
  private static byte[] decipher( byte[] toBeDecoded )
  {
    byte[] output = null;        
        
    output = xor( toBeDecoded );        
        
    return output;
  }
    
  /**
   * Public, but the same operation as decipher; encoding the output again restores the input.
   */
  public static byte[] encipher( byte[] toBeEncoded )
  {
    byte[] output = null;        
        
    output = xor( toBeEncoded );        
        
    return output;
  }
    
  /**
   * Returns a new array and leaves the input untouched; null in gives null out.
   */
  private static byte[] xor( byte[] plainTextBytes )
    {            
      byte[] output = null;
          
    if( plainTextBytes != null )
    {
      output = new byte[plainTextBytes.length];
                
      // now XOR it
      for( int i = 0; i < plainTextBytes.length; i++ )
      {
        output[i] = (byte)(plainTextBytes[i] ^ XOR_MASK);
      }
    }
        
    return output;
  }
}
