/*
 * Declares a class with no fields, methods or constructors.
 */
package com.bravatix.weatheralarm.utils;

public class IconValue {
}
