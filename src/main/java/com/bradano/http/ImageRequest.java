/*
 * Declares an empty class with no fields or methods.
 */
package com.bradano.http;

public class ImageRequest {
}
