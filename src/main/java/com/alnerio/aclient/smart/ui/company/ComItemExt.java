/*
 * Declares an empty company item class with no fields or methods.
 */
package com.alnerio.aclient.smart.ui.company;

public class ComItemExt {
	
}
