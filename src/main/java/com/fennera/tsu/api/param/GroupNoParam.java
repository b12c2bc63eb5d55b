/*
 * A request typed to Group that carries no parameters; toJson returns null.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.Group;

public class GroupNoParam extends Param<Group> {

	@Override
	public String toJson() {
		return null;
	}
	
}
