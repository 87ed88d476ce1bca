/*
 * Projects TLA+ states and fireable actions into TreeItem trees for display. A configuration
 * becomes a "TLA+" root with one child per variable in TLCState.vars. getConfigurationItem expands
 * each value recursively, and its overloads choose a node kind from the runtime class of the TLC
 * value: tuple, record, setenum, array, or a leaf "entry". Labels come from getSimpleName, so a
 * named node reads "name = value" and an unnamed one shows only the value.
 */
package obp2.language.TLA;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obp2.language.TLA.runtime.TLAConfiguration;
import obp2.runtime.core.TreeItem;
import obp2.runtime.core.defaults.DefaultTreeProjector;

import plug.utils.Pair;

import tla2sany.semantic.OpDeclNode;

import tlc2.tool.Action;
import tlc2.tool.StateVec;
import tlc2.tool.TLCState;
import tlc2.value.BoolValue;
import tlc2.value.FcnRcdValue;
import tlc2.value.IntValue;
import tlc2.value.ModelValue;
import tlc2.value.RecordValue;
import tlc2.value.SetEnumValue;
import tlc2.value.StringValue;
import tlc2.value.TupleValue;
import tlc2.value.UndefValue;
import tlc2.value.Value;

import util.UniqueString;

public class TLARuntimeView
		extends
		DefaultTreeProjector<TLAConfiguration, Pair<Action, StateVec>, Void> {

	@Override
	public TreeItem projectConfiguration(TLAConfiguration value) {
		List<TreeItem> children = new ArrayList<>();
		// Children follow the order of TLCState.vars, and each value is looked up in the state by
		// the variable's name.
		for (OpDeclNode variable : TLCState.vars)
			children.add(getConfigurationItem(variable.getName(),
					value.getState().lookup(variable.getName())));
		return new TreeItem("TLA+", children);
	}

	@Override
	public TreeItem projectFireable(Pair<Action, StateVec> action) {
		// The label is the action's text, a newline, then the action's location.
		return new TreeItem(action.a.toString() + "\n"
				+ action.a.getLocation());
	}

	/**
	 * For name "x", value 3 and separator " = ", this gives "x = 3". A null name gives just "3".
	 */
	String getSimpleName(UniqueString name, Value value, String separator) {
		return (name == null ? "" : name + separator) + value;
	}

	/**
	 * Java picks overloads by static type, so this Value overload tests the runtime class and
	 * casts to reach the typed overloads. Without it, a tuple held in a Value would be shown flat.
	 * The scalar branch and the final return build the same leaf, so every other value class also
	 * becomes an "entry".
	 */
	TreeItem getConfigurationItem(UniqueString name, Value value) {
		if (value instanceof FcnRcdValue)
			return getConfigurationItem(name, (FcnRcdValue) value);
		if (value instanceof SetEnumValue)
			return getConfigurationItem(name, (SetEnumValue) value);
		if (value instanceof RecordValue)
			return getConfigurationItem(name, (RecordValue) value);
		if (value instanceof TupleValue)
			return getConfigurationItem(name, (TupleValue) value);
		if (value instanceof IntValue || value instanceof BoolValue
				|| value instanceof StringValue || value instanceof UndefValue
				|| value instanceof ModelValue)
			return new TreeItem("entry", getSimpleName(name, value, " = "),
					null, null);
		return new TreeItem("entry", getSimpleName(name, value, " = "), null,
				null);
	}

	/**
	 * Tuple elements have no names, so each child passes null and is labelled with its value
	 * alone.
	 */
	TreeItem getConfigurationItem(UniqueString name, TupleValue value) {
		List<TreeItem> items = new ArrayList<>();
		for (int i = 0; i < value.elems.length; i++)
			items.add(getConfigurationItem(null, value.elems[i]));
		return new TreeItem("tuple", getSimpleName(name, value, " = "), null,
				items);
	}

	TreeItem getConfigurationItem(UniqueString name, RecordValue value) {
		List<TreeItem> items = new ArrayList<>();
		// Field names and values are paired by index, so each child reads "field = value".
		for (int i = 0; i < value.names.length; i++)
			items.add(getConfigurationItem(value.names[i], value.values[i]));
		return new TreeItem("record", getSimpleName(name, value, " = "), null,
				items);
	}

	TreeItem getConfigurationItem(UniqueString name, SetEnumValue value) {
		// normalize works in place on the set held by the state, so the children are listed in its
		// normalised order.
		if (!value.isNormalized())
			value.normalize();
		List<TreeItem> items = new ArrayList<>();
		for (int i = 0; i < value.elems.size(); i++)
			items.add(getConfigurationItem(null, value.elems.elementAt(i)));
		return new TreeItem("setenum", getSimpleName(name, value, " = "), null,
				items);
	}

	TreeItem getConfigurationItem(UniqueString name, FcnRcdValue value) {
		// An empty function is shown as "name = << >>", or as "<< >>" when unnamed.
		if (value.values.length == 0)
			return new TreeItem("entry", (name == null ? "" : name + " = ")
					+ "<< >>", null, null);
		// isRcd and isTuple are not public, so they are reached through reflection
		Method isRcd = null;
		Method isTuple = null;
		// Only methods declared on the value's own runtime class are searched, and setAccessible
		// lets them be invoked below.
		for (Method method : value.getClass().getDeclaredMethods()) {
			if (method.getName().equals("isRcd")) {
				method.setAccessible(true);
				isRcd = method;
			}
			if (method.getName().equals("isTuple")) {
				method.setAccessible(true);
				isTuple = method;
			}
		}
		try {
			if (isRcd == null || isTuple == null)
				return getConfigurationItem(name, (Value) value);
			List<TreeItem> items = new ArrayList<>();
			// In the record case each domain entry is cast to StringValue. The child is labelled
			// "field |-> value" and holds one nested item named by that field.
			if ((Boolean) isRcd.invoke(value)) {
				for (int i = 0; i < value.values.length; i++)
					items.add(new TreeItem("recordItem",
							((StringValue) value.domain[i]).val + " |-> "
									+ value.values[i],
							null,
							Collections.singletonList(getConfigurationItem(
									((StringValue) value.domain[i]).val,
									value.values[i]))));
				return new TreeItem("record", getSimpleName(name, value, " = "),
						null, items);
			} else if ((Boolean) isTuple.invoke(value)) {
				// In the tuple case each child is labelled with the element's text and holds one
				// unnamed nested item.
				for (int i = 0; i < value.values.length; i++)
					items.add(new TreeItem("tupleItem",
							value.values[i].toString(),
							null,
							Collections.singletonList(getConfigurationItem(
									null, value.values[i]))));
				return new TreeItem("tuple", getSimpleName(name, value, " = "),
						null, items);
			} else {
				// Any other function gets one child per domain point, labelled "d :> v", with the
				// value expanded beneath it.
				for (int i = 0; i < value.values.length; i++)
					items.add(new TreeItem("array", value.domain[i] + " :> "
							+ value.values[i], null, Collections
							.singletonList(getConfigurationItem(
									null, value.values[i]))));
				return new TreeItem("array", getSimpleName(name, value, " = "),
						null, items);
			}
		} catch (IllegalAccessException e) {
			// Errors from the reflective calls are printed here and are not rethrown.
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return getConfigurationItem(name, (Value) value);
	}

}
