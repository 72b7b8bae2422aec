/*
 * Adds nothing to ResponsePojo; only the inherited error fields are read.
 */
package com.renrerex.pojo;

public class CancelResponsePojo extends ResponsePojo {
}
