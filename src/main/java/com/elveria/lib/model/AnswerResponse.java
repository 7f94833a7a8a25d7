/*
 * API response carrying a list of Answer records plus status fields.
 */
package com.elveria.lib.model;

import java.util.ArrayList;

public class AnswerResponse extends AbstractResponse {
	public ArrayList<Answer> answers;
}
