/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.qualatec.daddygowhere.vo;

public class AnswerDoneCache {
}
