/*
 * Empty class with no fields or methods.
 */
package com.alnerio.aclient.smart.common;

public class HttpCommonUtil {
}
