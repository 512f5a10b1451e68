/*
 * Declares an empty class with no fields or methods.
 */
package com.galnevex.peplearn.bean;

public class BeanPlaceholder {
}
