/*
 * Empty class with no fields or methods.
 */
package com.qualatec.daddygowhere.pay;

public class MMSubject {
}
