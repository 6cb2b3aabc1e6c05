/*
 * Subclasses FileProvider without changes, giving the app its own provider class to declare.
 */
package com.alsalor.indianmemekeyboard.Utilities;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
