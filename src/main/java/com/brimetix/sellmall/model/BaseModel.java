/*
 * Empty base type with no fields or methods of its own.
 */
package com.brimetix.sellmall.model;

public class BaseModel {
}
