/*
 * Declares an empty class with no fields or methods.
 */
package com.alnerio.aclient.smart.movies;

public class MovieScreen {
}
