/*
 * Declares an empty public class with no fields or methods.
 */
package com.brivevel.auntapp.adapter;

public class FinishAdp {
}
