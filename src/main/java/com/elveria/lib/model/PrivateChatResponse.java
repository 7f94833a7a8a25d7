/*
 * Response wrapper carrying a list of PrivateChat rows in result.
 */
package com.elveria.lib.model;

import java.util.ArrayList;

public class PrivateChatResponse extends AbstractResponse {
    public ArrayList<PrivateChat> result;
}
