/*
 * Empty class that declares no fields, methods or constructors beyond the default.
 */
package com.elsavia.hedantou;

public class ConfigHelper {
}
