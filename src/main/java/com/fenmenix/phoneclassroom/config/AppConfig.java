/*
 * Declares AppConfig, a public class with no fields or methods.
 */
package com.fenmenix.phoneclassroom.config;

public class AppConfig {
}
