/*
 * Extends FileProvider without overriding anything, so all of its file-sharing behavior is
 * inherited unchanged.
 */
package com.cloud.modernhousemcmods.actionter;

import androidx.core.content.FileProvider;

public class FileGenericProvider extends FileProvider {
}
