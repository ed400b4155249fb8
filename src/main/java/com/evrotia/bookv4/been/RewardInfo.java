/*
 * Holds a list of strings named last and a single top string.
 */
package com.evrotia.bookv4.been;

import java.util.List;

public class RewardInfo {
	public List<String> last;
	public String top;
}
