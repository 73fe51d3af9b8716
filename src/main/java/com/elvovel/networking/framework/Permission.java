package com.elvovel.networking.framework;

import java.util.Objects;

/**
 * A named right on an object, such as accessing its inventory. Permissions are equal when their
 * names are.
 */
public class Permission {

	public String name;

	public Permission() {
	}

	public Permission(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		return Objects.equals(name, ((Permission) o).name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}

	@Override
	public String toString() {
		return "Permission[" + name + "]";
	}
}
