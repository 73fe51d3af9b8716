/*
 * Entry point that only prints a fixed message; it compiles nothing.
 */
package com.elvovel.voidspace.shared;

public class EclipseCompiler
{
	public static void main(String[] args)
	{
		System.out.println("Compilation successful, kthxbai.");
	}
}
