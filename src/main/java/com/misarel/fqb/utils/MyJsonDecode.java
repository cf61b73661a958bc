/*
 * Declares a public class with no fields or methods.
 */
package com.misarel.fqb.utils;

public class MyJsonDecode {
}
