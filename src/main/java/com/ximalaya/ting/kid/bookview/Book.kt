/*
 * Marker type for the content handed to BookAdapter.setBook; it declares no members.
 */
package com.ximalaya.ting.kid.bookview

interface Book
