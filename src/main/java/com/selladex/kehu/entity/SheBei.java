/*
 * Declares no fields or methods, so its instances carry no data of their own.
 */
package com.selladex.kehu.entity;

public class SheBei {
}
