/*
 * Base for named objects that also carry an array of mod polarities.
 */
package com.caltelix.warframe.core;

public abstract class ModableNamedObject extends NamedObject {

	public Mod.Polarity[] polarities;

}
