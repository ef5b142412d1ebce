/*
 * Decodes Base64 text after turning spaces back into '+', since URL form decoding turns '+' into a
 * space.
 */
package com.ixvoro.lvyeyuan.util;

import org.kobjects.base64.Base64;

public class MyBase64
{

    /**
     * Base64解密
     */
    public static byte[] toDecode(String data)
    {
        return Base64.decode(data.replace(" ","+"));
    }

}
