/*
 * Declares an empty class with no fields or methods.
 */
package com.alvolor.sharedlibraries.kaUtils;

public class StoreManager {

}
