/*
 * Mutable holder with a single public title field.
 */
package com.ixralin.app.push;

public class PushMessage{
	public String title;
}
