/*
 * An empty marker interface that BaseTask and NetSupport implement without gaining any members.
 */
package com.cloud.modernhousemcmods.net;

public interface ApiTag {
}
