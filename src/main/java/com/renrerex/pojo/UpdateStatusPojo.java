/*
 * Adds nothing; only the error fields inherited from ResponsePojo are read.
 */
package com.renrerex.pojo;

public class UpdateStatusPojo extends ResponsePojo {
}
