/*
 * Adds no behaviour to FileProvider; it only gives the provider its own class name.
 */
package com.ixvoro.lvyeyuan.util;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
