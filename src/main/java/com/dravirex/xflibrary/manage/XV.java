/*
 * Declares an empty public class with no fields or methods.
 */
package com.dravirex.xflibrary.manage;

public class XV {
}
