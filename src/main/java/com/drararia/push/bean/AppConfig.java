/*
 * Declares an empty type with no fields or methods.
 */
package com.drararia.push.bean;

public class AppConfig {
}
