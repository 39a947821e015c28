/*
 * Declares an empty entry point whose main does nothing.
 */
package com.velnerix.yishequ.valfilter.shop;

public class Snippet {

    public static void main(String[] args) {

    }
}
