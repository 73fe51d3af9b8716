/*
 * Declares one member of each field and link type on a single aspect: four SimpleFields, a string
 * ListField, a string-to-string MapField, and single and multi direct and child links to
 * _TemplateAspect. Every initializer passes this aspect as the owner and runs after the superclass
 * constructor has received the simulator.
 */
package com.elvovel.networking.framework.aspects;

import com.elvovel.networking.framework.types.ListField;
import com.elvovel.networking.framework.types.MapField;
import com.elvovel.networking.framework.types.MultiChildLink;
import com.elvovel.networking.framework.types.MultiDirectLink;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleChildLink;
import com.elvovel.networking.framework.types.SingleDirectLink;
import com.elvovel.networking.framework.types.UPAspect;

public class _TestAspect extends UPAspect<_TestAspect> {

	public final SimpleField<String> FIELD_SimpleString = new SimpleField<>(this, String.class);
	public final SimpleField<Integer> FIELD_SimpleInteger = new SimpleField<>(this, Integer.class);
	/**
	 * Declared with Float.class, so it holds Float values despite its name.
	 */
	public final SimpleField<Float> FIELD_SimpleDouble = new SimpleField<>(this, Float.class);
	public final SimpleField<Boolean> FIELD_SimpleBoolean = new SimpleField<>(this, Boolean.class);

	public final ListField<String> FIELD_ListString = new ListField<>(this, String.class);
	public final MapField<String, String> FIELD_MapString = new MapField<>(this, String.class, String.class);

	/**
	 * The direct and child links below all point at _TemplateAspect, whose shown code declares no
	 * fields.
	 */
	public final SingleDirectLink<_TestAspect, _TemplateAspect> LINK_SingleDirect = new SingleDirectLink<>(this);
	public final MultiDirectLink<_TestAspect, _TemplateAspect> LINK_MultiDirect = new MultiDirectLink<>(this);

	public final SingleChildLink<_TestAspect, _TemplateAspect> LINK_SingleChild = new SingleChildLink<>(this);
	public final MultiChildLink<_TestAspect, _TemplateAspect> LINK_MultiChild = new MultiChildLink<>(this);

	public _TestAspect(Simulator simulator) {
		super(simulator);
	}
}
