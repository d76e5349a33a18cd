/*
 * Concrete, instantiable form of ADBProvider with no added behavior.
 */
package com.elsavia.hedantou.database;

public class DBProvider extends ADBProvider {

}
