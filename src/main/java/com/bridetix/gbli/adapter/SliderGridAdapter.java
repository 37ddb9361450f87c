/*
 * Declares an empty class with no fields or methods.
 */
package com.bridetix.gbli.adapter;

public class SliderGridAdapter {}
