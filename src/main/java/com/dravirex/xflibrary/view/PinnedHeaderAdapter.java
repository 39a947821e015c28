/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.dravirex.xflibrary.view;

public class PinnedHeaderAdapter {
}
