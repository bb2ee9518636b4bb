/*
 * Declares an empty public class with no fields or methods.
 */
package com.base.util;

public class MultipleThread 
{
}
